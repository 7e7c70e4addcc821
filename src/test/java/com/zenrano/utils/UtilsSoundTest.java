/*
 * Sets media and ringtone volume through UtilsSound and reads the result back through UtilsSound
 * and AudioManager on Robolectric's audio state. A media request above the stream maximum is
 * clamped, e.g. max+5 reads back as max. For the ringtone, a nonzero level gives normal mode with
 * the vibrate flag as asked, and zero gives vibrate or silent mode depending on that flag.
 */
package com.zenrano.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsSoundTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void mediaVolumeIsSetAndClampedToMax() {
		UtilsSound.ControlMediaVolume(app, 4, false);
		assertEquals(4, UtilsSound.getCurrentMediaVolume(app));

		// Asking for five steps above the maximum leaves the volume at the maximum.
		UtilsSound.ControlMediaVolume(app, UtilsSound.getMaxMediaVolume(app) + 5, false);
		assertEquals(UtilsSound.getMaxMediaVolume(app), UtilsSound.getCurrentMediaVolume(app));
	}

	@Test
	public void ringtoneVolumeSetsRingerModeAndVibrate() {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// The last argument is the vibrate flag; with level 3 the ringer stays in normal mode.
		UtilsSound.ControlRingtoneVolume(app, 3, false, true);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertTrue(UtilsSound.isVibrate(app));
		assertEquals(3, UtilsSound.getCurrentRingtoneVolume(app));

		UtilsSound.ControlRingtoneVolume(app, 3, false, false);
		assertFalse(UtilsSound.isVibrate(app));

		// At level 0 the vibrate flag chooses between vibrate mode and silent mode.
		UtilsSound.ControlRingtoneVolume(app, 0, false, true);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		UtilsSound.ControlRingtoneVolume(app, 0, false, false);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}
}
