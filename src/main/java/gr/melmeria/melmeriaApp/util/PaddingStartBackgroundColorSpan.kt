/*
 * Paints a solid rectangle behind each line of the text it covers, from mPadding left of the
 * line's start to the end of that line's measured characters, so the colour fits each line's own
 * length.
 */
package gr.melmeria.melmeriaApp.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.LineBackgroundSpan
import kotlin.math.roundToInt

/**
 * Like [PaddingCenterBackgroundColorSpan], but the background starts at the line's start, padded
 * only there, and ends with the measured text.
 */
class PaddingStartBackgroundColorSpan(private val mBackgroundColor: Int, private val mPadding: Int) : LineBackgroundSpan {

    private val mBgRect = Rect()

    override fun drawBackground(c: Canvas, p: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence,
                                start: Int, end: Int, lnum: Int) {
        val width = p.measureText(text, start, end).roundToInt()
        val paintColor = p.color

        // The same vertical padding as the centred span.
        var padding = mPadding/2
        if(lnum!=0) {
            // With mPadding 20 the first line reaches 10 above its top, and every later line gets
            // -10 + 14 = 4. With mPadding 40 a later line gets -6, so its rectangle starts 6 below
            // the line's top.
            padding = -padding + 14
        }
        // The one Rect is reused on every call, so drawing allocates nothing.
        mBgRect.set(left - mPadding, top - padding, left + width, bottom + mPadding / 2)
        p.color = mBackgroundColor
        c.drawRect(mBgRect, p)
        // The caller's Paint is shared, so its original color must be restored after drawing.
        p.color = paintColor
    }

}
