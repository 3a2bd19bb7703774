/*
 * Holds a type id, its display name and a selected flag. The constructor sets all three, and the
 * fields stay public so they can change later.
 */
package com.cyvivio.app.main.market.feature.entity;

public class SjStrategyRmqlSelect {
    public int type;
    public String typeName;
    public boolean isSelect;

    public SjStrategyRmqlSelect(int type, String typeName, boolean isSelect) {
        this.type = type;
        this.typeName = typeName;
        this.isSelect = isSelect;
    }
}
