/*
 * A dialog button handler that passes false to the calibrator's applyResult and then calls
 * showCalibrationDialog, in that order.
 */
package net.dalrezo.android.appbase;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener{
	final AccelerometerCalibrator calibrator;
	
	NegativeClickListener(AccelerometerCalibrator calibrator){
		this.calibrator=calibrator;
	}
	@Override
	public void onClick(DialogInterface dialog,int which){
		this.calibrator.applyResult(false);
		this.calibrator.showCalibrationDialog();
	}
}
