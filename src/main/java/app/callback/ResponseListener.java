/*
 * Receives one response value together with an error code and message.
 */
package app.callback;

public interface ResponseListener<R>{
	public void onResponse(R data, int errorCode, String errorMsg);

}
