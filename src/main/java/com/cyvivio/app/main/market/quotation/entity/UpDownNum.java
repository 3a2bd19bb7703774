package com.cyvivio.app.main.market.quotation.entity;

import java.io.Serializable;

/**
 * Advance/decline counts of one market (reqtype 65, keyed by market) or one block (reqtype 69,
 * keyed by block). The parser copies whichever id was requested into the other field.
 */
public class UpDownNum implements Serializable {
    public int market;
    public int block;
    public int up;
    public int down;

    public UpDownNum() {
    }

    public UpDownNum(int market, int up, int down) {
        this.market = market;
        this.block = market;
        this.up = up;
        this.down = down;
    }
}
