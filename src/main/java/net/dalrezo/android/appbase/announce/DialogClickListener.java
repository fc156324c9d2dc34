/*
 * Dialog button handler that opens the URL given at construction through the app context,
 * whichever button is pressed.
 */
package net.dalrezo.android.appbase.announce;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
	final AnnounceManager owner;
	private final String action;

	DialogClickListener(AnnounceManager owner, String action) {
		this.owner = owner;
		this.action = action;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.getAppContext().openUrl(action);
	}
}
