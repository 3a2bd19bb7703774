/*
 * A Keyed item that also reports a String from getIStockCode and an int from getIStockMarket.
 */
package app.callback;

public interface StockItem extends Keyed{
	public String getIStockCode();
	public int getIStockMarket();
}
