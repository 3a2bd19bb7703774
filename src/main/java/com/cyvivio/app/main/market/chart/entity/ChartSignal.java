/*
 * Describes one K-line signal: its color, numeric fields and signal type. It maps the color to a
 * hex string and groups types into neutral, long or short, entry or exit. One type can satisfy
 * several predicates; for example, ESISDTOC is both a long entry and a long exit.
 */
package com.cyvivio.app.main.market.chart.entity;

/**
 * K线 信号
 */
public class ChartSignal {

	// 信号颜色
	public SignalColor color;

	public int period;

	public int flag;

	public double value;

	public double upper;

	public double middle;

	public double lower;

	public double extra;

	// 信号类型
	public SignalType type;


	/**
	 * 获取信号的颜色值
	 */
	public String getColorHex() {
		if (color == SignalColor.ESMIDT) {
			return "#FF0000";
		} else if (color==SignalColor.ESMIDH) {
			return "#0000FF";
		} else if (color==SignalColor.ESMIKT){
			return "#00FF00";
		} else if (color==SignalColor.ESMIKH){
			return "#FFFF00";
		} else {
			// ESMICOUNT and a null color both fall through to grey.
			return "#666666";
		}
	}


	// 中性
	public boolean isNeutral() {
		return type==SignalType.ESISNONE ||
				type==SignalType.ESISKCGW ||
				type==SignalType.ESISDTCC ||
				type==SignalType.ESISKTCC;
	}

	// 多进场
	public boolean isLongEntry() {
		return type==SignalType.ESISDTOC ||
				type==SignalType.ESISDTCY ||
				type==SignalType.ESISKCDO;
	}

	// 空进场
	public boolean isShortEntry() {
		return type==SignalType.ESISKTOC ||
				type==SignalType.ESISKTCY ||
				type==SignalType.ESISDCKO;
	}

	// 多出场
	public boolean isLongExit() {
		return type==SignalType.ESISDTOC ||
				type==SignalType.ESISKTCC ||
				type==SignalType.ESISKCDO;
	}

	// 空出场
	public boolean isShortExit() {
		return type==SignalType.ESISDTCC ||
				type==SignalType.ESISKTOC ||
				type== SignalType.ESISDCKO;
	}


	public enum SignalType
	{
		ESISNONE(0),
		ESISKCGW(1),
		ESISDTOC(2),
		ESISDTCY(3),
		ESISDTCC(4),
		ESISDCKO(5),
		ESISKTOC(6),
		ESISKTCY(7),
		ESISKTCC(8),
		ESISKCDO(9),
		ESISCOUNT(10);

		SignalType(int code) {}
	}


	public enum SignalColor
	{
		ESMIDT,			//   0
		ESMIDH,			//   1
		ESMIKT,			//   2
		ESMIKH,			//   3
		ESMICOUNT	//   4
	}
}
