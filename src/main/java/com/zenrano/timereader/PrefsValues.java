/*
 * In-memory cache of the app's settings, backed by the default SharedPreferences. The constructor
 * and every setter call update(), which rereads all keys, so the getters reflect the last commit.
 * Each setter commits synchronously before that reread. The key strings written by the setters
 * must match those read in update().
 */
package com.zenrano.timereader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsValues {
	private Context context;
	
	/**
	 * These initial values are replaced by update() in the constructor; the fallbacks that take
	 * effect are the ones in update().
	 */
	private boolean mIsActivated = true;
	private long mInverval = 2000L;
	private String mTimeText = "";
	
	private String mAM = "";
	private String mPM = "";
	
	private int nRadioChecked = 0; // 선택된 라디오 버튼 (0 또는 1)
	private int nVolume = 10;
	
	
	/**
	 * The context is kept for the object's lifetime because every reload through update() needs
	 * it.
	 */
	public PrefsValues(Context context){
		this.context = context;
		update();
	}
	
	
	public boolean isActivated() {
		return mIsActivated;
	}


	public long getInterval() {
		return mInverval;
	}

	public String getTimeText() {
		return mTimeText;
	}
	
	public String getAMString() {
		return mAM;
	}
	
	public String getPMString() {
		return mPM;
	}
	
	public int getCheckedRadio() {
		return nRadioChecked;
	}
	
	public int getVolume() {
		return nVolume;
	}	
	

	public void setIsActivated(Context context, Boolean paraIsActivated) {
		// commit() writes synchronously, so the update() that follows reads the new value; the
		// other setters follow the same pattern.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();		
		editor.putBoolean("mIsActivated", paraIsActivated);
		editor.commit();
		
		// 변경 후에 새로고침...
		update();
	}
	
	public void setInterval(Context context,long paraInterval) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();		
		// Stored in milliseconds; e.g. the spinner item "1.5" arrives here as 1500.
		editor.putLong("mInverval", paraInterval);
		editor.commit();
		
		// 변경 후에 새로고침...
		update(); 
	}
	
	public void setTimeText(Context context,String paraTimeText) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();		
		editor.putString("mTimeText", paraTimeText);
		editor.commit();
		
		// 변경 후에 새로고침...
		update(); 
	}
	
	public void setAMText(Context context,String paraTimeText) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();		
		editor.putString("mAM", paraTimeText);
		editor.commit();
		
		// 변경 후에 새로고침...
		update(); 
	}
	
	public void setPMText(Context context,String paraTimeText) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();		
		editor.putString("mPM", paraTimeText);
		editor.commit();
		
		// 변경 후에 새로고침...
		update(); 
	}
	
	public void setRadioChecked(Context contex,int paraRadioChecked) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();		
		editor.putInt("nRadioChecked", paraRadioChecked);
		editor.commit();
		
		// 변경 후에 새로고침...
		update(); 
	}	
	
	public void setVolume(Context contex,int paraVolume) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();		
		editor.putInt("nVolume", paraVolume);
		editor.commit();
		
		// 변경 후에 새로고침...
		update(); 
	}	
	

	
	
	public void update() {
		
		// With readAgain false, the XML defaults are applied only once, so values already stored
		// are not overwritten by later calls.
		PreferenceManager.setDefaultValues(context,R.xml.prefs, false);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Fallbacks for missing keys: activated true, interval 2000 ms, text and labels from
		// string resources, type 0 and volume 10.
		mIsActivated = prefs.getBoolean("mIsActivated", true);
		mInverval = prefs.getLong("mInverval", 2000L);
		
		
		// The default text is the first type's template, matching type 0 as the default radio
		// choice.
		final String strTimeText = context.getString(R.string.msg_time_text1);
		
		mTimeText = prefs.getString("mTimeText",strTimeText );
		
		final String strAM = context.getString(R.string.msg_am);
		final String strPM = context.getString(R.string.msg_pm);
		
		mAM = prefs.getString("mAM",strAM);
		mPM = prefs.getString("mPM",strPM);
		
		nRadioChecked = prefs.getInt("nRadioChecked", 0);	
		nVolume = prefs.getInt("nVolume", 10);		
		
	}
	

}
