package net.dalrezo.graphics;

/** ActionController: forwards actions to the view. */
public class ActionController {
    public ActionController(RenderContext context) {
        this.context = context;
    }

    public void activate(int resId) {
        context.getView().playSound(resId);
    }

    /**
     * Selecting does the same as activating: plays resId as a sound.
     */
    public void select(int resId) {
        activate(resId);
    }

    public void deactivate(int resId) {
        context.getView().playMusic(resId, false);
    }

    protected RenderContext context;
}

// vim: tw=80 sw=4 expandtab
