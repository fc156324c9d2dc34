/*
 * Holds the items behind a menu and the entries shown for them. Subclasses fill the items in
 * populateItems. rebuild refreshes the items, mirrors each item's Level into the platform's
 * LevelStore and marks the entries stale. getEntries then rebuilds the entries lazily through
 * createEntry on the next request. Lookups by id scan either the items or the entries, and the two
 * indices can differ because createEntry may return null to drop an item.
 */
package net.dalrezo.graphics;

import java.util.ArrayList;

import net.dalrezo.android.appbase.LevelStore;

/** ItemList: menu implementation backed by an item list. */
public abstract class ItemList {
    public ItemList(RenderContext context) {
        this.context = context;
    }

    public final RenderContext getContext() {
        return context;
    }

    public void rebuild() {
        items.clear();
        populateItems(items);
        // Entries are rebuilt on the next getEntries call, not here.
        dirty = true;

        // mirror current menu items into level storage.
        LevelStore levelStore = getLevelStore();
        // The store is cleared first so that, before commit, it holds exactly the current items in
        // list order.
        levelStore.clear();
        for (ListItem item : (ArrayList<ListItem>)items)
            levelStore.add(item.getBacking());
        levelStore.commit();
    }

    public final ListItem findItem(int resId) {
        ArrayList items = this.items;
        ListItem item;

        for (int i = 0, count = items.size(); i < count; ++i) {
            item = (ListItem)items.get(i);

            if (item.getId() == resId)
                return item;
        }

        // Returns null when no item has that id.
        return null;
    }

    public final ArrayList getItems() {
        return items;
    }

    public ListItem createItem(int resId) {
        return new ListItem(context, resId);
    }

    public final ArrayList getEntries() {
        if (dirty) {
            entries.clear();
            // The same cached list is returned until the next rebuild.
            buildEntries(getItems(), entries);
            dirty = false;
        }

        return entries;
    }

    protected void buildEntries(ArrayList items, ArrayList result) {
        // materialize entries for the given items.
        ListEntry entry;
        ListItem item;

        for (int i = 0; i < items.size(); ++i) {
            item = (ListItem)items.get(i);
            entry = createEntry(i, item);
            // A null entry leaves the item out of the menu.
            if (entry != null)
                result.add(entry);
        }
    }

    protected abstract void populateItems(ArrayList list);

    protected ListEntry createEntry(int index, ListItem item) {
        return new ListEntry(this, item);
    }

    public abstract void onItemSelected(int resId);

    public String getDescriptionFor(ListItem item) {
        return item.getDescription();
    }

    public String getLabelFor(ListItem item) {
        return item.getTitle();
    }

    public String getTitleFor(ListItem item) {
        return item.getTitle();
    }

    public final int indexOfItem(int resId) {
        ArrayList entries = getEntries();
        int count = entries.size();

        // Returns a position in entries, not in items, and -1 when no entry matches.
        for (int i = 0; i < count; ++i) {
            ListEntry entry = (ListEntry)entries.get(i);
            ListItem item = entry.getItem();

            if (item.getId() == resId)
                return i;
        }

        return -1;
    }

    public final int findSelectableId(int resId) {
        // find the selectable item id matching resId, else a fallback id.
        ArrayList entries = getEntries();
        int count = entries.size();
        int fallbackId = 0;

        for (int i = 0; i < count; ++i) {
            ListEntry entry = (ListEntry)entries.get(i);

            // Entries that carry an extra are skipped unless the context is marked dirty.
            if (entry.hasExtra() && !getContext().isDirty())
                continue;

            ListItem item = entry.getItem();
            int itemId = item.getId();

            if (itemId == resId)
                return itemId;

            // The first eligible id becomes the fallback while it is nonzero, and an id equal to
            // baseIndex replaces it. With eligible ids 5, 7 and 9 and resId 8 the result is 5;
            // with no eligible entry it is 0.
            if (itemId == baseIndex || fallbackId == 0)
                fallbackId = itemId;
        }

        return fallbackId;
    }

    public void onScoreReported(int resId, int score) {}

    public void resetPending() {
        pendingNames = new ArrayList<String>();
    }

    /**
     * Returns the pending names once as an array and drops the list, so a second call returns null
     * until resetPending runs again; an empty list also gives null.
     */
    public String[] takePendingNames() {
        String[] pending;

        if (pendingNames != null && !pendingNames.isEmpty()) {
            pending = (String[])pendingNames.toArray(
                new String[pendingNames.size()]);
            pendingNames = null;
        } else
            pending = null;

        return pending;
    }

    private LevelStore getLevelStore() {
        return getContext().getPlatform().getLevelStore();
    }

    private RenderContext context;
    private ArrayList items = new ArrayList(), entries = new ArrayList();
    private ArrayList pendingNames = null;
    private int baseIndex = 0;
    private boolean dirty = true;
}

// vim: tw=80 sw=4 expandtab
