package com.zenrano.timereader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Turns screen and call broadcasts into commands for ScreenOnOffService, always delivered with
 * startService.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

	private static final String TAG = ScreenOnOffReceiver.class.getSimpleName();	
	/**
	 * Static so the call state survives across broadcasts, since a new receiver instance may
	 * handle each one.
	 */
	private static RecordingStatus status = RecordingStatus.NONE;
	private static String phoneNumber;
	/**
	 * Per instance, so it only carries the value set within the same onReceive call.
	 */
	private boolean screenOff;


	@Override
	public void onReceive(Context context, Intent intent) {

		Intent serviceIntent = new Intent(context, ScreenOnOffService.class);

		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
				|| intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			// 스크린 상태 확인을 위해서
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				screenOff = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				screenOff = false;
			}
			serviceIntent.putExtra("cmd", ScreenOnOffService.CMD_ONOFF);
			serviceIntent.putExtra("screen_state", !screenOff);
			context.startService(serviceIntent);
		} else if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// 전화를 발신한 경우 
			// 실행되는 순서 : 1. NEW_OUTGOING_CALL,  2. OFFHOOK , 3. IDLE
			Log.i(TAG,"Intent.ACTION_NEW_OUTGOING_CALL called");			
			phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			// The outgoing call and OFFHOOK may arrive in either order; the call start is sent
			// only when the second of the pair arrives.
			if (status == RecordingStatus.RecordingReady) {
				// 이미 OFFHOOK 에서 준비가 된 경우
				serviceIntent.putExtra("cmd", ScreenOnOffService.CMD_PHONE_CALL_START);
				context.startService(serviceIntent);
			} else {
				// OFFHOOK이 되지 않았다면, 녹음 준비 중임을 알린다. 
				status = RecordingStatus.OutGoingSignaled;
				Log.d(TAG, "CallBroadcastReceiver intent has EXTRA_PHONE_NUMBER: " + phoneNumber);
			}		
		} else if(intent.getStringExtra(TelephonyManager.EXTRA_STATE) .equals(
				TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			// 전화 통화가 시작된 경우
			Log.i(TAG,"TelephonyManager.EXTRA_STATE_OFFHOOK called");
			// OFFHOOK alone marks the state ready and waits for the call or ring event before
			// starting.
			if (status == RecordingStatus.IncomingSignaled || status == RecordingStatus.OutGoingSignaled) {
				// 앞에서 NEW_OUTGOING_CALL 이나 RING 이 먼저 온 경우
				serviceIntent.putExtra("cmd", ScreenOnOffService.CMD_PHONE_CALL_START);
				context.startService(serviceIntent);

			} else {
				// 앞의 2개 중에서 하나가 올 때를 기다려 본다. 
				status = RecordingStatus.RecordingReady;
			}
			
		} else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(
				TelephonyManager.EXTRA_STATE_IDLE)) {
			// 전화통화가 종료된 경우
			Log.i(TAG,"TelephonyManager.EXTRA_STATE_IDLE called");

			// Idle sends the end command and ends the call state, so the next call starts anew.
			status = RecordingStatus.NONE;
			serviceIntent.putExtra("cmd", ScreenOnOffService.CMD_PHONE_CALL_END);
			context.startService(serviceIntent);
			
		} else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals( TelephonyManager.EXTRA_STATE_RINGING)) {
			// 전화가 왔을 때 TelephonyManager.EXTRA_STATE_RINGING 
			Log.i(TAG,"TelephonyManager.EXTRA_STATE_RINGING called");			
			// The incoming number may be absent, in which case null is stored and logged.
			phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

			if (status == RecordingStatus.RecordingReady) {
				// 이미 OFFHOOK 에서 준비가 된 경우
				serviceIntent.putExtra("cmd", ScreenOnOffService.CMD_PHONE_CALL_START);
				context.startService(serviceIntent);
			
			} else {
				// OFFHOOK이 되지 않았다면, 녹음 준비 중임을 알린다. 
				status = RecordingStatus.IncomingSignaled;
			}
			
			Log.d(TAG, "CallBroadcastReceiver intent has EXTRA_INCOMING_NUMBER: " + phoneNumber);
		}
		

	}	
	
	private enum RecordingStatus {
		/**
		 * 녹음 중이 아님.
		 */
		NONE,

		/**
		 * 새로운 통화 시작. ACTION_NEW_OUTGOING_CALL 이 호출 됨.
		 */
		OutGoingSignaled,


		/**
		 * 외부에서 전화가 오고, 벨소리...
		 */
		IncomingSignaled,

		/**
		 * 전화 녹음이 시작됨
		 */
		Recording,

		/**
		 * 전화 녹음 준비 완료
		 */
		RecordingReady,
	}	
}
