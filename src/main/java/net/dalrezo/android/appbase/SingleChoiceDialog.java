/*
 * Shows a single-choice list with the given index pre-checked, taking its entries from a
 * subclass's getItemCount and getItemLabel. Clicks go to a SelectClickListener built on this
 * object.
 */
package net.dalrezo.android.appbase;

import android.app.AlertDialog;
import android.content.Context;

public abstract class SingleChoiceDialog {
    public static final String TAG = SingleChoiceDialog.class.getSimpleName();
    int selectedIndex;
    private Context context;

    public void show(Context context, String title, int selection) {
        this.selectedIndex = selection;
        this.context = context;
        int count = this.getItemCount();
        String items[] = new String[count];
        // Labels are requested once per show, in index order.
        for (int i = 0; i < items.length; i++) {
            items[i] = getItemLabel(i);
        }
        new AlertDialog.Builder(this.context)
            .setTitle(title)
            .setSingleChoiceItems(
                items,
                this.selectedIndex,
                new SelectClickListener(this))
            .show();
    }
    
    protected abstract void onItemSelected(int which);
    protected abstract String getItemLabel(int i);
    protected abstract int getItemCount();
}
