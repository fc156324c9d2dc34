/*
 * Dialog click handler that stores the chosen index on the dialog, dismisses it, then reports the
 * choice.
 */
package net.dalrezo.android.appbase;

import android.content.DialogInterface;

class SelectClickListener implements DialogInterface.OnClickListener {
	final SingleChoiceDialog controller;

	SelectClickListener(SingleChoiceDialog controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		controller.selectedIndex = which;
		dialog.dismiss();
		controller.onItemSelected(which);
	}
}
