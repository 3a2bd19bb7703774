package lib.core.callback;

import app.callback.TypedResponseListener;

/**
 * A picker's answer: the chosen item and its position. It is the TypedResponseListener that the
 * picker dialogs call, under the names that their callers use.
 */
public interface ItemCallback<T> extends TypedResponseListener<T> {
    void onItemResult(T data, int position, String msg);

    @Override
    default void onResponse(T data, int position, String msg) {
        onItemResult(data, position, msg);
    }
}
