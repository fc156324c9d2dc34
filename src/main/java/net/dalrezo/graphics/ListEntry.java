/*
 * Pairs an item with its ItemList and asks the list for every text, so ItemList subclasses decide
 * how labels, subtitles and titles read.
 */
package net.dalrezo.graphics;

/** ListEntry: presentation entry for an item in an ItemList. */
public class ListEntry {
    public ListEntry(ItemList itemList, ListItem item) {
        this.itemList = itemList;
        this.item = item;
    }

    public String getTitle() {
        return itemList.getLabelFor(item);
    }

    public String getSubtitle() {
        return itemList.getDescriptionFor(item);
    }

    public String getDisplayText() {
        // A custom text, when present, takes precedence over the list's title.
        return customText != null ? customText : itemList.getTitleFor(item);
    }

    public ListItem getItem() {
        return item;
    }

    public boolean hasExtra() {
        return extra != null;
    }

    public String getExtra() {
        return extra;
    }

    private ItemList itemList = null;
    private ListItem item = null;
    private String customText = null, extra = null;
}

// vim: tw=80 sw=4 expandtab
