package net.dalrezo.android.appbase;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener{
	final AccelerometerCalibrator dialog;
	
	PositiveClickListener(AccelerometerCalibrator d){
		dialog=d;
	}
	@Override
	public void onClick(DialogInterface dialog,int which){
		this.dialog.applyResult(true);
		this.dialog.showCalibrationDialog();
	}
}
