/*
 * Base class for the drawing back ends. Its drawing calls default to no-ops, and it keeps the
 * size, the visibility, the RenderContext and a child list that refreshChildren keeps in step with
 * the context's anchor.
 */
package net.dalrezo.graphics;

import java.util.ArrayList;

/** Widget: base class for the drawing back ends. */
public abstract class Widget {
    public Widget(RenderContext context) {
        this.context = context;
    }

    /**
     * Each component is masked to 8 bits, so packArgb(255, 16, 32, 64) gives 0xFF102040 and a
     * component of 256 becomes 0.
     */
    public static int packArgb(int a, int r, int g, int b) {
        // pack ARGB bytes into Canvas/Paint color format.
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16)
            | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    public void setColor(int argb) {}

    public void reset() {}

    public void drawImage(int index, float x, float y,
        float pivotX, float pivotY) {}

    public void drawScaledImage(int index, float x, float y,
        float pivotX, float pivotY, float scaleX, float scaleY) {}

    public void drawRect(float x, float y, float width, float height) {}

    public void onAttach() {}

    public void onDetach() {}

    /** update child nodes from the current render context. */
    public void refreshChildren() {
        if (visible) {
            // The context's anchor must be set while the widget is visible, since its pinned flag
            // is read without a null check.
            Anchor anchor = getAnchor();

            if (anchor.isPinned()) {
                // A pinned anchor leaves children holding just that anchor, replacing a single
                // existing entry in place; an unpinned anchor empties the list.
                if (children.size() == 1)
                    children.set(0, anchor);
                else {
                    children.clear();
                    children.add(anchor);
                }
            } else
                children.clear();
        }
    }

    public void onTick() {}

    public Anchor getAnchor() {
        return getContext().getAnchor();
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    public RenderContext getContext() {
        return context;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    protected boolean visible = false;
    /**
     * Width and height stay 1 until setSize runs.
     */
    protected int width = 1, height = 1;
    protected RenderContext context;
    protected ArrayList children = new ArrayList();
}

// vim: tw=80 sw=4 expandtab
