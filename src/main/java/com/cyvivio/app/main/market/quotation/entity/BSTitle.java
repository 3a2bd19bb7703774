/*
 * Carries one buy/sell detail entry read from JSON, with paired simplified and traditional text
 * fields, plus locally set values: a kline cycle id, a type code and two skill lists.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 单买单卖详情数据
 */

public final class BSTitle {


    public int show;
    public int type;
    @SerializedName("totalcount")
    public int totalCount;
    @SerializedName("sname")
    public String name;
    @SerializedName("tname")
    public String twName;
    @SerializedName("scon")
    public String con;
    @SerializedName("tcon")
    public String twCon;
    @SerializedName("sdesc")
    public String desc;
    @SerializedName("tdesc")
    public String twDesc;
    @SerializedName("sinfo")
    public String info;
    @SerializedName("tinfo")
    public String twInfo;

    //以下本地添加
    public int klineCycleId;

    public long newType;
    public List<String> mainSkills;
    public List<String> subSkills;

    /**
     * Leaves mainSkills and subSkills null unless something fills them later, unlike the
     * four-argument constructor.
     */
    public BSTitle() {

    }

    /**
     * Copies each list into a new ArrayList sized to it, so later changes to the caller's lists
     * don't reach this object; a null list becomes an empty one, so both lists are non-null
     * afterwards.
     */
    public BSTitle(String name, long newType, List<String> mainSkills, List<String> subSkills) {
        this.name = name;
        this.newType = newType;

        if (mainSkills != null) {
            this.mainSkills = new ArrayList<>(mainSkills.size());
            this.mainSkills.addAll(mainSkills);
        } else {
            this.mainSkills = new ArrayList<>(0);
        }


        if (subSkills != null) {
            this.subSkills = new ArrayList<>(subSkills.size());
            this.subSkills.addAll(subSkills);
        } else {
            this.subSkills = new ArrayList<>(0);
        }

    }

}
