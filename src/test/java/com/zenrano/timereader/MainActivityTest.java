package com.zenrano.timereader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensWithVersionAdAndServiceStart() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		CheckBox chk = activity.findViewById(R.id.chkActivated);
		assertEquals("Read the time aloud (v1.0)", chk.getText().toString());
		LinearLayout holder = activity.findViewById(R.id.adHolderLayout);
		assertEquals(AdView.class, holder.getChildAt(0).getClass());
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals("com.zenrano.timereader.ScreenOnOffService", started.getAction());
		assertEquals("com.zenrano.timereader", started.getPackage());
	}
}
