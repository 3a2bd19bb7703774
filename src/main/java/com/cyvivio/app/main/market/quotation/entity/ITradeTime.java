package com.cyvivio.app.main.market.quotation.entity;

import java.io.Serializable;

/**
 * The trading sessions of a market (MarketInfo) or of a group of symbols (SymbolOCTime).
 * Serializable, because MarketInfo travels in the trade-phase broadcasts' extras.
 */
public interface ITradeTime extends Serializable {
    int getFirstOpen();

    int getFirstClose();

    int getLastOpen();

    int getLastClose();

    int getOtherOpen(int index);

    int getOtherClose(int index);

    int getOCTimeCount();

    int getLineCount();

    IOCTime findOCTimeBy(int index);

    IOCTime findOCTimeBy(long minute);

    IOCTime findOCTimeBy(long minute, long offset);

    boolean hasNightPlate();

    int findNightPlateFirstOpen();

    int findNightPlateLastOpen();

    String toJsonString();
}
