/*
 * Stand-in for the Wearable Data Layer's listener service: a plain service to which messages from
 * a paired wearable are handed through onMessageReceived; by default they are ignored.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(MessageEvent messageEvent) {
	}
}
