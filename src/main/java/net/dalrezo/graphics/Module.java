package net.dalrezo.graphics;

/** Module: base class for engine modules. */
public abstract class Module {
    public Module(RenderContext context) {
        this.context = context;
    }

    public abstract void update();

    public abstract void render();

    public abstract float getFrameTime();

    /**
     * RenderContext.attachModule sizes the renderer from width and height.
     */
    public abstract int getWidth();

    public abstract int getHeight();

    public final RenderContext getContext() {
        return context;
    }

    private RenderContext context;
}

// vim: tw=80 sw=4 expandtab
