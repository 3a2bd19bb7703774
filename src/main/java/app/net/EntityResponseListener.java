/*
 * Base for listeners that turn a reply into a list of entities for a ListResultHandler. Subclasses
 * implement onSuccess. onError and onFailure both hand the handler an empty list together with a
 * code.
 */
package app.net;

import app.callback.ListResultHandler;

import java.lang.reflect.ParameterizedType;

public abstract class EntityResponseListener<T> extends JsonResponseListener {
    protected final ListResultHandler<T> listener;

    protected EntityResponseListener(final ListResultHandler<T> _listener, boolean executeInCaller) {
        super(executeInCaller);
        this.listener = _listener;
    }

    protected EntityResponseListener(final ListResultHandler<T> listener) {
        this(listener, false);
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            listener.onResult(listener.newList(0), code, message);
        }
    }

    /**
     * Works only when the runtime class directly extends a parameterized type whose first argument
     * is a concrete class, as in an anonymous subclass of ListResponseListener<String>. Otherwise
     * one of the casts throws ClassCastException.
     */
    public Class<T> getEntityClass() {
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        //noinspection unchecked
        return (Class<T>) type.getActualTypeArguments()[0];
    }

    /**
     * Reports failures with the fixed code 2018, whereas onError passes the server or network code
     * through unchanged.
     */
    protected void onFailure(String errorMsg) {
        if (listener != null) {
            listener.onResult(listener.newList(0), 2018, errorMsg);
        }
    }
}
