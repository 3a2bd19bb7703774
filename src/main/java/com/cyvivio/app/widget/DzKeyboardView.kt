/*
 * Draws the stock keyboard, then paints over it the label of each key whose first code is
 * negative. These labels use 18dp black sans-serif text centered horizontally in the key.
 */
package com.cyvivio.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import app.util2.ViewUtils

import dz.astock.shiji.R

class DzKeyboardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int = 0
) : KeyboardView(context, attrs, defStyle) {
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn beyond the stock keys when no keyboard is set or it has no keys.
        val kb = keyboard ?: return
        val keys: List<Keyboard.Key>? = kb.keys
        if (keys == null || keys.size <= 0) {
            return
        }
        val paint = Paint()
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
        paint.isAntiAlias = true
        for (key in keys) {
            if (key.codes[0] < 0 && key.label != null) {
                paint.textSize = ViewUtils.dpToPx(getContext(), 18f).toFloat()
                paint.color = ContextCompat.getColor(getContext(), R.color.black)

                // text
                val drawRect = Rect(key.x, key.y + paddingTop, key.x + key.width, key.y + key.height + paddingTop)
                val fontMetrics: Paint.FontMetricsInt = paint.getFontMetricsInt()
                // The first baseline centers the font's top-to-bottom box in the key. For a key
                // from y 0 to 100 with font top -40 and bottom 10, it is (100 + 40 - 10) / 2 = 65
                // in integer division. The next step subtracts half of (top + bottom) minus
                // (ascent + descent).
                var baseline: Int = drawRect.bottom + drawRect.top - fontMetrics.top - fontMetrics.bottom
                paint.setTextAlign(Paint.Align.CENTER)
                baseline /= 2
                val baseline2 =
                    baseline - (fontMetrics.top + fontMetrics.bottom - (fontMetrics.ascent + fontMetrics.descent)) / 2
                canvas?.drawText(key.label.toString(), drawRect.centerX().toFloat(), baseline2.toFloat(), paint)
            }
        }
    }
}
