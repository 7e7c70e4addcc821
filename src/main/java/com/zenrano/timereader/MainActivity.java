/*
 * Settings screen for a spoken-time feature. In onCreate, each control loads its value from a
 * PrefsValues instance and writes changes straight back through that instance's setters. The
 * spoken text and the AM/PM labels are the exception: they are stored only when Save is pressed.
 * Listeners are attached after the initial values are set, so loading the screen writes nothing
 * back, apart from the spinner case noted below. The Speak button and the end of onCreate both
 * start ScreenOnOffService, the first with a speak command and the current text, and an ad banner
 * follows the activity's resume, pause and destroy calls.
 */
package com.zenrano.timereader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenrano.utils.UtilsSound;

public class MainActivity extends Activity {

	private static final String TAG = MainActivity.class.getSimpleName();

	private CheckBox chkActivated;

	private Spinner spinner;

	private EditText etSample;
	private EditText etAM;
	private EditText etPM;

	private RadioGroup rgType;
	private RadioButton rdoType1;
	private RadioButton rdoType2;
	
	private Button btnSave;
	private Button btnDefault;
	private Button btnSpeak;
	private Button btnRecommand;
	private LinearLayout apmlayout;
	
	private TextView tvMedia;
	private TextView tvMediaValue;
	private SeekBar sbMedia;
	
	private PrefsValues prefValues;
	
	private AdView adView;
	private LinearLayout adHolderlayout;
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Ad 설정
		// 배너  만들기
		adView = new AdView(this);
		// The banner is built in code and added to the holder layout, and SMART_BANNER lets its
		// height and width follow the screen.
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AppConfig.AdMobId);
		
		// 레이이웃에 Ad 뷰 등록하기
		adHolderlayout = (LinearLayout) findViewById(R.id.adHolderLayout);
		adHolderlayout.addView(adView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// 광고 요청하기
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
			    
		// Created after setContentView and before any control reads from it; its constructor
		// already loads every stored value.
		prefValues = new PrefsValues(this);
		
		chkActivated = (CheckBox) findViewById(R.id.chkActivated);
		spinner = (Spinner) findViewById(R.id.spSpeed);
		etSample = (EditText) findViewById(R.id.etSample);
		
		etAM = (EditText) findViewById(R.id.etAM);
		etPM = (EditText) findViewById(R.id.etPM);

		rgType = (RadioGroup) findViewById(R.id.rgType);
		rdoType1 = (RadioButton) findViewById(R.id.rdoType1);
		rdoType2 = (RadioButton) findViewById(R.id.rdoType2);

		btnSave = (Button) findViewById(R.id.btnSave);
		btnDefault = (Button) findViewById(R.id.btnDefault);
		btnSpeak = (Button) findViewById(R.id.btnSpeak);
		btnRecommand = (Button)findViewById(R.id.btnRecommand);

		apmlayout = (LinearLayout) findViewById(R.id.apmlayout);

		tvMedia = (TextView) findViewById(R.id.tvMedia);
		tvMediaValue = (TextView) findViewById(R.id.tvMediaValue);
		sbMedia = (SeekBar) findViewById(R.id.sbMedia);
		
		// The maximum comes from the device's media volume range, so the stored volume is shown on
		// that scale. Progress is set before the listener is attached, so this initial value is
		// not written back.
		sbMedia.setMax(UtilsSound.getMaxMediaVolume(this));
		sbMedia.setProgress(prefValues.getVolume());

		// 음량 값을 표시하고 저장한다.
		sbMedia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Fires on every step of a drag, so each intermediate value is committed to
			// preferences immediately.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tvMediaValue.setText(String.valueOf(progress) + "/"
						+ String.valueOf(sbMedia.getMax()));
				prefValues.setVolume(MainActivity.this, progress);
			}
		});
		// Set by hand because the listener above was not yet attached when setProgress ran; e.g.
		// progress 10 with a maximum of 15 shows "10/15".
		tvMediaValue.setText(String.valueOf(sbMedia.getProgress()) + "/"
				+ String.valueOf(sbMedia.getMax()));

		// The label is a format string filled with the app's version name, or with "Unknown" when
		// the lookup fails.
		chkActivated.setText(String.format(getString(R.string.msg_activate),
				VersionName(this)));

		final Boolean bIsActivated = prefValues.isActivated();
		chkActivated.setChecked(bIsActivated);
		chkActivated.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {				
				prefValues.setIsActivated(MainActivity.this, isChecked);
			}
		});

		// 스피너 설정
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.speed_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Shows the saved interval; onItemSelected, fired once the layout runs, stores that same
		// interval again.
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items are seconds as text; e.g. "1.5" becomes 1500 and is compared with the stored
			// interval in milliseconds. The loop has no break, so if several items match, the last
			// one wins.
			if ((long) (Double.parseDouble(adapter.getItem(i).toString()) * 1000d) == prefValues.getInterval()) {
				spinner.setSelection(i);
			}
		}
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// If the item does not parse, the 1.5 fallback stays, so 1500 ms is stored.
				Object item = parent.getItemAtPosition(pos);
				double dSpeed = 1.5;
				try {
					dSpeed = Double.parseDouble(item.toString());
				} catch (Exception e) {
				}
				int nSpeed = (int) (dSpeed * 1000d);
				prefValues.setInterval(MainActivity.this, nSpeed);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});
		
		

		// 0 selects the first type, which hides the AM/PM fields; any other value selects the
		// second type. The button is checked before the group listener is attached, so the sample
		// text is not replaced here.
		final int  nRadioChecked = prefValues.getCheckedRadio();
		if(nRadioChecked==0){
			rdoType1.setChecked(true);
			apmlayout.setVisibility(View.GONE);
		}else{
			rdoType2.setChecked(true);
			apmlayout.setVisibility(View.VISIBLE);
		}
		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching type replaces the sample text with that type's template, discarding
				// unsaved edits, and stores the choice at once.
				if (group.getCheckedRadioButtonId() == R.id.rdoType1) {
					etSample.setText(R.string.msg_time_text1);
					apmlayout.setVisibility(View.GONE);
					prefValues.setRadioChecked(MainActivity.this, 0);
				} else {
					etSample.setText(R.string.msg_time_text2);
					apmlayout.setVisibility(View.VISIBLE);					
					prefValues.setRadioChecked(MainActivity.this, 1);
				}
			}
		});
		
		
		// Loads the saved spoken text and AM/PM labels; these three fields are written back only
		// by Save.
		etSample.setText(prefValues.getTimeText());
		etAM.setText(prefValues.getAMString());
		etPM.setText(prefValues.getPMString());

		
		

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Only these three text values are stored here; the other controls have already
				// saved themselves when they changed.
				String strSpeakText = etSample.getText().toString();

				prefValues.setTimeText(MainActivity.this, strSpeakText);
				prefValues.setAMText(MainActivity.this, etAM.getText().toString());
				prefValues.setPMText(MainActivity.this, etPM.getText().toString());
				
				
				Toast.makeText(MainActivity.this, R.string.msg_saved, Toast.LENGTH_LONG).show();
			}
		});		
		
		btnDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1. Speed Spinner
				// 2. Type EditText
				// 3. AM,PM EditText
				spinner.setSelection(0);
				// The spinner and the radio group store their values through their listeners, but
				// these text defaults stay unsaved until Save is pressed. If the first type is
				// already checked, performClick leaves the group unchanged and its listener does
				// not fire, so the text set here remains.
				etSample.setText(R.string.msg_time_text1);
				etAM.setText(R.string.msg_am);
				etPM.setText(R.string.msg_pm);
				rdoType1.performClick();
			}
		});
		
		
		btnSpeak.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the field's current text whether or not it has been saved, so it can be
				// heard before saving.
				String strTimeText = etSample.getText().toString();
				Intent serviceIntent = new Intent(MainActivity.this, ScreenOnOffService.class);
				serviceIntent.putExtra("cmd", ScreenOnOffService.CMD_SPEAK);
				serviceIntent.putExtra("msg", strTimeText);
				startService(serviceIntent);				

			}
		});
		
		btnRecommand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendRecommand();
			}
		});

		// Start by action name, matched by the service's intent filter; the app's own package
		// makes the intent explicit, as Android 5.0 and later require for services.
		Intent startIntent = new Intent();
		startIntent.setAction("com.zenrano.timereader.ScreenOnOffService");
		startIntent.setPackage(getPackageName());
		startService(startIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	protected void onPause() {
		// The banner is paused before the activity pauses, mirroring onResume, where it resumes
		// after the activity.
		adView.pause();
		super.onPause();

	}

	// Analytics : 앱이 시작될 때 Activity Start 가 들어가도록...
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	// Analytics : 앱이 종료될 때 Activity Stop 이 들어가도록...
	public void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	protected void onDestroy() {
		// Releases the banner before the activity is torn down; adView is not touched after this.
		adView.destroy();
		super.onDestroy();
	}

	
	/**
	 * Reads versionName for this package from the package manager and falls back to "Unknown" when
	 * the lookup throws.
	 */
	static String VersionName(Context context) {
		String versionName = "Unknown";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
	
	/**
	 * Shares a plain-text store link built from the package name through the system chooser, with
	 * the app name as the subject.
	 */
	private void sendRecommand() {

		final String strPackName = getPackageName();

		final String strRecommand = "https://play.google.com/store/apps/details?id="
				+ strPackName;
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		sendIntent.putExtra(Intent.EXTRA_TEXT, strRecommand);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent,
				getString(R.string.msg_recommand)));
	}	
}
