/*
 * Base class for text renderers whose setters and draw do nothing by default, so a subclass
 * overrides only what its back end supports.
 */
package net.dalrezo.graphics;

/** text rendering helper. */
public abstract class TextDrawer {
    public TextDrawer(Widget owner) {
        this.owner = owner;
    }

    public void setTextStyle(int color, float textSize, int alignIndex,
        float boxWidth, float boxHeight) {}

    public void setTextShadow(int shadowColor, float offsetX, float offsetY) {}

    public void setText(String text) {}

    public void setText(StringBuilder text) {}

    /**
     * Returns one lazily created builder per drawer; passing true empties it, so callers can fill
     * it and hand it to setText(StringBuilder) without allocating.
     */
    public StringBuilder getTextBuffer(boolean resetBuffer) {
        if (textBuffer == null)
            textBuffer = new StringBuilder();

        if (resetBuffer)
            textBuffer.setLength(0);

        return textBuffer;
    }

    public void reset() {}

    public void draw(float x, float y, float pivotX, float pivotY) {}

    protected Widget owner;
    protected StringBuilder textBuffer = null;
}

// vim: tw=80 sw=4 expandtab
