package com.cyvivio.app.market.handicap;

/**
 * Handicap of a single stock on its detail tab: the full stock handicap of HandicapFragment.
 */
public class DetailListItem extends HandicapFragment {
}
