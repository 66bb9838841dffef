/*
 * Draws a coloured box behind each text line. The box is centred on the line, as wide as the
 * measured text plus the padding on each side. The paint's own colour is restored afterward, so
 * the text still draws in its colour.
 */
package gr.melmeria.melmeriaApp.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.LineBackgroundSpan
import kotlin.math.roundToInt

class PaddingCenterBackgroundColorSpan(private val mBackgroundColor: Int, private val mPadding: Int) : LineBackgroundSpan {


    private val mBgRect: Rect

    init {
        mBgRect = Rect()
    }


    override fun drawBackground(c: Canvas, p: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence,
                                start: Int, end: Int, lnum: Int) {
        val width = p.measureText(text, start, end).roundToInt()
        var midwidth = left + (right - left) / 2
        val paintColor = p.color

        var padding = mPadding/2
        if(lnum!=0) {
            // With mPadding 20, the first line's box starts at top - 10, and later lines start at
            // top - 4.
            padding = -padding + 14
        }
        mBgRect.set(midwidth - (width / 2) - mPadding, top - padding, midwidth + (width / 2) + mPadding, bottom + mPadding / 2)
        p.color = mBackgroundColor
        c.drawRect(mBgRect, p)
        p.color = paintColor
    }

}
