/*
 * Describes one index formula: its identity, formula content, help texts, flags, and its lists of
 * default parameters, parameters and lines. getDisplayName and getParamValueText build labels from
 * the parameters' default values. toXml writes an index element whose children are the lists' own
 * XML. copy makes a deep copy of the lists.
 */
package com.cyvivio.app.main.index.entity;

import app.util2.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexInfo extends XmlNode {
    public String code;
    /**
     * 指标的唯一Id
     */
    public String id;
    /**
     * 指标的备注名
     */
    public String desc;
    /**
     * 指标名字
     */
    public String name;
    /**
     * 加密类型
     */
    public String kind;
    /**
     * 加密的密码
     */
    public String password;
    /**
     * 指标快捷键设定
     */
    public String hotkey;
    /**
     * 指标属性标志
     */
    public String flag;
    /**
     * 使用本技术的公式内容
     */
    public String content;
    public String extra;
    /**
     * 指标帮助信息
     */
    public String help;
    /**
     * 指标参数帮助信息
     */
    public String paramHelp;
    public String time;
    /**
     * 当前常用标志
     */
    public String often;
    /**
     * 保护
     */
    public String protectedFlag;
    /**
     * 适用的股票类型
     */
    public String stockType;
    /**
     * 生效时间
     */
    public String effectiveTime;
    public String remark;
    public String permitUser;
    public String groupName;
    public String xday;

    public List<IndexDefaultParam> defaults;

    public List<IndexParam> params;

    public List<IndexLine> lines;

    /**
     * For name "MA" with parameter defaults "5" and "10", the result is "MA(5,10)". With no
     * parameters it is just the name.
     */
    public String getDisplayName() {
        return name + paramSuffix();
    }

    private String paramSuffix() {
        StringBuilder sb = new StringBuilder();
        if (hasParams()) {
            sb.append("(");

            int size = params.size();
            for (int i = 0; i < size; i++) {
                // Each default value is parsed as a double and cut to an int, so "5.7" shows as 5.
                sb.append((int) NumberUtils.parseDouble(params.get(i).defaultValue));

                if (i != size - 1) sb.append(",");
            }
            sb.append(")");

        }
        return sb.toString();
    }

    public boolean hasParams() {
        return params != null && params.size() > 0;
    }


    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder();

        // attr() drops null fields entirely. The fields code, extra, remark, groupName and xday
        // are never written.
        sb.append("<index ").append(attr("id", this.id));
        sb.append(attr("desc", this.desc));
        sb.append(attr("name", this.name));
        sb.append(attr("kind", this.kind));
        sb.append(attr("password", this.password));
        sb.append(attr("hotkey", this.hotkey));
        sb.append(attr("flag", this.flag));
        sb.append(attr("paramhelp", this.paramHelp));
        sb.append(attr("time", this.time));
        sb.append(attr("often", this.often));
        sb.append(attr("protected", this.protectedFlag));
        sb.append(attr("indexStockType", this.stockType));
        sb.append(attr("EffectiveTime", this.effectiveTime));

        sb.append(attr("permitUser", permitUser));

        // Only content and help are escaped. Content is also trimmed. Both are always written, and
        // null becomes "".
        sb.append(" content=\"").append(escape(content).trim()).append("\" ");
        sb.append(" help=\"").append(escape(help)).append("\" >");
        // Children are written in this order: default parameters, then parameters, then lines.
        sb.append(childrenXml(defaults));
        sb.append(childrenXml(params));
        sb.append(childrenXml(lines));
        sb.append("</index>");

        return sb.toString();
    }


    /**
     * The parameter, line and default-parameter lists are rebuilt with copied elements, so editing
     * the copy's lists leaves this object untouched. groupName and xday are not copied either.
     */
    public IndexInfo copy() {
        IndexInfo copy = new IndexInfo();

        copy.code = code;
        copy.id = this.id;
        copy.desc = this.desc;
        copy.name = this.name;
        copy.kind = this.kind;
        copy.password = this.password;
        copy.hotkey = this.hotkey;
        copy.flag = this.flag;
        copy.content = this.content;
        copy.help = this.help;
        copy.paramHelp = this.paramHelp;
        copy.time = this.time;
        copy.often = this.often;
        copy.protectedFlag = this.protectedFlag;
        copy.stockType = this.stockType;
        copy.effectiveTime = this.effectiveTime;
        // skip extra

        copy.remark = this.remark;
        copy.permitUser = this.permitUser;

        // A null list stays null in the copy instead of becoming empty.
        if (params != null) {
            copy.params = new ArrayList<>(params.size());

            for (IndexParam param : params) {
                copy.params.add(param.copy());
            }
        }
        if (lines != null) {
            copy.lines = new ArrayList<>(lines.size());

            for (IndexLine line : lines) {
                copy.lines.add(line.copy());
            }
        }

        if (defaults != null) {
            copy.defaults = new ArrayList<>(defaults.size());

            for (IndexDefaultParam dp : defaults) {
                copy.defaults.add(dp.copy());
            }
        }

        return copy;
    }

    /**
     * flag 的第20位是否置位
     */
    public boolean isFlagSet() {
        // For example, a flag of "1048577" gives true and "3" gives false.
        long l = NumberUtils.parseLong(flag);
        return (l & 0x00100000) != 0;
    }

    /**
     * With name "MA" and parameter defaults ["5","10"], index 1 gives "MA10". A missing parameter
     * gives "".
     */
    public String getParamValueText(int index) {
        int value = getParamValue(index);

        return value != Integer.MAX_VALUE ? name + value : "";
    }

    /**
     * Integer.MAX_VALUE is the marker for no parameters or an index out of range.
     */
    private int getParamValue(int index) {
        if (hasParams() && index >= 0 && index < params.size()) {
            return (int) NumberUtils.parseDouble(params.get(index).defaultValue);
        } else {
            return Integer.MAX_VALUE;
        }

    }
}
