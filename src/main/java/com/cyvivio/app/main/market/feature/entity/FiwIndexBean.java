/*
 * One index setting with lists of up and down cycle strings. readJson loads id, name and both
 * lists through Gson. The bean is serialised two ways: toIndexJson for the save request, with the
 * id mapped by changeIndexId, and toJson, keyed by indexType, for FiwSettingBean.toJSONArray. The
 * lists are final and exposed only as copies.
 */
package com.cyvivio.app.main.market.feature.entity;

import app.net.JsonBuilder;
import app.util2.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class FiwIndexBean {
    public String id;
    public String name;
    public int indexType;
    /**
     * Final and non-null after construction; the add* methods replace contents, and the getters
     * hand out copies.
     */
    private final List<String> ups;
    private final List<String> downs;

    public FiwIndexBean() {
        ups = new ArrayList<>(4);
        downs = new ArrayList<>(4);
    }

    /**
     * Joins with commas and no trailing comma; null or empty gives "". ["5","15"] gives "5,15".
     * getCycles produces the same output.
     */
    private String get(List<String> cycles) {
        if (cycles == null || cycles.isEmpty())
            return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < cycles.size(); i++) {
            builder.append(cycles.get(i));
            if (i != cycles.size() - 1)
                builder.append(",");
        }
        return builder.toString();
    }

    private String getCycles(List<String> cycles) {
        if (cycles == null || cycles.size() <= 0)
            return "";

        int size = cycles.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(cycles.get(i));
            if (i != size - 1)
                sb.append(",");
        }
        return sb.toString();
    }

    // Maps built-in index names to their request ids; other ids are lower-cased
    private String changeIndexId(String id) {
        if ("金盾指标".equals(id))
            return "bczb";
        if ("狙击手".equals(id))
            return "jjs";
        if ("主力吸筹".equals(id))
            return "zlxc";
        if ("主力出货".equals(id))
            return "zlch";
        if ("三线出击".equals(id))
            return "sxcj";
        // A null id throws NullPointerException here, which toIndexJson does not guard against.
        return id.toLowerCase();
    }

    /**
     * Null leaves the list unchanged, while an empty list clears it.
     */
    public void addDowns(List<String> downs) {
        if (downs == null)
            return;

        this.downs.clear();
        this.downs.addAll(downs);
    }

    public void addUps(List<String> ups) {
        if (ups == null)
            return;

        this.ups.clear();
        this.ups.addAll(ups);
    }

    /**
     * A copy, so editing the result does not change the bean.
     */
    public List<String> getDowns() {
        List<String> cycles = new ArrayList<>(downs.size());
        cycles.addAll(downs);
        return cycles;
    }

    public List<String> getUps() {
        List<String> cycles = new ArrayList<>(ups.size());
        cycles.addAll(ups);
        return cycles;
    }

    /**
     * Parses into a temporary bean and takes only id, name and both lists; indexType is left as it
     * was.
     */
    void readJson(JSONObject json) {
        if (json == null)
            return;
        FiwIndexBean fiwIndexBean = JsonUtils.fromJson(json.toString(), FiwIndexBean.class);
        if (fiwIndexBean != null) {
            id = fiwIndexBean.id;
            name = fiwIndexBean.name;
            ups.clear();
            downs.clear();
            ups.addAll(fiwIndexBean.ups);
            downs.addAll(fiwIndexBean.downs);
        }
    }

    /**
     * Keys quota, up and down, with lists as comma-joined strings.
     */
    JSONObject toIndexJson() {
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("quota", changeIndexId(id));
        jsonBuilder.put("up", getCycles(ups));
        jsonBuilder.put("down", getCycles(downs));
        return jsonBuilder.getJson();
    }

    /**
     * Carries indexType instead of the mapped id.
     */
    JSONObject toJson() {
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("indexType", indexType);
        jsonBuilder.put("up", get(ups));
        jsonBuilder.put("down", get(downs));
        return jsonBuilder.getJson();
    }
}
