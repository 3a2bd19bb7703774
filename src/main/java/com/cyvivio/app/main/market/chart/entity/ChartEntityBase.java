/*
 * Empty base class extended by the index, line and point entities.
 */
package com.cyvivio.app.main.market.chart.entity;

public class ChartEntityBase {
}
