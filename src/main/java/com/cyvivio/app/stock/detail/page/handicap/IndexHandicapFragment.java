package com.cyvivio.app.stock.detail.page.handicap;

import com.cyvivio.app.market.handicap.HotHandicapTable;

/**
 * Handicap of a sector index: high, low, open, last close, volume and amount, as HotHandicapTable
 * shows them.
 */
public class IndexHandicapFragment extends HotHandicapTable {
}
