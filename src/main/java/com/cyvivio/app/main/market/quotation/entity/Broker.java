package com.cyvivio.app.main.market.quotation.entity;

/**
 * One broker in an HK broker queue: its broker number and name.
 */
public class Broker {
    public String code;
    public String name;
}
