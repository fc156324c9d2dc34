/*
 * Writes the tapped item's index into element 0 of the given array, the slot SubmitClickListener
 * reads when submitting.
 */
package net.dalrezo.android.appbase;

import android.content.DialogInterface;

class SelectionClickListener implements DialogInterface.OnClickListener {
    private final int[] selection;
    final PreferenceActivityBase activity;
    SelectionClickListener(PreferenceActivityBase activity, int selection[]) {
        this.activity = activity;
        this.selection = selection;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        selection[0] = which;
    }
}
