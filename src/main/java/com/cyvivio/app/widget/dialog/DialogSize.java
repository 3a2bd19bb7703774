/*
 * Fixed width and height, in pixels, for CommonDialogBuilder's message area; mode is always 0.
 */
package com.cyvivio.app.widget.dialog;

public class DialogSize {

    final int height;
    final int width;

    private final int mode;//0:宽和高都固定


    public DialogSize(int width, int height) {
        this.height = height;
        this.width = width;
        this.mode = 0;
    }


    public int getMode() {
        return mode;
    }
}
