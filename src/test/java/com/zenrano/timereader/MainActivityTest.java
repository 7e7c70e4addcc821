/*
 * Drives MainActivity under Robolectric and checks that each control writes its value to
 * PrefsValues and that a newly opened activity shows the stored value again. Preferences written
 * in one test method persist across every reopen inside that method, so reopening with open() is
 * how the tests prove a value was stored rather than only shown. Some controls report their
 * changes through tasks posted to the UI thread, so those tests flush the looper before reading
 * PrefsValues. The last test follows the share button into the chooser intent it starts.
 */
package com.zenrano.timereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrano.utils.UtilsSound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Gives a fresh activity on each call; several tests call it again to check what a restart
	 * reads back from the stored preferences.
	 */
	private static MainActivity open() {
		// setup() takes the activity through create, start and resume, so listeners are attached
		// and the service start has been recorded.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs work the activity posted during startup, delayed tasks included, so the assertions
		// see the settled screen.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		return activity;
	}

	/**
	 * Works for the CheckBox and EditText ids as well, since both extend TextView.
	 */
	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithVersionAdAndServiceStart() {
		MainActivity activity = open();

		// The checkbox label carries the version text next to its caption.
		assertEquals("Read the time aloud (v1.0)", text(activity, R.id.chkActivated));
		LinearLayout holder = activity.findViewById(R.id.adHolderLayout);
		// The ad view is added as the first child of the holder layout.
		assertEquals(AdView.class, holder.getChildAt(0).getClass());
		// Robolectric records service starts without running them, so the recorded intent can be
		// read here.
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals("com.zenrano.timereader.ScreenOnOffService", started.getAction());
		assertEquals("com.zenrano.timereader", started.getPackage());
	}

	@Test
	public void activationIsStoredAndShownAgain() {
		((CheckBox) open().findViewById(R.id.chkActivated)).performClick();

		// A click toggles the box, so being false after one click shows it starts checked.
		assertFalse(new PrefsValues(app).isActivated());
		assertFalse(((CheckBox) open().findViewById(R.id.chkActivated)).isChecked());
	}

	@Test
	public void chosenIntervalIsStoredAndKeptAcrossReopen() {
		// With nothing stored, the interval spinner opens at position 1.
		assertEquals(1, ((Spinner) open().findViewById(R.id.spSpeed)).getSelectedItemPosition());

		((Spinner) open().findViewById(R.id.spSpeed)).setSelection(3);
		// The spinner reports its selection through a posted task, so the stored interval changes
		// only after this flush; position 3 stores 5000 ms.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		assertEquals(5000L, new PrefsValues(app).getInterval());

		assertEquals(3, ((Spinner) open().findViewById(R.id.spSpeed)).getSelectedItemPosition());
		assertEquals(5000L, new PrefsValues(app).getInterval());
	}

	@Test
	public void typeSetsTemplateAndAmPmFields() {
		MainActivity activity = open();
		// The AM/PM row stays hidden while the first time format is selected.
		assertEquals(View.GONE, activity.findViewById(R.id.apmlayout).getVisibility());

		// Choosing the second format stores radio index 1 and replaces the sample text with the
		// second template.
		activity.findViewById(R.id.rdoType2).performClick();
		assertEquals(1, new PrefsValues(app).getCheckedRadio());
		assertEquals(app.getString(R.string.msg_time_text2), text(activity, R.id.etSample));
		// Reopening shows that the stored radio index also controls whether the AM/PM row is shown
		// at startup.
		activity = open();
		assertTrue(((RadioButton) activity.findViewById(R.id.rdoType2)).isChecked());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.apmlayout).getVisibility());

		activity.findViewById(R.id.rdoType1).performClick();
		assertEquals(0, new PrefsValues(app).getCheckedRadio());
		assertEquals(app.getString(R.string.msg_time_text1), text(activity, R.id.etSample));
		assertEquals(View.GONE, activity.findViewById(R.id.apmlayout).getVisibility());
	}

	@Test
	public void volumeIsStoredAndShownAgainstStreamMax() {
		MainActivity activity = open();
		SeekBar sbMedia = activity.findViewById(R.id.sbMedia);
		// setProgress fires the change listener even though no user touched the bar, and that is
		// enough to store the volume.
		sbMedia.setProgress(4);

		assertEquals(4, new PrefsValues(app).getVolume());
		// The label reads current value, a slash, then the media stream maximum, e.g. "4/15" when
		// the maximum is 15.
		assertEquals("4/" + UtilsSound.getMaxMediaVolume(app), text(activity, R.id.tvMediaValue));
		assertEquals(4, ((SeekBar) open().findViewById(R.id.sbMedia)).getProgress());
	}

	@Test
	public void saveStoresTexts() {
		MainActivity activity = open();
		((EditText) activity.findViewById(R.id.etSample)).setText("Now #h #apm");
		((EditText) activity.findViewById(R.id.etAM)).setText("morning");
		((EditText) activity.findViewById(R.id.etPM)).setText("evening");
		// Only the save button writes the three texts; typing into the fields alone is not
		// asserted to store anything.
		activity.findViewById(R.id.btnSave).performClick();

		PrefsValues prefs = new PrefsValues(app);
		assertEquals("Now #h #apm", prefs.getTimeText());
		assertEquals("morning", prefs.getAMString());
		assertEquals("evening", prefs.getPMString());
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void defaultPutsIntervalTypeAndTextsBack() {
		MainActivity activity = open();
		((Spinner) activity.findViewById(R.id.spSpeed)).setSelection(3);
		activity.findViewById(R.id.rdoType2).performClick();
		((EditText) activity.findViewById(R.id.etAM)).setText("morning");

		// Resets interval, type and texts; the spinner's reset value arrives through a posted
		// task, hence the flush before reading.
		activity.findViewById(R.id.btnDefault).performClick();
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		PrefsValues prefs = new PrefsValues(app);
		// 1000 ms is the default interval stored after the reset.
		assertEquals(1000L, prefs.getInterval());
		assertEquals(0, prefs.getCheckedRadio());
		assertEquals(app.getString(R.string.msg_time_text1), text(activity, R.id.etSample));
		assertEquals("AM", text(activity, R.id.etAM));
		assertEquals("PM", text(activity, R.id.etPM));
	}

	@Test
	public void recommendSharesStoreLink() {
		MainActivity activity = open();
		// The share button id is spelled as declared in the layout.
		activity.findViewById(R.id.btnRecommand).performClick();

		// The share intent arrives wrapped in a chooser, so the inner ACTION_SEND intent is read
		// from EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Time Reader", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.zenrano.timereader"));
	}
}
