/*
 * Top-level container of an index document: header attributes, the list of index groups, and a map
 * of indexes by code. toXml writes the XML declaration and an XMLDATA root holding one group1
 * element. Inside group1, each group's own XML is written in list order.
 */
package com.cyvivio.app.main.index.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexFile extends XmlNode {
    public String version;
    public String app;
    public String data;
    public String codeType;

    public String groupName;

    public List<IndexGroup> groups = new ArrayList<>();

    /**
     * Used only for lookup by getIndex. toXml writes only the groups list, not this map.
     */
    public Map<String, IndexInfo> indexes = new HashMap<>();

    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        sb.append("<XMLDATA version=\"").append(orEmpty(version)).append("\" ");
        sb.append("app=\"").append(orEmpty(app)).append("\" ");
        sb.append("data=\"").append(orEmpty(data)).append("\" ");
        sb.append("codetype=\"").append(orEmpty(codeType)).append("\">");

        sb.append("<group1 name=\"").append(orEmpty(groupName)).append("\">");

        sb.append(childrenXml(groups));

        sb.append("</group1>");
        sb.append("</XMLDATA>");

        return sb.toString();
    }

    /**
     * Returns null when no index is stored under the code.
     */
    public IndexInfo getIndex(String code) {
        return indexes.get(code);
    }
}
