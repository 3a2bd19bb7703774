/*
 * Extends AbsBusinessManager's socket connection with an observer channel. Open and close events,
 * each pushed message parsed to a JSONObject, and parse-error objects are all published through a
 * private Observable. The send helpers try sendText first; if it fails, they register a one-shot
 * observer that acts on the next event and call scheduleReconnect. Observers can remove themselves
 * inside update, since java.util.Observable notifies a snapshot of its observers.
 */
package app.net;

import android.text.TextUtils;

import app.callback.ResponseListener;
import app.socket.base.AbsBusinessManager;
import app.util2.PrintUtils;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class WebSocketClient extends AbsBusinessManager {
    public WebSocketClient(final String ip, final String port) {
        super(ip, port);
    }

    private final ChangeNotifier notifier = new ChangeNotifier();

    /**
     * describe must return at least two names, used as the keys of error objects. Null or a
     * shorter array, such as {"code"}, falls back to Status and Msg.
     */
    private String[] init() {
        String[] fields = describe();
        if (fields == null || fields.length < 2) fields = new String[]{"Status", "Msg"};
        return fields;
    }

    public final void removeObserver(final Observer obv) {
        notifier.deleteObserver(obv);
    }

    /**
     * The one-shot observer removes itself on the first event of any kind, so if a CLOSE or a
     * message arrives before OPEN, the text is not resent.
     */
    public final void ensureConnected(final String msg) {
        if (!sendText(msg)) {
            addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object arg) {
                    if (arg == EventType.OPEN) {
                        sendText(msg);
                    }
                    removeObserver(this);
                }
            });
            scheduleReconnect();
        }
    }

    public final void addObserver(final Observer obv) {
        notifier.addObserver(obv);
    }


    /**
     * Observable.setChanged is protected; making it public lets the outer class mark a change
     * before each notify, without which notifyObservers sends nothing.
     */
    private static final class ChangeNotifier extends Observable {
        @Override
        public synchronized void setChanged() {
            super.setChanged();
        }
    }

    protected String[] describe() {
        return null;
    }

    @Override
    protected final void onPushMessage(final String response) {
        try {
            PrintUtils.debugLogger.debug(getClass().getSimpleName(), "WebSocket请求回包>>" + (TextUtils.isEmpty(response) ? "null" : "" + response.length()));

            JSONObject jrs = new JSONObject(response);
            // Observers get a MESSAGE marker first and then the parsed object.
            notifyObservers(EventType.MESSAGE);
            notifyObservers(jrs);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A reply that is not a JSON object is turned into an error object, which is still
            // published to observers.
            sendError(response, ex);
        }
    }

    public final void connectWithCallback(final String msg, final ResponseListener<String> callback) {

        // Reports 0 when the text is sent now or after the next OPEN. It reports -1 when that
        // resend fails or the next event is not OPEN, with error text naming the event, such as
        // arg=CLOSE.
        if (!sendText(msg)) {
            addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object arg) {
                    if (arg == EventType.OPEN) {
                        if (sendText(msg)) {
                            notifyCallback(callback, msg, 0, "arg=" + arg);
                        } else {
                            notifyCallback(callback, msg, -1, "arg=" + arg);
                        }
                    } else {
                        notifyCallback(callback, msg, -1, "arg=" + arg);
                    }
                    removeObserver(this);
                }
            });
            scheduleReconnect();
        } else {
            notifyCallback(callback, msg, 0, "");
        }
    }

    private void notifyCallback(ResponseListener<String> callback, final String msg, final int errorCode, final String errorMsg) {
        if (callback != null) {
            callback.onResponse(msg, errorCode, errorMsg);
        }
    }

    private void sendError(String response, Exception ex) {
        String[] fields = init();

        JsonBuilder j = new JsonBuilder();
        // -999 goes under the first key, and the raw reply joined with the exception text goes
        // under the second.
        j.put(fields[0] + "", -999);
        j.put(fields[1] + "", response + ">" + ex.toString());
        notifyObservers(j.getJson());
    }

    public static enum EventType {
        OPEN, CLOSE, ERROR, MESSAGE
    }

    @Override
    public void onOpen() {
        super.onOpen();
        notifyObservers(EventType.OPEN);
    }

    @Override
    public void onClose(final int code, final String reason, final boolean remote) {
        super.onClose(code, reason, remote);
        notifyObservers(EventType.CLOSE);
    }

    private void notifyObservers(Object argument) {
        notifier.setChanged();
        notifier.notifyObservers(argument);
    }
}
