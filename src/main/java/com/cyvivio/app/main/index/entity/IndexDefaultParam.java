/*
 * Holds one default parameter of an index: its name, description, min, max and default value.
 * toXml writes it as a self-closing defaultparam element. copy makes a field-by-field copy.
 */
package com.cyvivio.app.main.index.entity;

import java.io.Serializable;

public class IndexDefaultParam extends XmlNode implements Serializable {
    public String name;

    public String desc;

    public String min;
    public String max;
    public String defaultValue;

    @Override
    public String toXml() {
        // Unlike attr(), every attribute is always written, with null or empty values as "".
        // Values are not escaped.
        StringBuilder sb = new StringBuilder();
        sb.append("<defaultparam");
        sb.append(" name=\"").append(orEmpty(name)).append("\"");
        sb.append(" desc=\"").append(orEmpty(desc)).append("\"");
        sb.append(" ");
        sb.append("min=\"").append(orEmpty(min)).append("\"");
        sb.append(" max=\"").append(orEmpty(max)).append("\"");
        sb.append(" ");
        sb.append("default=\"").append(orEmpty(defaultValue)).append("\"");
        sb.append(" />");

        return sb.toString();
    }

    /**
     * Strings are immutable, so sharing them still gives a copy that is independent of the
     * original.
     */
    public IndexDefaultParam copy() {
        IndexDefaultParam dp = new IndexDefaultParam();
        dp.name = this.name;
        dp.desc = this.desc;

        dp.min = this.min;
        dp.max = this.max;
        dp.defaultValue = this.defaultValue;

        return dp;
    }

}
