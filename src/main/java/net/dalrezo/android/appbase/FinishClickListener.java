/*
 * On click, sets the stored result code and then finishes the activity, so the caller receives
 * that code.
 */
package net.dalrezo.android.appbase;

import android.app.Activity;
import android.view.View;

class FinishClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int resultCode;
    
    FinishClickListener(Activity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    public void onClick(View v) {
        activity.setResult(resultCode);
        activity.finish();
    }
}
