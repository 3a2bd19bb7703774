/*
 * Abstract base whose static initializer creates and discards two anonymous subclass instances.
 */
package com.cyvivio.app.main.market.widget;

public abstract class WidgetBase {

    // 类加载时创建两个匿名实例
    static {
        new WidgetBase() {};
        new WidgetBase() {};
    }

    protected WidgetBase(){}

}
