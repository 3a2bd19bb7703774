/*
 * A line entry that holds a single y value. toXml writes it as a self-closing line element, with
 * null or empty y written as "". copy makes a field copy.
 */
package com.cyvivio.app.main.index.entity;

public class IndexLine extends XmlNode {
    public String y;

    @Override
    public String toXml() {
        return "<line y=\"" + orEmpty(y) + "\" />";
    }

    public IndexLine copy() {
        IndexLine line = new IndexLine();
        line.y = this.y;
        return line;
    }
}
