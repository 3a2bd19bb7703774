/*
 * Holds one sector entry read from JSON: its id, name, symbol count, parent id and a type field.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 板块实体类
 */

public class Block {
    @SerializedName("blockid")
    public int blockId;
    public String name;
    @SerializedName("symcount")
    public int symbolCount;
    @SerializedName("parentid")
    public int parentId;

    //标志是顶级板块还是子一级的
    public int type;
}
