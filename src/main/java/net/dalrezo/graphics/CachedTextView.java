/*
 * Draws text for the GL back end by rasterizing it into a GlTexture and drawing that texture as a
 * rectangle each frame. Style and text changes go through ensureLayout, which frees the texture
 * and marks it dirty. The next draw calls renderText, which refills the texture and registers this
 * object as a view listener; ensureLayout removes that listener again. The owner must be a
 * GlTextureDrawer, because draw casts it to read attachment state and height and to apply
 * blending.
 */
package net.dalrezo.graphics;

import android.graphics.Paint;

import net.dalrezo.android.appbase.GlTexture;
import net.dalrezo.android.appbase.Listener;

/** CachedTextView: renders text to a cached GL texture for GPU draw API. */
public class CachedTextView extends TextDrawer implements Listener {
    public CachedTextView(Widget owner) {
        super(owner);
        // The texture exists before reset runs; reset calls ensureLayout, which does nothing here
        // because dirty starts true.
        this.layer = new GlTexture(getRoot().getView().getGlRenderer());
        reset();
    }

    @Override
    public void setTextStyle(int color, float textSize, int alignIndex,
        float boxWidth, float boxHeight) {
        ensureLayout();
        this.color = color;
        this.textSize = textSize;
        this.alignIndex = alignIndex;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
    }

    @Override
    public void setTextShadow(int shadowColor, float offsetX, float offsetY) {
        this.shadowColor = shadowColor;
        this.shadowX = offsetX;
        this.shadowY = offsetY;
        hasShadow = true;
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
        ensureLayout();
        text = null;
        hasShadow = false;
        shadowX = shadowY = 0.0f;
        textSize = 24.0f;
        // Index into ALIGNS: 0 is left, 1 center and 2 right; any other value throws when the text
        // is rendered.
        alignIndex = 1; // center
        color = shadowColor = 0xFFFFFFFF;
        boxWidth = 128.0f;
        boxHeight = 32.0f;
    }

    @Override
    public void draw(float x, float y, float pivotX, float pivotY) {
        if (!((GlTextureDrawer)owner).isAttached())
            return; // no GL outside onAttach/onDetach: nothing to render into.
        renderText();

        if (text == null)
            return;

        if (layer.isReleased())
            return;

        GlTextureDrawer drawer = (GlTextureDrawer)owner;

        float width = boxWidth;
        float height = boxHeight;
        float baseX = x - width * pivotX;
        // Flips the y axis: with a drawer height of 480, y 100, box height 32 and pivotY 0.5,
        // baseY is 480 - 100 - 16 = 364.
        float baseY = drawer.getHeight() - y - height * (1.0f - pivotY);

        if (hasShadow) {
            owner.setColor(shadowColor);
            drawer.applyBlend(layer);
            // The shadow's y offset is subtracted because of the flipped axis, so a positive
            // shadowY still moves the shadow down on screen.
            layer.drawRect(baseX + shadowX, baseY - shadowY, width, height);
        }

        owner.setColor(color);
        drawer.applyBlend(layer);
        layer.drawRect(baseX, baseY, width, height);
        // Restores the owner's default color so later drawing is not tinted.
        owner.reset();
    }

    @Override
    public void refresh() {
        ensureLayout();
    }

    private void ensureLayout() {
        // Does nothing while dirty is already true, so several style calls before the next draw
        // release the texture only once.
        if (!dirty) {
            getRoot().getView().removeListener(this);
            layer.release();
            dirty = true;
        }
    }

    protected void setTextInternal(CharSequence value) {
        ensureLayout();

        // Empty text is stored as null, so draw skips it and no texture is rendered.
        if (value != null && value.length() != 0)
            this.text = value;
        else
            this.text = null;
    }

    protected void renderText() {
        // Redraws when the text changed or the texture went stale; boxWidth, boxHeight and
        // textSize are truncated to ints here.
        if ((dirty || layer.isStale()) && text != null) {
            layer.drawText(text, (int)boxWidth, (int)boxHeight,
                ALIGNS[alignIndex], (int)textSize, true);
            dirty = false;

            getRoot().getView().addListener(this);
        }
    }

    private RenderContext getRoot() {
        return owner.getContext();
    }

    private int color, shadowColor;
    private GlTexture layer;
    private CharSequence text = null;

    private static final Paint.Align[] ALIGNS =
        new Paint.Align[] {Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT};

    boolean dirty = true;
    float textSize, boxWidth, boxHeight, shadowX, shadowY;
    int alignIndex;
    boolean hasShadow;
}

// vim: tw=80 sw=4 expandtab
