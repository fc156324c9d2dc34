/*
 * A dialog button handler that passes true to the calibrator's applyResult and then calls
 * showCalibrationDialog, in that order.
 */
package net.dalrezo.android.appbase;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener{
	final AccelerometerCalibrator calibrator;
	
	PositiveClickListener(AccelerometerCalibrator calibrator){
		this.calibrator=calibrator;
	}
	@Override
	public void onClick(DialogInterface dialog,int which){
		this.calibrator.applyResult(true);
		this.calibrator.showCalibrationDialog();
	}
}
