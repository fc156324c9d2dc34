package net.dalrezo.graphics;

/** Anchor: stores an offset and a pinned flag. */
public class Anchor {
    public float getOffsetX() {
        return offsetX;
    }

    /**
     * The pinned flag decides whether Widget.refreshChildren keeps this anchor as its only child.
     */
    public void setPinned(boolean flag) {
        pinned = flag;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetX(float value) {
        offsetX = value;
    }

    public void setOffsetY(float value) {
        offsetY = value;
    }

    public boolean isPinned() {
        return pinned;
    }

    protected float offsetX;
    protected float offsetY;
    protected boolean pinned;
}

// vim: tw=80 sw=4 expandtab
