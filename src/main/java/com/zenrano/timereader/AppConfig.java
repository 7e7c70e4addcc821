package com.zenrano.timereader;

import android.os.Environment;

/**
 * Static holder for app-wide constants; the private constructor keeps it from being instantiated.
 */
public class AppConfig {

	
	/**
	 * Local Storage 에 저장된 녹음 파일이 위치하는 경로
	 */
	public static final String DEFAULT_STORAGE_LOCATION = Environment
			.getExternalStorageDirectory().getPath() + "/Recorder";
	
	public static String AdMobId="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	private AppConfig() {}
}
