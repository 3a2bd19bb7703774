/*
 * Parses a JSON string into a command, its content and a flat map of string parameters, then
 * exposes them through getters and setters. The constructor does all the parsing once.
 * getParamsElement reads from the map built by handleJSONObject and falls back to an empty string.
 */
package com.cyvivio.app.main.web.bean;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandBean {

    private String command;
    private String content;
    private HashMap<String,String> params;

    /**
     * A missing command or content becomes an empty string through optString. A params value that
     * is absent or not an object leaves params null. Malformed JSON is only printed, so all three
     * fields stay null.
     */
    public CommandBean(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            command = jsonObject.optString("command");
            content = jsonObject.optString("content");
            Object obj = jsonObject.opt("params");
            if (obj instanceof JSONObject) {
                params = handleJSONObject((JSONObject) obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens a single level, turning each value into its String.valueOf text:
     * {"id":5,"a":{"b":1}} gives id→"5" and a→"{"b":1}".
     */
    private HashMap<String,String> handleJSONObject(JSONObject obj) {
        HashMap<String, String> paramMap = new HashMap<>();
        Iterator<String> keys = obj.keys();
        while(keys.hasNext()){
            String key = keys.next();
            Object value = obj.opt(key);
            if (value != null) {
                paramMap.put(key,String.valueOf(value));
            }
        }
        return paramMap;
    }

    public String getCommand() {
        return command;
    }

    public String getContent() {
        return content;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getParamsElement(String key) {
        if (params != null && params.containsKey(key)) {
            return params.get(key);
        }
        return "";
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
