package net.dalrezo.graphics;

/** ContextHolder: convenience holder for a RenderContext reference. */
public class ContextHolder {
    /**
     * Only stores the context; nothing else is read or written here.
     */
    public ContextHolder(RenderContext context) {
        this.context = context;
    }

    protected RenderContext context;
}

// vim: tw=80 sw=4 expandtab
