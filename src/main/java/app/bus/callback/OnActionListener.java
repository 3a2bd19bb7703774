/*
 * Callback that receives an integer action code together with a message string.
 */
package app.bus.callback;

public interface OnActionListener {
	void onAction(int action, String msg);
}
