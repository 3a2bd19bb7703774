/*
 * Base of the index entity classes. Each subclass builds its own XML text in toXml with these
 * helpers, and composite nodes call their children's toXml through childrenXml. Serializable lets
 * whole trees travel as intent extras, as the settings screen does with IndexFile.
 */
package com.cyvivio.app.main.index.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public abstract class XmlNode implements Serializable {

    public abstract String toXml();

    /**
     * The result starts with a space, so calls can be chained. A null value drops the attribute,
     * but an empty value still gives name="".
     */
    final String attr(String name, String value) {
        return isSet(value) ? " " + name + "=\"" + value + "\"" : "";
    }

    final boolean isSet(String str) {
        return str != null;
    }

    final String orEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    /**
     * A null or empty list gives "". Children appear in list order.
     */
    final String childrenXml(List<? extends XmlNode> children) {
        StringBuilder sb = new StringBuilder();
        if (children != null && children.size() > 0) {
            for (XmlNode child : children) {
                sb.append(child.toXml());
            }
        }
        return sb.toString();
    }

    /**
     * Only &, < and > are replaced. Null or empty input gives "".
     */
    final String escape(String str) {
        if (!TextUtils.isEmpty(str)) {
            // The ampersand is replaced first, so the entities added for < and > are not escaped a
            // second time: "<" becomes "&lt;", not "&amp;lt;".
            return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
        return "";
    }

}
