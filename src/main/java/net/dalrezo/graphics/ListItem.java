/*
 * Wraps a Level built from a resource id. The id, title and description are read from it, and
 * getBacking hands the same Level to level storage and scene selection.
 */
package net.dalrezo.graphics;

import net.dalrezo.android.appbase.Level;

/** ListItem: selectable content entry with backing storage. */
public class ListItem {
    public ListItem(RenderContext context, int resId) {
        this(context, new Level(resId));
    }

    public int getId() {
        return backing.getId();
    }

    public String getTitle() {
        return backing.getTitle();
    }

    public String getDescription() {
        return backing.getDescription();
    }

    public Level getBacking() {
        return backing;
    }

    private ListItem(RenderContext context, Level backing) {
        this.context = context;
        this.backing = backing;
    }

    protected RenderContext context;
    private Level backing;
}

// vim: tw=80 sw=4 expandtab
