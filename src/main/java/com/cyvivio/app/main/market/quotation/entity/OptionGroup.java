/*
 * Names one option group by market and code, with a simplified name and a traditional name read
 * from name_t.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.google.gson.annotations.SerializedName;

public final class OptionGroup {
    public int market;              //市场代码
    public String code;             //商品编号
    public String name;             //商品名称
    @SerializedName("name_t")
    public String nameTw;             //商品名称
}
