/*
 * Smooths the accelerometer's first axis with an exponential low-pass filter and reports its
 * offset from the calibrated neutral value. startFilter seeds the state and registers this object
 * as a sensor listener. onSensorChanged keeps only the latest raw reading, each updateFilter call
 * blends that reading into the filtered value, getOffset reads the result, and stopFilter
 * unregisters. A sensorDelay of zero turns registration, updating and unregistering off.
 */
package net.dalrezo.android.appbase;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

public final class AccelerometerFilter implements SensorListener{
	public static final String TAG=AccelerometerFilter.class.getSimpleName();
	
	private AppBase appBase;
	private float rawAccel=0.0f;
	private float filteredAccel=0f,filterAlpha=0.0f;
	private int sensorDelay=0;
	
	public AccelerometerFilter(AppBase appBase){
		this.appBase=appBase;
	}
	
	public AppBase getAppBase(){return appBase;}
	
	@Override
	public void onAccuracyChanged(int sensor, int accuracy){}

	@Override
	public void onSensorChanged(int sensor, float[] values){
		if(sensor!=SensorManager.SENSOR_ACCELEROMETER)return;
		if(values.length>=0)rawAccel=values[0];
	}
	
	public void startFilterDefault(float dt){
		startFilter(dt,getAppBase().getDeviceFlag(),getAppBase().getAccelerometerLpf());
	}
	
	public void startFilter(float dt,int sensorDelay,float lpf){
		this.sensorDelay=sensorDelay;
		if(sensorDelay!=0){
			// Both values start at neutral, so getOffset returns zero until readings arrive.
			rawAccel=filteredAccel=appBase.getAccelerometerNeutral();
			//low-pass filter coefficient from the log10 cut-off setting and the frame interval
			filterAlpha=(float)(1.0-Math.pow(Math.pow(10.0,lpf),dt/1000.0));
			getAppBase().logDebug(TAG, "lpff: "+filterAlpha);
			
			final int delay=getAppBase().getSamplingDelay();
			getSensorManager().registerListener(this,SensorManager.SENSOR_ACCELEROMETER,delay);
		}
	}
	
	public void stopFilter(){
		// Unregisters only when the last startFilter call registered.
		if(sensorDelay!=0)getSensorManager().unregisterListener(this);
	}
	
	public SensorManager getSensorManager(){
		return (SensorManager)getAppBase().getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	public void updateFilter(){
		if(sensorDelay!=0){
			// Each call moves filteredAccel a fraction alpha toward rawAccel; for example, lpf -1
			// and dt 500 give 0.1^0.5≈0.316 and alpha≈0.684.
			filteredAccel=rawAccel*filterAlpha+(1f-filterAlpha)*filteredAccel;
		}
	}
	
	public float getOffset(){
		return filteredAccel-appBase.getAccelerometerNeutral();
	}
}
