/*
 * Holds one text run for a cell with its color and size.
 */
package com.cyvivio.app.widget.quote2;

/**
 * 文本样式。
 */

public class TextStyle {
    public String text;  // 文字
    public int textColor; // 文字颜色
    public float textSize; // 文字大小

    public TextStyle(String text) {
        // Defaults are opaque dark gray text at size 16.
        this(text, 0xFF444444, 16f, -1);
    }

    public TextStyle(String text, int textColor, float textSize, int gravity) {
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
    }
}
