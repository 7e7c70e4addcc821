/*
 * Speaks a time message when the screen comes back on within a set interval after going off, or
 * when a start command asks for it directly. onCreate builds the shared speech engine and
 * registers a receiver for screen on/off and phone broadcasts. Each start intent is routed through
 * handleStart by its "cmd" extra. sayTheTime fills the time placeholders, saves the media volume
 * and raises it to the preferred level before speaking. The listener set up in onInit puts the
 * saved volume back when the utterance finishes.
 */
package com.zenrano.timereader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.format.Time;
import android.util.Log;

import com.zenrano.utils.UtilsSound;

import java.util.HashMap;
import java.util.Locale;

public class ScreenOnOffService extends Service implements TextToSpeech.OnInitListener {
	private final static String TAG = ScreenOnOffService.class.getSimpleName();

	/**
	 * Static, so it can be reached without the instance; created in onCreate and stopped and shut
	 * down in onDestroy.
	 */
	public static TextToSpeech mTTS;

	private Context context;
	/**
	 * Holds the uptime when the screen went off, and is then overwritten with the elapsed time
	 * once the screen comes back on.
	 */
	private long diffTime = 0;
	private PrefsValues prefValues;
	private Locale currentLocale;

	public BroadcastReceiver mReceiver = null;

	public static String SPEECH_ID = "TIME-MESSAGE";
	/**
	 * Written by sayTheTime just before speaking and read back by the utterance listener to
	 * restore the volume afterwards.
	 */
	private int mediaVolume = 0;
	private int alarmVolume = 0;

	private enum CallStatus {
		NONE, Calling
	};

	/**
	 * While Calling, screen events reset diffTime, so no speech follows a screen change during a
	 * call.
	 */
	private CallStatus callStatus = CallStatus.NONE;

	public static int CMD_ONOFF = 1;
	public static int CMD_SPEAK = 2;
	public static int CMD_PHONE_CALL_START = 3;
	public static int CMD_PHONE_CALL_END = 4;

	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
		prefValues = new PrefsValues(this);

		// Engine setup is asynchronous: onInit runs later, and only after a successful init is the
		// completion listener attached and the resource locale applied.
		mTTS = new TextToSpeech(this, this);
		mTTS.setLanguage(Locale.getDefault());

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		filter.addAction("android.intent.action.PHONE_STATE");

		mReceiver = new ScreenOnOffReceiver();
		registerReceiver(mReceiver, filter);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service with a null intent, which is skipped
		// here.
		if (intent != null) {
			handleStart(intent, startId);
		}
		return START_STICKY;
	}

	private void handleStart(Intent intent, int startId) {
		prefValues.update();
		long optDiffTime = prefValues.getInterval();

		Bundle extras = intent.getExtras();
		if (extras == null) {
			Log.d(TAG, "Intent extras is null");
		} else {
			try {
				// An intent without "cmd" is treated as a speak request.
				int cmdType = extras.getInt("cmd", CMD_SPEAK);
				if (cmdType == CMD_SPEAK) {
					// If "msg" is absent, the replace calls in sayTheTime throw, and the catch
					// below only logs it.
					String ttsMessage = (String) extras.get("msg");
					sayTheTime(ttsMessage);
				} else if (cmdType == CMD_PHONE_CALL_START) {
					callStatus = CallStatus.Calling;
				} else if (cmdType == CMD_PHONE_CALL_END) {
					callStatus = CallStatus.NONE;
				} else if (cmdType == CMD_ONOFF) {
					boolean nowScreenOn = intent.getBooleanExtra("screen_state", false);
					// The checks run in order, so a deactivated preference or an active call
					// clears diffTime before any screen state is considered.
					if (prefValues.isActivated() == false) {
						diffTime = 0;
					} else if (callStatus == CallStatus.Calling) {
						diffTime = 0;
					} else if (nowScreenOn == false) {
						// remember when the screen went off
						diffTime = SystemClock.uptimeMillis();
					} else if (nowScreenOn == true) {
						// Example: off at uptime 10000 and on at 12500 gives 2500, which is spoken
						// only if the interval is greater than 2500.
						diffTime = SystemClock.uptimeMillis() - diffTime;
						if (diffTime < optDiffTime) {
							String strTimeText = prefValues.getTimeText();
							sayTheTime(strTimeText);
						}
					}

				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null)
			unregisterReceiver(mReceiver);

		if (mTTS != null) {
			mTTS.stop();
			mTTS.shutdown();
		}

		super.onDestroy();

	}

	/**
	 * Builds the message from the current local time, sets the media volume, then speaks on the
	 * music stream with SPEECH_ID so the listener can match the utterance.
	 */
	private void sayTheTime(String strTimeToSpeak) {

		Time now = new Time();
		now.setToNow();

		int hour12 = now.hour;
		int hour24 = hour12;
		// Hours 13 to 23 become 1 to 11, while 0 and 12 keep their value, so midnight gives 0 for
		// #h.
		if (hour24 > 12) {
			hour12 = hour12 - 12;
		}

		String strAPM = null;
		// Hours 12 to 23 take the PM string and hours 0 to 11 take the AM string.
		if (hour24 >= 12 && hour24 != 24) {
			strAPM = prefValues.getPMString();
		} else {
			strAPM = prefValues.getAMString();
		}

		// Replacements are case-sensitive. At 14:05, "#h:#M #apm" becomes "2:5" plus the PM
		// string, because minutes are not zero-padded.
		String strNewTimeToSpeak = strTimeToSpeak.replace("#H", String.valueOf(hour24));
		strNewTimeToSpeak = strNewTimeToSpeak.replace("#h", String.valueOf(hour12));
		strNewTimeToSpeak = strNewTimeToSpeak.replace("#M", String.valueOf(now.minute));
		strNewTimeToSpeak = strNewTimeToSpeak.replace("#m", String.valueOf(now.minute));
		strNewTimeToSpeak = strNewTimeToSpeak.replace("#apm", strAPM);

		// keep the current media volume so it can be restored after speaking
		mediaVolume = UtilsSound.getCurrentMediaVolume(context);
		// The volume is set before speak is called so the whole utterance plays at the preferred
		// level.
		UtilsSound.ControlMediaVolume(context, prefValues.getVolume(), false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			speakApi13(strNewTimeToSpeak);
		} else {
			speakNormal(strNewTimeToSpeak);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	protected void speakApi13(String text) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, SPEECH_ID);
		// QUEUE_FLUSH drops any speech still queued, so only the newest message plays.
		mTTS.speak(text, TextToSpeech.QUEUE_FLUSH, params);
	}

	@SuppressWarnings("deprecation")
	protected void speakNormal(String text) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, SPEECH_ID);
		mTTS.speak(text, TextToSpeech.QUEUE_FLUSH, params);

	}

	@Override
	public void onInit(int stats) {
		this.currentLocale = getResources().getConfiguration().locale;
		if (stats == TextToSpeech.SUCCESS) {
			setTtsListener();
			mTTS.setLanguage(this.currentLocale);
		}
	}

	@SuppressLint("NewApi")
	private void setTtsListener() {

		// API 15 and newer use UtteranceProgressListener; older versions use the completed
		// listener. Both restore mediaVolume only for SPEECH_ID.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			int listenerResult = mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onDone(String utteranceId) {
					if (SPEECH_ID.equals(utteranceId)) {
						UtilsSound.ControlMediaVolume(context, mediaVolume, false);
					}
				}

				@Override
				public void onError(String utteranceId) {

				}

				@Override
				public void onStart(String utteranceId) {

				}
			});
			if (listenerResult != TextToSpeech.SUCCESS) {
				Log.e(TAG, "failed to add utterance progress listener");
			}
		} else {
			@SuppressWarnings("deprecation")
			int listenerResult = mTTS.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
				@Override
				public void onUtteranceCompleted(String utteranceId) {
					if (SPEECH_ID.equals(utteranceId)) {
						UtilsSound.ControlMediaVolume(context, mediaVolume, false);
					}
				}
			});
			if (listenerResult != TextToSpeech.SUCCESS) {
				Log.e(TAG, "failed to add utterance completed listener");
			}
		}
	}
}
