/*
 * Shows short Android toasts, plain or centered, from strings or resource ids. A shared
 * ThrottledToast suppresses the same message shown again within three seconds. throttledToast is
 * centered, and a message that differs from the last one shown appears at once. The empty-message
 * check applies only to the non-centered path.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    private static final ThrottledToast throttledToast = new ThrottledToast(true);

    static {
        new ThrottledToast(false);
    }

    public static void showMessage(Context context, String message) {
        showIfNotEmpty(context, message);
    }

    public static void showResourceMessage(Context context, int messageResource) {
        showResourceToast(context, messageResource);
    }

    public static void showResourceToast(Context context, int messageResource) {
        Toast.makeText(context, messageResource, Toast.LENGTH_SHORT).show();
    }

    public static void showResourceCentered(Context context, int resId) {
        // ViewUtils.getString supplies the text, which is then shown centered.
        String str = ViewUtils.getString(context, resId);
        showCentered(context, str);
    }

    public static void showThrottledResource(Context context, int messageResource) {
        throttledToast.showResourceText(context, messageResource);
    }

    public static void showIfNotEmpty(Context context, String message) {
        // null or empty messages are skipped instead of showing a blank toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showCentered(Context ctx, String message) {
        // Unlike showIfNotEmpty, this shows even an empty message.
        Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    static class ThrottledToast {

        private final Throttle throttle = new Throttle(3000);
        private String lastMessage = null;
        private final boolean centered;

        ThrottledToast(boolean centered) {
            this.centered = centered;
        }

        public void showResourceText(Context context, int resourceId) {
            String message = ViewUtils.getString(context, resourceId);
            showText(context, message);
        }

        public void showText(Context context, String message) {
            // The short-circuit means the throttle is only consulted for a repeated message.
            // Showing A, then A again 1 s later, passes because the throttle has never granted
            // before; a third A at 2 s is refused.
            if (!TextUtils.equals(lastMessage, message) || this.throttle.isElapsed()) {
                if (centered) {
                    ToastUtils.showCentered(context, message);
                } else {
                    // In the non-centered mode an empty message is still recorded below but never
                    // shown.
                    ToastUtils.showIfNotEmpty(context, message);
                }
                // Updated only when something was shown, so a suppressed repeat keeps the same
                // lastMessage.
                lastMessage = message;
            }
        }
    }
}
