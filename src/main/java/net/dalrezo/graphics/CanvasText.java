/*
 * Draws text straight onto the CanvasRenderer's canvas, with one drawText call per line and one
 * more per line when a shadow is set. setTextStyle configures the text paint and precomputes the
 * baseline drop and the x shift for the alignment. setText records whether the text contains
 * newlines so that draw can split it. setTextShadow copies size and alignment from the current
 * style, so it must follow setTextStyle.
 */
package net.dalrezo.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

/** CanvasText: text renderer backed by Canvas drawing. */
public class CanvasText extends TextDrawer {
    public CanvasText(Widget owner) {
        super(owner);
    }

    @Override
    public void setTextStyle(int color, float textSize, int alignIndex,
        float boxWidth, float boxHeight) {
        Paint paint = this.textPaint;
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTextAlign(ALIGNS[alignIndex]);
        this.textSize = textSize;
        this.alignIndex = alignIndex;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        // FontMetrics.top is negative above the baseline, so ascent is the positive drop from the
        // top of the box to the first baseline.
        this.ascent = -this.textPaint.getFontMetrics().top;
        // Paint alignment anchors text at x, so the anchor moves across the box: for boxWidth 200,
        // left gives 0, center 100 and right 200.
        this.alignOffset = this.boxWidth * this.alignIndex / 2;
    }

    @Override
    public void setTextShadow(int shadowColor, float offsetX, float offsetY) {
        hasShadow = true;

        if (shadowPaint == null)
            shadowPaint = new Paint();

        Paint paint = this.shadowPaint;
        paint.setAntiAlias(true);
        paint.setColor(shadowColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(ALIGNS[alignIndex]);
        this.shadowX = offsetX;
        this.shadowY = offsetY;
    }

    @Override
    public void setText(String text) {
        setTextInternal(text);
    }

    @Override
    public void setText(StringBuilder text) {
        setTextInternal(text);
    }

    @Override
    public void reset() {
        // Clears only the text; style and shadow settings remain.
        setTextInternal(null);
    }

    @Override
    public void draw(float x, float y, float pivotX, float pivotY) {
        if (text == null)
            return;

        Canvas canvas = ((CanvasRenderer)owner).getCanvas();
        if (canvas == null)
            return; // not attached: there is nothing to draw on.
        // The box's top-left corner is at (x - boxWidth * pivotX, y - boxHeight * pivotY); the
        // alignment shift and the ascent are added to that corner.
        float xPos = x + this.alignOffset - boxWidth * pivotX, baseY = y + ascent - boxHeight * pivotY;
        int count = text.length(), lineStart = 0;
        // Lines are spaced by the text size, not by the font metrics.
        float lineStep = textPaint.getTextSize();

        if (multiline) {
            float yPos = baseY;

            // draw each line separately.
            for (int i = 0; i < count; ++i) {
                if (text.charAt(i) != '\n')
                    continue;

                // For "A\nB", i = 1 draws "A" at the first baseline, then lineStart becomes 2 and
                // yPos moves one step down.
                drawTextRange(canvas, xPos, yPos, lineStart, i);
                lineStart = i + 1;
                yPos += lineStep;
            }
            baseY = yPos; // trailing line may be empty.
        }

        // Draws the part after the last newline, or the whole text when there is none; for text
        // that ends in a newline this range is empty.
        drawTextRange(canvas, xPos, baseY, lineStart, count);
    }

    private void drawTextRange(Canvas canvas, float x, float y,
        int start, int end) {
        if (hasShadow)
            canvas.drawText(text, start, end,
                x + shadowX, y + shadowY, shadowPaint);

        canvas.drawText(text, start, end, x, y, textPaint);
    }

    protected void setTextInternal(CharSequence text) {
        // The CharSequence is kept by reference, but multiline is computed only here, so a
        // StringBuilder edited later must be passed to setText again for newline detection to
        // follow.
        this.text = text;
        multiline = false;

        if (text != null) {
            // detect whether the text spans multiple lines.
            int length;

            if (text instanceof String) {
                // Strings use indexOf in place of the character loop below.
                multiline = ((String)text).indexOf('\n') >= 0;
                return;
            }

            length = text.length();

            for (int i = 0; i < length; ++i)
                if (text.charAt(i) == '\n') {
                    multiline = true;
                    break;
                }
        }
    }

    private Paint textPaint = new Paint(), shadowPaint;
    private float textSize, boxWidth, boxHeight, shadowX, shadowY,
        ascent, alignOffset;
    private int alignIndex;
    private boolean hasShadow = false, multiline = false;
    private CharSequence text;
    private static final Paint.Align[] ALIGNS =
        new Paint.Align[] {Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT};
}

// vim: tw=80 sw=4 expandtab
