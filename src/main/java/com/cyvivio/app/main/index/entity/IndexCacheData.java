/*
 * Holds one entry of the saved index list: its id, name, description and enabled state. It
 * converts the entry to and from JSON, and to and from a Parcel. In JSON, the enabled state is
 * stored under the key "flag". The Parcel constructor must read fields in the same order that
 * writeToParcel writes them.
 */
package com.cyvivio.app.main.index.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexCacheData implements Parcelable {
    public String id;
    public String name;
    public String desc;

    /**
     * New entries start enabled, and fromJson also falls back to true when "flag" is missing.
     */
    public boolean enabled = true;

    public IndexCacheData() {
    }

    public IndexCacheData(String id, boolean enabled) {
        this.id = id;

        this.enabled = enabled;
    }

    public void fromJson(JSONObject json) {
        if (json != null) {
            id = json.optString("id", "");
            desc = json.optString("desc", "");
            name = json.optString("name", "");
            enabled = json.optBoolean("flag", true);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Null or empty strings are written as "", so a null field read back through fromJson
            // becomes "".
            json.put("id", TextUtils.isEmpty(id) ? "" : id)
                    .put("desc", TextUtils.isEmpty(desc) ? "" : desc)
                    .put("name", TextUtils.isEmpty(name) ? "" : name)
                    .put("flag", enabled);
        } catch (JSONException e) {
            // On failure, the object is returned with only the keys added before the error.
            e.printStackTrace();
        }
        return json;
    }

    private IndexCacheData(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.desc = source.readString();

        // The boolean travels as a one-element array, matching the array that writeToParcel writes
        // last.
        boolean[] values = new boolean[1];
        source.readBooleanArray(values);
        this.enabled = values[0];

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeBooleanArray(new boolean[]{this.enabled});
    }

    public static final Creator<IndexCacheData> CREATOR = new Creator<IndexCacheData>() {
        public IndexCacheData createFromParcel(Parcel source) {
            return new IndexCacheData(source);
        }

        public IndexCacheData[] newArray(int size) {
            return new IndexCacheData[size];
        }
    };
}
