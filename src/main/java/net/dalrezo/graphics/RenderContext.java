/*
 * Ties a scene together by holding the platform, the view, the drawing back end, the item list and
 * current selection, the anchor, the canvas, a property map and a flag set. setView must run
 * before actions, drawing or attachModule are used, since it creates the action controller and
 * picks the renderer from the view's draw API: 0 for Canvas, 1 for GL. Selection and score
 * reporting go through the ItemList and then the view, so both must be set first.
 */
package net.dalrezo.graphics;

import android.graphics.Canvas;
import android.view.KeyEvent;

import java.util.HashMap;

import net.dalrezo.android.appbase.AppBase;
import net.dalrezo.android.appbase.GameViewController;

/** RenderContext: per-scene context with services and selection state. */
public class RenderContext {
    public RenderContext() {
        itemList = null;
        this.flags = new FlagSet(this);
    }

    public TextDrawer createTextDrawer(Widget owner) {
        // create a text drawer matching the current platform API.
        switch (getPlatform().getDrawApi()) {
            case 0:
                return new CanvasText(owner);
            case 1:
                return new CachedTextView(owner);
            default:
                return null;
        }
    }

    public ActionController getActions() {
        return actions;
    }

    public FlagSet getFlags() {
        return flags;
    }

    public ListItem getSelectedItem() {
        return selectedItem;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean flag) {
        dirty = flag;
    }

    public Widget getRenderer() {
        return renderer;
    }

    public ItemList getItemList() {
        return itemList;
    }

    public void reportScore(int score) {
        // Clears the pending names before the item list handles the score.
        getItemList().resetPending();
        // Needs a selected item; passes its id and the score.
        getItemList().onScoreReported(getSelectedItem().getId(), score);
        getView().recordScore(score);
    }

    public void selectItem(int resId) {
        // update current menu selection.
        selectedItem = itemList.findItem(resId);
        itemList.onItemSelected(resId);
        getView().setScene(selectedItem.getBacking());
    }

    public void attachModule(Module module) {
        // The renderer takes the module's size before the view switches engines; a null module
        // skips the resize but is still passed on.
        if (module != null)
            renderer.setSize(module.getWidth(), module.getHeight());

        getView().setEngine(module);
    }

    public void setItemList(ItemList itemList) {
        this.itemList = itemList;
    }

    public void showMessage(String title, String message) {
        Runnable task = new MessageDialogTask(this, title, message);

        // With a view, the dialog is posted to the activity's UI thread; without one it runs on
        // the calling thread.
        if (view != null)
            view.getActivity().runOnUiThread(task);
        else
            task.run();
    }

    public void onResize(int width, int height) {
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public AppBase getPlatform() {
        return platform;
    }

    public void setPlatform(AppBase platform) {
        this.platform = platform;
    }

    public GameViewController getView() {
        return view;
    }

    public void setView(GameViewController view) {
        this.view = view;
        this.actions = new ActionController(this);
        this.holder = new ContextHolder(this);

        // Any other value leaves the renderer unchanged, which means null on the first call.
        switch (view.getSettings().getDrawApi()) {
            case 0:
                renderer = new CanvasRenderer(this);
                break;
            case 1:
                renderer = new GlTextureDrawer(this);
                break;
        }
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public int keyToIndex(int keyCode) {
        // Maps D-pad and gamepad keys to indices: up 0, down 1, left 2, right 3, center or A 4, B
        // 5; other keys give -1.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return 0;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 1;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 2;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 3;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                return 4;
            case KeyEvent.KEYCODE_BUTTON_B:
                return 5;
        }

        return -1;
    }

    private Widget renderer;
    private AppBase platform;
    private Anchor anchor = null;

    private GameViewController view;
    private ListItem selectedItem = null;
    private ItemList itemList = null;
    private ActionController actions;
    private HashMap properties = new HashMap();
    private ContextHolder holder;
    private FlagSet flags;
    private boolean dirty = false;
    private Canvas canvas;

    public static final String TAG = RenderContext.class.getSimpleName();
}

// vim: tw=80 sw=4 expandtab
