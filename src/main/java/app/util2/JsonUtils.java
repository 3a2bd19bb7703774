/*
 * Converts between JSON text, Java objects, maps and lists using one shared Gson, built once in
 * the static block with HTML escaping turned off so characters such as '<' and '=' stay literal.
 * Gson handles whole objects. jsonToMap, jsonToMapList and jsonArrayToList walk org.json trees
 * themselves, call fromJson only for nested objects, and convert plain values to the requested
 * wrapper class. Those readers return empty collections rather than throwing on bad input.
 * mapToJsonObject goes the other way and re-parses string values that look like JSON.
 */
package app.util2;

import android.text.TextUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    private static final GsonBuilder gsonBuilder = new GsonBuilder();
    /**
     * Assigned once in the static block. Gson instances are thread-safe, so this one is shared by
     * all callers.
     */
    private static Gson gson;

    static {
        gsonBuilder.disableHtmlEscaping();
        // rows such as SjStrategyData hold NaN for missing prices; they are logged as JSON
        gsonBuilder.serializeSpecialFloatingPointValues();
        gson = gsonBuilder.create();
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String jsonStr, Class<T> clazz) {
        return gson.fromJson(jsonStr, clazz);
    }

    /**
     * type must describe the whole list, such as a Type from a Gson TypeToken; the element class
     * alone does not give a List.
     */
    public static <T> List<T> fromJsonList(String jsonStr, Type type) {
        return gson.fromJson(jsonStr, type);
    }

    /**
     * 转化成Map<String, T>类型
     */
    public static <T> HashMap<String, T> jsonToMap(String jsonStr, Class<T> clazz) {
        // Only text that starts with '{' and ends with '}' is parsed; anything else, including
        // text with surrounding whitespace, gives an empty map.
        if(!TextUtils.isEmpty(jsonStr) && jsonStr.startsWith("{") && jsonStr.endsWith("}")){
            try {
                JSONObject json = new JSONObject(jsonStr);
                Iterator<String> iterator = json.keys();
                HashMap<String, T> map = new HashMap<>();
                String key; Object value;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    value = json.opt(key);
                    // Nested objects are mapped onto clazz by Gson. Plain values need converting
                    // because org.json yields its own types, e.g. Integer for 5.
                    if(value instanceof JSONObject) {
                        map.put(key, fromJson(((JSONObject) value).toString(), clazz));
                    } else if(value != null) {
                        // An exact class match is stored as is; otherwise the value's text is
                        // parsed into the wrapper, e.g. 5 with Double.class becomes 5.0. A value
                        // that fails to parse, such as "abc" with Integer.class, throws, and the
                        // catch drops the partly built map. A clazz outside this chain, such as
                        // Long.class with an Integer value, leaves the key out.
                        if(clazz == value.getClass()) map.put(key, (T)value);
                        else if(clazz == Integer.class) map.put(key, (T)Integer.valueOf(value.toString()));
                        else if(clazz == Double.class) map.put(key, (T)Double.valueOf(value.toString()));
                        else if(clazz == Boolean.class) map.put(key, (T)Boolean.valueOf(value.toString()));
                        else if(clazz == Short.class) map.put(key, (T)Short.valueOf(value.toString()));
                        else if(clazz == Float.class) map.put(key, (T)Float.valueOf(value.toString()));
                        else if(clazz == String.class) map.put(key, (T)value.toString());
                    }
                }

                return map;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new HashMap<>(0);
    }

    /**
     * 转化成List<Map<String, T>>类型
     */
    public static <T> List<HashMap<String, T>> jsonToMapList(String jsonStr, Class<T> clazz) {
        // Requires '[' and ']' at the ends, and each element goes to jsonToMap as text. An element
        // that is not an object makes optJSONObject return null, and the exception that follows
        // empties the whole result.
        if(!TextUtils.isEmpty(jsonStr) && jsonStr.startsWith("[") && jsonStr.endsWith("]")){
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                int size = jsonArray.length();
                List<HashMap<String, T>> mapList = new ArrayList<>(size);
                for(int i = 0; i < size; i++) {
                    mapList.add(jsonToMap(jsonArray.optJSONObject(i).toString(), clazz));
                }
                return mapList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>(0);
    }

    public static String listToJson(List<?> list) {
        // A null or empty list gives "[]". Otherwise each element is serialized on its own with
        // the shared Gson and the results are joined with commas, e.g. "a" and 1 give ["a",1].
        if (list == null || list.size() == 0) return "[]";
        int size = list.size();
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < size; i++) {
            sb.append(JsonUtils.toJson(list.get(i)));
            if(i != size - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * A null array gives an empty list. The checks run in order, so a nested object always goes
     * through Gson, even when clazz is JSONObject. Numbers widen only from Integer to Long and
     * from any Number to Double. Nested arrays are flattened, e.g. [1,[2,3]] with Integer.class
     * gives [1,2,3]. Any other value is dropped.
     */
    public static <T> List<T> jsonArrayToList(JSONArray jsonArray, Class<T> clazz) {
        if(jsonArray == null) return new ArrayList<>(0);
        int length = jsonArray.length();
        List<T> list = new ArrayList<>(length);
        Object value;
        for (int i = 0; i < length; i++) {
            value = jsonArray.opt(i);
            if(value != null) {
                if(value instanceof JSONObject) {
                    list.add(fromJson(((JSONObject) value).toString(), clazz));
                }
                else if(value.getClass() == clazz) {
                    list.add((T) value);
                }
                else if(clazz == Double.class && value instanceof Number) {
                    list.add((T) Double.valueOf(((Number) value).doubleValue()));
                }
                else if(clazz == Long.class && value instanceof Integer) {
                    list.add((T) Long.valueOf(((Integer) value).longValue()));
                }
                // 数组中嵌套的数组递归展开后加入结果
                else if(value instanceof JSONArray) {
                    List<T> lt = jsonArrayToList((JSONArray) value, clazz);
                    if(!lt.isEmpty())
                        list.addAll(lt);
                }
            }
        }
        return list;
    }

    /**
     * String values bracketed like an array or object are parsed into JSON, e.g. "[1,2]" becomes a
     * real array; all others are put as strings. A value that fails to parse, or a null value,
     * throws out of the loop, and the object comes back with only the keys handled before it.
     */
    public static JSONObject mapToJsonObject(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        try {
            String value;
            for (String key : map.keySet()) {
                value = map.get(key);
                if(value.startsWith("[") && value.endsWith("]")) {
                    jsonObject.put(key, new JSONArray(value));
                }
                else if(value.startsWith("{") && value.endsWith("}")) {
                    jsonObject.put(key, new JSONObject(value));
                }
                else jsonObject.put(key, map.get(key));
            }
        } catch (Exception e) { e.printStackTrace(); }
        return jsonObject;
    }

}
