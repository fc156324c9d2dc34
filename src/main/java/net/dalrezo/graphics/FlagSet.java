/*
 * Keeps an int bit mask: addFlags ORs bits in, removeFlags clears them with AND NOT, and bitOf
 * turns an index into a mask, so bitOf(3) is 8.
 */
package net.dalrezo.graphics;

public class FlagSet {
    public FlagSet(RenderContext context) {
        this.context = context;
    }

    public int getFlags() {
        return flags;
    }

    public static int bitOf(int index) {
        return 1 << index;
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public void removeFlags(int flags) {
        this.flags &= ~flags;
    }

    protected int flags;
    protected RenderContext context;
}

// vim: tw=80 sw=4 expandtab
