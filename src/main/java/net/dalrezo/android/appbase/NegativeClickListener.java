package net.dalrezo.android.appbase;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener{
	final AccelerometerCalibrator dialog;
	
	NegativeClickListener(AccelerometerCalibrator d){
		dialog=d;
	}
	@Override
	public void onClick(DialogInterface dialog,int which){
		this.dialog.applyResult(false);
		this.dialog.showCalibrationDialog();
	}
}
