/*
 * Delivers a reply's data array as a list of T. onSuccess converts it on a ThreadUtils.execute
 * task and hands the list to the ListResultHandler with code 0, or routes to onFailure when
 * nothing usable comes back.
 */
package app.net;

import app.callback.ListResultHandler;
import app.util2.JsonUtils;
import app.util2.ThreadUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListResponseListener<T> extends EntityResponseListener<T> {
    private final Class<T> entityClass;

    public ListResponseListener(ListResultHandler<T> listResultHandler, boolean executeInCaller) {
        super(listResultHandler, executeInCaller);
        // getEntityClass needs a subclass with a concrete type argument; the constructor that
        // takes a class avoids this whenever a non-null class is passed.
        entityClass = getEntityClass();
    }

    public ListResponseListener(ListResultHandler<T> listResultHandler) {
        this(listResultHandler, false);
    }

    @Override
    public void onSuccess(final JSONObject json) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray jrs;
                try {
                    jrs = json.optJSONArray("data");
                    // A missing or empty array, or a conversion yielding no items, is reported
                    // through onFailure with code 2018 and the last message.
                    if (jrs != null && jrs.length() > 0) {
                        List<T> rets = JsonUtils.jsonArrayToList(jrs, entityClass);
                        if (rets.isEmpty()) {
                            onFailure(getMessage());
                            return;
                        }
                        if (listener != null) {
                            listener.onResult(rets, 0, getMessage());
                        }
                        return;
                    }
                    onFailure(getMessage());
                } catch (Exception ex) {
                    // Any exception, such as one from conversion, gives an empty list with code
                    // -2018.
                    if (listener != null) {
                        listener.onResult(listener.newList(0), -2018, getMessage());
                    }
                }
            }
        });
    }


    public ListResponseListener(ListResultHandler<T> listener, Class<T> _class) {
        super(listener);
        entityClass = _class == null ? getEntityClass() : _class;
    }
}
