/*
 * One adjustable parameter of an index. toXml writes it as a param element, and copy makes a
 * field-by-field copy. Several XML attribute names differ from the field names: defaultValue is
 * written as "default", showFlag as "bshow" and userClear as "userclr".
 */
package com.cyvivio.app.main.index.entity;

/**
 * 指标参数
 */

public class IndexParam extends XmlNode {
    public String name; //     参数名称
    public String desc; //     参数说明
    public String min; //     参数最小值
    public String max; //     参数最大值
    public String defaultValue; //    参数默认值
    public String step; //    每次增值步长
    public String showFlag;
    public String userClear;
    public String unit; //			指标每个参数的单位名称

    /**
     * Copied by copy() but never written by toXml.
     */
    public boolean flagged = false;

    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        // The name is always written, with null or empty as "". The other attributes appear only
        // when non-null. No value is escaped.
        sb.append("<param name=\"" + orEmpty(name) + "\" ");
        sb.append(attr("desc", desc));
        sb.append(attr("min", min));
        sb.append(attr("max", max));
        sb.append(attr("default", defaultValue));
        sb.append(attr("step", step));
        sb.append(attr("bshow", showFlag));
        sb.append(attr("userclr", userClear));
        sb.append(attr("unit", unit));
        sb.append("/>");

        return sb.toString();
    }

    public IndexParam copy() {
        IndexParam param = new IndexParam();
        param.name = this.name;
        param.desc = this.desc;

        param.min = this.min;
        param.max = this.max;
        param.defaultValue = this.defaultValue;
        param.step = this.step;
        param.showFlag = this.showFlag;
        param.userClear = this.userClear;
        param.unit = this.unit;

        param.flagged = this.flagged;

        return param;
    }
}
