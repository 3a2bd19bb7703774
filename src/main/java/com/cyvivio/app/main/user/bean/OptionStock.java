package com.cyvivio.app.main.user.bean;

/**
 * A held option position: the number of contracts held.
 */
public class OptionStock {
    public double number;
}
