/*
 * Gson model for a type entry, holding an id, a decimal count, and a unit and name that each come
 * in two JSON variants (unit/tUnit, sname/tname).
 */
package com.cyvivio.app.main.market.feature.entity;

import com.google.gson.annotations.SerializedName;

public class FpsType {
    public int id;
    public int dec;
    @SerializedName("unit")
    public String unit;
    @SerializedName("tUnit")
    public String unitTw;

    @SerializedName("sname")
    public String name;
    @SerializedName("tname")
    public String nameTw;

}
