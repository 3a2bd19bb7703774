/*
 * A named group of indexes, written as a group2 element whose body is each index's XML in list
 * order. A null or empty list gives an empty body.
 */
package com.cyvivio.app.main.index.entity;

import java.util.List;

public class IndexGroup extends XmlNode {
    public String name;

    public List<IndexInfo> indexes;


    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<group2 name=\"").append(orEmpty(name)).append("\">");
        sb.append(childrenXml(indexes));

        sb.append("</group2>");

        return sb.toString();

    }
}
