package com.cyvivio.app.main.market.feature.entity;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.HashMap;

/**
 * A stock picked by a finance screen: its quote plus the screen's factor values by key.
 */
public class FpsSymbol extends Symbol {

    public HashMap<String, String> map;
}
