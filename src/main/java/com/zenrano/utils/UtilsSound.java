/*
 * Static helpers that read and set Android audio stream volumes and ringer mode through
 * AudioManager. Every public per-stream method passes a fixed stream constant to one of three
 * private helpers. ControlVolume caps the requested level at the stream's maximum.
 * ControlRingtoneVolume also sets the ringer mode and the vibrate-when-ringing system setting
 * before applying the ring volume.
 */
package com.zenrano.utils;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.Log;

public class UtilsSound {

	/**
	 * With isMaxVolume the level is ignored. Otherwise the level is capped, so with a maximum of
	 * 15 a level of 20 sets 15 and a level of 7 sets 7. Flag 0 shows no volume UI.
	 */
	private static void ControlVolume(Context context, int nStreamType, int level, boolean isMaxVolume) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		int maxVol = am.getStreamMaxVolume(nStreamType);

		if (isMaxVolume)
			am.setStreamVolume(nStreamType, maxVol, 0);
		else
			if (level <= maxVol)
				am.setStreamVolume(nStreamType, level, 0);
			else
				am.setStreamVolume(nStreamType, maxVol, 0);

	}

	private static int getMaxVolume(Context context, int streamType) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamMaxVolume(streamType);
	}

	private static int getCurrentVolume(Context context, int streamType) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(streamType);
	}

    public static boolean isVibrate(Context context) {
        int nVibrate = 0;
        try {
            // Any failure reading the setting is logged and leaves 0, so the method returns false.
            nVibrate = Settings.System.getInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING);
        } catch (Exception e) {
            Log.e("Error in isVibrate", e.getMessage());
        }

        return nVibrate == 1;
    }

	public static void ControlRingtoneVolume(Context context, int level, boolean isMaxVolume, boolean isVibrate) {

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// A level of 0 picks vibrate or silent ringer mode depending on isVibrate. Any other level
		// picks normal mode and writes 1 or 0 to the vibrate-when-ringing setting.
		if(isVibrate){
			if ( level == 0 )
				audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

			else {
				audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				// writes the vibrate-when-ringing setting directly
				Settings.System.putInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 1);
			}

		}
		else{
			if ( level == 0 )
				audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);

			else {
				audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				Settings.System.putInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0);
			}

		}

		// Runs after the mode change. With isMaxVolume true and level 0, the mode becomes silent
		// or vibrate, yet the ring stream is still set to its maximum.
		ControlVolume(context, AudioManager.STREAM_RING, level, isMaxVolume);
	}

	public static int getMaxRingtoneVolume(Context context) {
		return getMaxVolume(context, AudioManager.STREAM_RING);
	}

	public static int getCurrentRingtoneVolume(Context context) {
		return getCurrentVolume(context, AudioManager.STREAM_RING);
	}

	/**
	 * The time reader saves this stream's volume before speaking, sets it, and restores it
	 * afterwards.
	 */
	public static void ControlMediaVolume(Context context, int level, boolean isMaxVolume) {
		ControlVolume(context, AudioManager.STREAM_MUSIC, level, isMaxVolume);
	}

	public static int getMaxMediaVolume(Context context) {
		return getMaxVolume(context, AudioManager.STREAM_MUSIC);
	}

	public static int getCurrentMediaVolume(Context context) {
		return getCurrentVolume(context, AudioManager.STREAM_MUSIC);
	}

	public static void ControlAlarmVolume(Context context, int level, boolean isMaxVolume) {
		ControlVolume(context, AudioManager.STREAM_ALARM, level, isMaxVolume);
	}

	public static int getMaxAlarmVolume(Context context) {
		return getMaxVolume(context, AudioManager.STREAM_ALARM);
	}

	public static int getCurrentAlarmVolume(Context context) {
		return getCurrentVolume(context, AudioManager.STREAM_ALARM);
	}

	public static void ControlNotificationVolume(Context context, int level, boolean isMaxVolume) {
		ControlVolume(context, AudioManager.STREAM_NOTIFICATION, level, isMaxVolume);
	}

	public static int getMaxNotificationVolume(Context context) {
		return getMaxVolume(context, AudioManager.STREAM_NOTIFICATION);
	}
	
	public static int getCurrentNotificationVolume(Context context) {
		return getCurrentVolume(context, AudioManager.STREAM_NOTIFICATION);
	}

	public static void ControlSystemVolume(Context context, int level, boolean isMaxVolume) {
		ControlVolume(context, AudioManager.STREAM_SYSTEM, level, isMaxVolume);
	}

	public static int getMaxSystemVolume(Context context) {
		return getMaxVolume(context, AudioManager.STREAM_SYSTEM);
	}

	public static int getCurrentSystemVolume(Context context) {
		return getCurrentVolume(context, AudioManager.STREAM_SYSTEM);
	}

	
	public static void ControlVoicecallVolume(Context context, int level, boolean isMaxVolume) {
		ControlVolume(context, AudioManager.STREAM_VOICE_CALL, level, isMaxVolume);
	}

	public static int getMaxVoicecallVolume(Context context) {
		return getMaxVolume(context, AudioManager.STREAM_VOICE_CALL);
	}

	public static int getCurrentVoicecallVolume(Context context) {
		return getCurrentVolume(context, AudioManager.STREAM_VOICE_CALL);
	}


}
