package net.dalrezo.graphics;

import android.app.AlertDialog;

/** MessageDialogTask: shows a simple message dialog on the UI thread. */
class MessageDialogTask implements Runnable {
    final RenderContext context;

    MessageDialogTask(RenderContext context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        // Builds an AlertDialog from the platform activity, so it must run on the UI thread; OK
        // only dismisses.
        new AlertDialog.Builder(context.getPlatform().getContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show();
    }

    private final String title, message;
}

// vim: tw=80 sw=4 expandtab
