/*
 * Delivers the whole result object as a single T. onSuccess parses it with JsonUtils.fromJson on a
 * ThreadUtils.execute task and passes a one-item list from the handler's newList to the
 * ListResultHandler.
 */
package app.net;

import app.callback.ListResultHandler;
import app.util2.JsonUtils;
import app.util2.ThreadUtils;

import java.util.List;

import org.json.JSONObject;

public class ObjectResponseListener<T> extends EntityResponseListener<T> {

    private final Class<T> entityClass;

    public ObjectResponseListener(ListResultHandler<T> listResultHandler, boolean executeInCaller) {
        super(listResultHandler, executeInCaller);
        entityClass = getEntityClass();
    }

    public ObjectResponseListener(ListResultHandler<T> listResultHandler) {
        this(listResultHandler, false);
    }

    @Override
    public void onSuccess(final JSONObject json) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The object is whatever extractResult produced, so an array result arrives as
                    // {"data":[...]} and is parsed in that shape.
                    T entity = JsonUtils.fromJson(json.toString(), entityClass);
                    // A null handler also goes through onFailure, which then does nothing.
                    if (entity == null || listener == null) {
                        onFailure(getMessage());
                        return;
                    }

                    List<T> newlist = listener.newList(1);
                    newlist.add(entity);
                    listener.onResult(newlist, 0, getMessage());
                } catch (Exception ex) {
                    // Parse errors give an empty list with code -2018.
                    if (listener != null) {
                        listener.onResult(listener.newList(0), -2018, getMessage());
                    }
                }
            }
        });
    }


    public ObjectResponseListener(ListResultHandler<T> listener, Class<T> _class) {
        super(listener);
        entityClass = _class == null ? getEntityClass() : _class;

    }

}
