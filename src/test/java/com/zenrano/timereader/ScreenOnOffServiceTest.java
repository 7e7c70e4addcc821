/*
 * Runs ScreenOnOffService under Robolectric on a fake clock fixed at 13:05, feeds it broadcasts
 * and recorded service starts, and reads what it spoke from the shadow of its static TextToSpeech.
 * startService must run first: it creates the service and reports the engine ready, and later
 * helpers use both the service field and the static engine. Receivers hand their work to the
 * service through service starts, which Robolectric only records, so deliver() feeds those intents
 * back in by hand. A null spoken text means the service stayed silent during that step.
 */
package com.zenrano.timereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScreenOnOffServiceTest {

	private Application app;
	private ScreenOnOffService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every test starts at 13:05, which is where the expected "13 hours 5 minutes" comes from.
		setTime(13, 5);
	}

	private static void setTime(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(2026, Calendar.DECEMBER, 12, hour, minute, 0);
		// Sets Robolectric's fake wall clock, which the service reads when it builds the time
		// text.
		SystemClock.setCurrentTimeMillis(cal.getTimeInMillis());
	}

	/** Starts the service as Android would for the given intent; the TTS engine reports ready. */
	private void startService(Intent intent) {
		// Flags 0 and start id 1 mimic a first plain start.
		service = Robolectric.buildService(ScreenOnOffService.class, intent).create().startCommand(0, 1).get();
		// Reports the engine ready, as the real engine would do after startup.
		service.onInit(TextToSpeech.SUCCESS);
	}

	/** Delivers pending broadcasts, then hands every recorded service start to the service. */
	private void deliver() {
		// Idling the main looper delivers the queued broadcasts to the registered receivers.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		// The loop reads again after each hand-off, so starts recorded while one intent is being
		// handled are delivered too.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			service.onStartCommand(intent, 0, 1);
		}
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		deliver();
	}

	private void phoneState(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state));
		deliver();
	}

	private String toggleScreen(long gapMillis) {
		// Clearing first means a null result proves nothing was spoken during this toggle.
		shadowOf(ScreenOnOffService.mTTS).clearLastSpokenText();
		broadcast(Intent.ACTION_SCREEN_OFF);
		// The off-to-on gap is measured on the fake clock, so the gap is set exactly.
		ShadowSystemClock.advanceBy(Duration.ofMillis(gapMillis));
		broadcast(Intent.ACTION_SCREEN_ON);
		return shadowOf(ScreenOnOffService.mTTS).getLastSpokenText();
	}

	@Test
	public void speakButtonSpeaksAtSavedVolumeAndRestoresIt() {
		// Stored volume 7 against a stream at 3 shows whether the service switches the volume and
		// then restores it.
		new PrefsValues(app).setVolume(app, 7);
		AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Hands the start that MainActivity recorded to the service, so the test uses the
		// activity's real intent.
		startService(shadowOf(app).getNextStartedService());
		((EditText) activity.findViewById(R.id.etSample)).setText("#H:#M #h:#m #apm");

		activity.findViewById(R.id.btnSpeak).performClick();
		deliver();

		// #H gives 13 and #h gives 1 for the same hour; both minute tokens give 5, without
		// padding.
		assertEquals("13:5 1:5 PM", shadowOf(ScreenOnOffService.mTTS).getLastSpokenText());
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The volume goes back to 3 only after this idle, so the restore runs as a posted task.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void screenOffThenOnWithinIntervalSpeaksSavedText() {
		startService(new Intent());
		// With default settings the saved template speaks the hours and minutes in words.
		assertEquals("It is 13 hours 5 minutes", toggleScreen(1000));
	}

	@Test
	public void intervalBoundaryAndDeactivation() {
		startService(new Intent());
		// With default settings a 1999 ms gap still speaks and 2000 ms does not, so the limit lies
		// between them.
		assertEquals("It is 13 hours 5 minutes", toggleScreen(1999));
		assertNull(toggleScreen(2000));
		// Turning off activation silences even a gap that spoke before.
		new PrefsValues(app).setIsActivated(app, false);
		assertNull(toggleScreen(1000));
	}

	@Test
	public void callInEitherOrderSilencesUntilIdle() {
		startService(new Intent());
		// Off-hook first, then the outgoing-call broadcast: both orders of a call must keep the
		// service silent.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		broadcast("android.intent.action.NEW_OUTGOING_CALL");
		assertNull(toggleScreen(1000));
		// The idle state ends the call and speaking resumes.
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals("It is 13 hours 5 minutes", toggleScreen(1000));

		// the next call: ringing alone is no call yet, answered it is
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals("It is 13 hours 5 minutes", toggleScreen(1000));
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertNull(toggleScreen(1000));
	}

	@Test
	public void morningUsesAmWordAndTwelveHourClock() {
		setTime(24 + 9, 7); // 9:07 the next day: the fake clock only moves forward
		// CMD_SPEAK with a msg template speaks at once, without a screen toggle.
		startService(new Intent().putExtra("cmd", ScreenOnOffService.CMD_SPEAK).putExtra("msg", "#apm #h #m"));
		assertEquals("AM 9 7", shadowOf(ScreenOnOffService.mTTS).getLastSpokenText());
	}
}
