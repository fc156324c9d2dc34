package net.dalrezo.graphics;

/** ActionController: plays sounds and music through the view. */
public class ActionController {
    public ActionController(RenderContext context) {
        this.context = context;
    }

    public void playSound(int index) {
        context.getView().playSound(index);
    }

    public void playMusic(int index) {
        context.getView().playMusic(index, false);
    }

    protected RenderContext context;
}

// vim: tw=80 sw=4 expandtab
