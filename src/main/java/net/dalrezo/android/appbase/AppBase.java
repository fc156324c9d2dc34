package net.dalrezo.android.appbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import net.dalrezo.android.appbase.announce.AdUnit;
import net.dalrezo.graphics.RenderContext;
import net.dalrezo.graphics.XorCounter;

/**
 * Base class holding application settings and preferences.
 */
public abstract class AppBase {
	public static final String TAG=AppBase.class.getSimpleName();

	private PrefsStore prefs=new PrefsStore(this);
	private int appBaseVersion=0,appVersion=0,osVersion=0;
	private byte[] aridBytes=null;
	private int waitAfterRender=0;
	private boolean accelerometerReady=true;
	private Context context;
	private Level cachedLevel=null;
	private int currentLevelId,screenZoomType=0,timerApi,soundApi;
	private boolean musicEnabled;
	private boolean soundEffectEnabled;
	private int samplingDelay;
	private float accelerometerLpf;
	private float accelerometerNeutral;
	private int screenOrientationMode;
	private boolean soundOnUiThread;
	private int drawApi=1;
	private boolean storageReadOnly=false;
	private int loadedPreferDrawApi;
	private int sdkVersion;
	protected Boolean debuggableCache=null;
	private boolean legacyDevice=false;

	public AppBase(Context context){
		this.context=context;
		try{
			Field f=Build.VERSION.class.getField("SDK_INT");
			sdkVersion=(Integer)f.get(null);
		}catch(Exception e){
			sdkVersion=3;	//Android 1.5 Cupcake
		}
		
		legacyDevice=Build.MODEL.startsWith("T-Mobile G1")&&getDeviceFlag()!=0||getSdkVersion()<=3;
	}
	
	/**
	 * Return the preference store.
	 */
	public final PrefsStore getPrefs(){
		return prefs;
	}
	
	public void savePrefs(){
		prefs.commitEditor();
	}
	

	/**
	 * Return Sleep time after rendering frame, in millisec.
	 */
	public int getWaitAfterRender(){
		return waitAfterRender;
	}
	
	/**
	 * Return timer API mode, or -1 when draw API 1 is used.
	 */
	public int getTimerApiMode(){
		return drawApi==1?-1:timerApi;
	}
	
	public boolean isSoundEffectEnabled(){
		return soundEffectEnabled;
	}
	
	public boolean isMusicEnabled(){
		return musicEnabled;
	}
	
	public int getSoundApi(){return soundApi;}
	
	public int getSamplingDelay(){return samplingDelay;}
	
	public String getAccelerometerNeutralKey(){
		return "accelerometer_neutral_x_"+(isLandscapeDefault()?"L":"P");
	}
	
	public float getAccelerometerNeutral(){return accelerometerNeutral;}
	
	public float getAccelerometerLpf(){
		return accelerometerLpf;
	}
	
	public boolean isAccelerometerReady(){return accelerometerReady;}
	
	public int getCurrentLevelId(){return currentLevelId;}
	
	public void setCurrentLevelId(int id){
		if(currentLevelId!=id){
			currentLevelId=id;
			cachedLevel=null;
			getPrefs().saveString("current_level_id", Integer.toString(currentLevelId));
		}
	}
	
	/**
	 * Clear the cache.
	 */
	public void clearLevel(){
		cachedLevel=null;
	}
	
	/**
	 * return current loaded level.
	 */
	public Level getLevel(){
		if(cachedLevel==null){
			cachedLevel=getLevelStore().get(currentLevelId);
		}
		return cachedLevel;
	}
	
	public int getScreenZoomType(){
		return screenZoomType;
	}
	
	public boolean isSoundOnUiThread(){return soundOnUiThread;}
	
	public int getDrawApi(){return drawApi;}
	
	public void logDebug(String tag,String message){
		if(isDebuggable())Log.d(tag,message);
	}
	
	public int getSdkVersion(){return sdkVersion;}
	
	/**
	 * Return ApplicationInfo of this application, or null if not found.
	 */
	public ApplicationInfo getAppInfo(int flags){
		ApplicationInfo ai;
		try{
			ai=context.getPackageManager().getApplicationInfo(context.getPackageName(),flags);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
			ai=null;
		}
		return ai;
	}
	
	/**
	 * Return TRUE if application is debug build.
	 * @return Refer to ApplicationInfo.FLAG_DEBUGGABLE.
	 */
	public final boolean isDebuggable(){
		if(debuggableCache==null){
			ApplicationInfo ai=getAppInfo(0);
			debuggableCache=(ai.flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0?Boolean.TRUE:Boolean.FALSE;
		}
		return debuggableCache;
	}
	
	/**
	 * Remove preferences that are reset for app base versions before 4.
	 */
	protected void resetDeprecatedPrefs(){
		PrefsStore p=getPrefs();
		p.remove("sound_api");
		p.remove("timer_api");
		p.remove("wait_after_render");
		p.remove("accelerometer_sampling_delay");
		p.remove("accelerometer_lpf");
	}

	/**
	 * Create, update, or delete settings in accordance with application version history.
	 */
	public void migratePrefs(){
		PrefsStore p=getPrefs();
		
		appBaseVersion=p.getInt("app_base_version",0);
		if(appBaseVersion!=10)
			p.putString("app_base_version",Integer.toString(10));
		
		appVersion=p.getInt("app_version",0);
		int vc=getPackageInfo().versionCode;
		if(appVersion!=vc)p.putString("app_version",Integer.toString(vc));
		osVersion=p.getInt("os_version",0);
		if(osVersion!=sdkVersion)
			p.putString("os_version",Integer.toString(sdkVersion));
		
		if(getAppBaseVersion()<2){
			p.remove("sound_effect_enable");
		}
		if(getAppBaseVersion()<3){
			p.remove("screen_zoom_type");
		}
		if(getAppBaseVersion()<4){
			resetDeprecatedPrefs();
		}
		if(osVersion<=3&&sdkVersion>3){
			p.remove("sound_effect_enable");
			p.remove("sound_api");
			p.remove("music_enable");
		}
		if(getAppBaseVersion()<5){
			if(p.getInt("wait_after_render", 0)==2&&getDeviceFlag()==0){
				p.remove("wait_after_render");
			} 
		}
		if(getAppBaseVersion()<6){
			p.remove("timer_api");
		}
		if(getSdkVersion()<=4&&getAppBaseVersion()<8){
			p.remove("timer_api");
		}
		
		loadedPreferDrawApi=p.getInt("loaded_prefer_draw_api",0);
		if(loadedPreferDrawApi!=getPreferredDrawApi()){
			p.putString("loaded_prefer_draw_api",Integer.toString(getPreferredDrawApi()));
			p.remove("draw_api");
			p.remove("wait_after_render");
		}
	}
	
	/**
	 * Initialize setting information by default values.
	 */
	public void initDefaultPrefs(){
		PrefsStore p=getPrefs();
		p.setBoolean("sound_effect_enable", !isLegacyDevice());
		p.setBoolean("music_enable", !isLegacyDevice());

		p.setString(getAccelerometerNeutralKey(), "0");

		p.setString("current_level_id", Integer.toString(0));
		p.setString("screen_zoom_type",Integer.toString(1));
		p.setString("sound_api",Integer.toString(getSdkVersion()<=3?1:0));
		
		p.setString("timer_api",Integer.toString(getSdkVersion()<=4?0:1));
		p.setString("accelerometer_sampling_delay",Integer.toString(1));
		p.setString("accelerometer_lpf",Integer.toString(0-10));
		p.setString("screen_orientation_mode",Integer.toString(0));
		p.setBoolean("sound_on_ui_thread", false);
		
		if(getPreferredDrawApi()==1&&getSdkVersion()>4&&EglConfigChecker.hasSuitableConfig()){
			p.setString("draw_api",Integer.toString(1));
			p.setString("wait_after_render",Integer.toString(getDeviceFlag()!=0?5:2));
		}else{
			p.setString("draw_api",Integer.toString(0));
			p.setString("wait_after_render",Integer.toString(10));
		}
	}
	
	/**
	 * Load saved settings.
	 */
	public void loadPrefs(){
		PrefsStore p=getPrefs();
		p.refresh();
		
		soundEffectEnabled=p.getBoolean("sound_effect_enable",true);
		musicEnabled=p.getBoolean("music_enable",true);
		
		samplingDelay=AppUtils.clamp(p.getInt("accelerometer_sampling_delay",0),0,3);
		accelerometerLpf=(float)p.getDouble("accelerometer_lpf",-1000);
		accelerometerNeutral=(float)p.getDouble(getAccelerometerNeutralKey(),0);
		waitAfterRender=AppUtils.clamp(p.getInt("wait_after_render",0),-1,1000);
		currentLevelId=p.getInt("current_level_id",0);
		screenZoomType=AppUtils.clamp(p.getInt("screen_zoom_type",0),0,1);
		soundApi=AppUtils.clamp(p.getInt("sound_api",0),0,1);
		timerApi=AppUtils.clamp(p.getInt("timer_api",0),0,1);
		screenOrientationMode=AppUtils.clamp(p.getInt("screen_orientation_mode",0),0,2);
		soundOnUiThread=p.getBoolean("sound_on_ui_thread", false);
		drawApi=AppUtils.clamp(p.getInt("draw_api",0),0,1);
		
		storageReadOnly=true;
		try{
			File d=getContext().getFilesDir();
			if(d!=null){
				File f=File.createTempFile("_test_", "_test_", d);
				boolean canWrite=f.canWrite();
				f.delete();
				if(canWrite)storageReadOnly=false;
			}
		}catch(Exception e){e.printStackTrace();}

		loadOrCreateArid();
		logDebug(TAG,"arid: "+AppUtils.toHex(aridBytes));
		
		XorCounter.setSeed((int)AppUtils.crc32(getUserId()));
	}
	
	/**
	 * Load Application Reference ID from self storage, or from other applications, or create a new one.
	 */
	private void loadOrCreateArid(){
		aridBytes=null;
		
		try{
			if(context.getFileStreamPath("arid").exists()){
				byte[] b=AppUtils.readStream(context.openFileInput("arid"));
				if(b.length==16)aridBytes=b;
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		if(aridBytes!=null)return;
		
		final Intent i=new Intent(Intent.ACTION_MAIN,null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		final PackageManager pm=context.getPackageManager();
		final List<ResolveInfo> l=pm.queryIntentActivities(i,0);

		TreeSet<String> sortedPackages=new TreeSet<String>();//to make sure always select the first package
		for(ResolveInfo x:l){
			if(x.activityInfo==null)continue;
			final String pkg=x.activityInfo.packageName;
			if(pkg==null)continue;
			if(!pkg.startsWith("net.dalrezo.android.")||pkg.equals(getPackageName()))continue;
			
			sortedPackages.add(pkg);
		}
		
		for(String pkg:sortedPackages){
			try{
				final Context c=context.createPackageContext(pkg,Context.CONTEXT_RESTRICTED);
				if(!c.getFileStreamPath("arid").exists())continue;
				byte[] b=AppUtils.readStream(c.openFileInput("arid"));
				if(b.length!=16)continue;
				aridBytes=b;
				break;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(aridBytes==null){
			aridBytes=new byte[16];
			new SecureRandom().nextBytes(aridBytes);
		}
		
		try{
			FileOutputStream w=context.openFileOutput("arid",Context.MODE_WORLD_READABLE);
			w.write(aridBytes);
			w.close();
		}catch(Exception e){
			e.printStackTrace();
			aridBytes=new byte[16];//filled with zeros
		}
	}
	
	/**
	 * Return global application context.
	 */
	public Context getContext(){
		return context;
	}
	
	/**
	 * Device Flag. AppBase subclass should override this method to provide detail information.
	 * @return device flag
	 */
	public int getDeviceFlag(){return 0;}
	
	/**
	 * Returns TRUE if application prefer landscape orientation as default. AppBase subclass should override this method.
	 */
	public boolean isLandscapeDefault(){return false;}

	
	/**
	 * Open the jump URL for the specified target.
	 * @param targetId
	 */
	public void jumpTo(int targetId){
		openJumpUrl(targetId,0);
	}
	
	/**
	 * Resolve Android-os-specific UDID value.
	 */
	protected String getAndroidId(){
		String androidId=Settings.System.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		if(androidId==null)androidId=isDebuggable()?"_emulator":"";
		return androidId;
	}

	
	/**
	 * Returns Terminal ID: hash of ANDROID_ID xored with the Application Reference ID, as hex string.
	 * Returns empty string, in case of exception.
	 */
	public String getTerminalId(){
		String result="";
		try{
			String androidId=getAndroidId();
			if(androidId==null||androidId.equals(""))return "";
			
			byte[] hash=AppUtils.md5(("net.dalrezo.tid.android."+androidId).getBytes("UTF-8"));
			for(int i=0;i<hash.length;i++){
				hash[i]^=aridBytes[i%16];
			}
			result=AppUtils.toHex(hash);
		}catch(Exception e){
			e.printStackTrace();
			result="";
		}
		return result;
	}
	
	public String getVersionName(){
		String result=getPackageInfo().versionName;
		if(result==null)result="";
		return result;
	}
	
	private PackageInfo getPackageInfo(){
		PackageInfo pi;
		try{
			pi=context.getPackageManager().getPackageInfo(getPackageName(),0);
		}catch(PackageManager.NameNotFoundException e){
			pi=null;
			e.printStackTrace();
		}
		return pi;
	}
	
	private static long toUnixTime(Date date){
		return date.getTime()/1000;
	}
	

	
	
	private String getOsLabel(){
		String s="Os"+getSdkVersion()+" "+(Build.MODEL!=null?Build.MODEL:"")+" Vi"+(Build.VERSION.INCREMENTAL!=null?Build.VERSION.INCREMENTAL:"");
		if(s.length()>64)s=s.substring(0,64);
		return s;
	}
	/**
	 * Create Announce url string for internal.
	 * @return URL string for open a browser to.
	 */
	public String buildAnnounceUrl(){
		final String v=getVersionName();
		final String arid=getAridString();
		final String htid=getTerminalId();
		final long dt=toUnixTime(new Date());
		
		String src=getGameId()+","+v+",ht"+htid+",ar"+arid+","+dt+","+getUserId();
		long ha=AppUtils.crc32(src+",tt1");
		
		String url=getServerUrl()+"cmd/announce?gid="+getGameId()+"&v="+AppUtils.urlEncode(v)+"&htid="+AppUtils.urlEncode(htid)+"&arid="+AppUtils.urlEncode(arid)+"&dt="+dt+"&ha="+ha+"&tt="+1+"&tn="+AppUtils.urlEncode(getOsLabel());
		if(getSerialNumber()!=null)url+="&sn="+getSerialNumber();
		url+="&fv="+10;
		return url;
	}
	
	/**
	 * Launch browser and navigate to given url.
	 * @param url
	 */
	public void openUrl(String url){
		logDebug(TAG,"url: "+url);
		final Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		if(url.startsWith("market:")||url.startsWith("http://market.android.com/")){
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		}
		try{
			context.startActivity(i);
		}catch(Exception e){
			Log.w(TAG,"Exception: "+e.toString());
		}
	}
	
	/**
	 * Jump to url that is corresponding given id.
	 * @param targetId
	 * @param levelId
	 */
	public void openJumpUrl(int targetId,int levelId){
		final String v=getVersionName();
		final String arid=getAridString();
		final String htid=getTerminalId();
		final long dt=toUnixTime(new Date());
		
		String src=getGameId()+","+v+",ht"+htid+",ar"+arid+","+dt+","+getUserId()+","+targetId;
		if(levelId!=0)src=src+","+levelId;
		long ha=AppUtils.crc32(src+",tt1");
		
		String url=getServerUrl()+"cmd/jump?gid="+getGameId()+"&v="+AppUtils.urlEncode(v)+"&htid="+AppUtils.urlEncode(htid)+"&arid="+AppUtils.urlEncode(arid)+"&dt="+dt+"&tgt="+targetId+"&ha="+ha+"&tt="+1+"&tn="+AppUtils.urlEncode(getOsLabel());
		if(levelId!=0)url+="&lid="+levelId;
		if(getSerialNumber()!=null)url+="&sn="+getSerialNumber();
		url+="&fv="+10;
		logDebug(TAG,"url: "+url);
		context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
	}
	
	public void openPostScoreUrl(int score,Date date,int levelId){
		final String v=getVersionName();
		final String arid=getAridString();
		final String htid=getTerminalId();
		final long dt=toUnixTime(date);
		
		String src=getGameId()+","+v+","+levelId+",ht"+htid+",ar"+arid+","+dt+","+getUserId()+","+score;
		long ha=AppUtils.crc32(src+",tt1");
		
		String url=getServerUrl()+"cmd/postSc?gid="+getGameId()+"&v="+AppUtils.urlEncode(v)+"&lid="+levelId+"&htid="+AppUtils.urlEncode(htid)+"&arid="+AppUtils.urlEncode(arid)+"&dt="+dt+"&sc="+score+"&ha="+ha+"&tt="+1+"&tn="+AppUtils.urlEncode(getOsLabel());
		if(getSerialNumber()!=null)url+="&sn="+getSerialNumber();
		url+="&fv="+10;
		logDebug(TAG,"url: "+url);
		context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
	}
	
	public boolean isLandscapeOrientation(){
		boolean b;
		switch(screenOrientationMode){
		case 1:b=false;break;//portrait
		case 2:b=true;break;//landscape
		default:b=isLandscapeDefault();break;//default
		}
		return b;
	}
	
	public void applyOrientation(Activity activity){
		if(isLandscapeOrientation())
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public int getLongSide(){
		Display display=((Activity)context).getWindowManager().getDefaultDisplay();
		return isLandscapeOrientation()?
			Math.max(display.getWidth(),display.getHeight()):
			Math.min(display.getWidth(),display.getHeight());
	}
	
	public int getShortSide(){
		Display display=((Activity)context).getWindowManager().getDefaultDisplay();
		return isLandscapeOrientation()?
			Math.min(display.getWidth(),display.getHeight()):
			Math.max(display.getWidth(),display.getHeight());
	}
	
	public boolean isLegacyDevice(){return legacyDevice;}

	
	public int dpToPx(float dp){
		return (int)(getContext().getResources().getDisplayMetrics().density*dp+0.5f);
	}
	
	public int getRecentScoreCount(){return 3;}
	
	/**
	 * Length of the high score list; usually 0.
	 */
	public int getHighScoreCount(){return 0;}
	
	/**
	 * @return the ad banner's unit, or null for none.
	 */
	public AdUnit getAdUnit(){
		return null;
	}
	
	public int getAppBaseVersion(){return appBaseVersion;}
	/**
	 * Returns the saved application version code.
	 */
	public int getAppVersion(){return appVersion;}
	
	/**
	 * @return Application Reference ID. Array of 128 bits, always 16 bytes.
	 */
	protected byte[] getAridBytes(){
		return aridBytes;
	}
	
	/**
	 * @return Application Reference ID as hex string.
	 */
	public String getAridString(){
		return AppUtils.toHex(getAridBytes());
	}
	
	/**
	 * @return Serial Number, or null if undefined.
	 */
	public String getSerialNumber(){
		return null;
	}
	/** 
	 * @return resource id for the given key from the resource table.
	 */
	public int getResourceId(int key){return getResourceTable().convertValue(key);}
	/** 
	 * @return TRUE if frame timer is used.
	 */
	public boolean usesFrameTimer(){return getSdkVersion()<5||isStorageReadOnly();}
	
	public boolean isStorageReadOnly(){return storageReadOnly;}
	
	/**
	 * @return TRUE if there is music.
	 */
	public boolean hasMusic(){return getMusicCount()>0;}
	/**
	 * @return preferred draw API.
	 */
	public int getPreferredDrawApi(){return 1;}

	/**
	 * @return RendererContext instance.
	 */
	public abstract RenderContext getRenderer();
	/**
	 * @return Instance of application level data.
	 */
	public abstract LevelStore getLevelStore();
	/** 
	 * @return Application Group ID.
	 */
	public abstract int getGameId();
	/** 
	 * @return User ID in given Application.
	 */
	public abstract String getUserId();
	/**
	 * @return Network root URL with suffix slash.
	 */
	public abstract String getServerUrl();
	/** 
	 * @return Android PackageName.
	 */
	public abstract String getPackageName();
	/** 
	 * @return Application ID.
	 */
	public abstract int getAppId();
	/** 
	 * @return Android Activity class.
	 */
	public abstract Class getActivityClass();
	/** 
	 * @return Store URL.
	 */
	public abstract String getStoreUrl();
	/** 
	 * @return value converter for resource ids.
	 */
	public abstract ValueConverter getResourceTable();
	/** 
	 * @return number of sound effects.
	 */
	public abstract int getSoundCount();
	/** 
	 * @return number of music tracks; zero if none.
	 */
	public abstract int getMusicCount();
	/** 
	 * @return number of images.
	 */
	public abstract int getImageCount();
}
