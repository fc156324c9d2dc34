package net.dalrezo.android.appbase;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Date;

/**
 * Submits the record picked in the dialog. selection is a one-slot array shared with
 * SelectionClickListener, which writes the checked index into slot 0.
 */
class SubmitClickListener implements DialogInterface.OnClickListener {
    private final int selection[];
    private final ArrayList items;
    private final Level settings;
    final PreferenceActivityBase activity;
    SubmitClickListener(PreferenceActivityBase activity, int[] selection,
            ArrayList items, Level settings) {
        this.activity = activity;
        this.selection = selection;
        this.items = items;
        this.settings = settings;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Reads the index at click time, not at construction. It must be a valid index into items.
        int i = selection[0];
        activity.getAppBase().logDebug(PreferenceActivityBase.TAG, "Submit #" + i);
        LevelRecord selectedItem = (LevelRecord)items.get(i);
        activity.getAppBase().openPostScoreUrl(selectedItem.getScore(),
                new Date(selectedItem.timestamp), settings.getId());
    }
}
