package com.cyvivio.app.entity;

/**
 * A row of a ranking section (RankingSectionLayout): a ranked stock.
 */
public class RankingStock extends BaseStock {
}
