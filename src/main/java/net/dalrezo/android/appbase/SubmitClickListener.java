/*
 * On click, reads the index in selection[0], takes that LevelRecord from the list and opens the
 * score-posting URL with its score, its timestamp as a Date and the level id.
 */
package net.dalrezo.android.appbase;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Date;

class SubmitClickListener implements DialogInterface.OnClickListener {
    private final int selection[];
    private final ArrayList items;
    private final Level level;
    final PreferenceActivityBase activity;
    SubmitClickListener(PreferenceActivityBase activity, int[] selection,
            ArrayList items, Level level) {
        this.activity = activity;
        this.selection = selection;
        this.items = items;
        this.level = level;
    }

    public void onClick(DialogInterface dialog, int which) {
        int i = selection[0];
        activity.getAppBase().logDebug(PreferenceActivityBase.TAG, "Submit #" + i);
        // The list must hold LevelRecord objects at an in-range index; otherwise the lookup or the
        // cast throws.
        LevelRecord record = (LevelRecord)items.get(i);
        activity.getAppBase().openPostScoreUrl(record.getScore(),
                new Date(record.timestamp), level.getId());
    }
}
