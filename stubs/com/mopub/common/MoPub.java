/*
 * Stand-in for the MoPub ad service SDK, which loads no ad: initializing only marks the SDK ready
 * and tells the listener, posted on the main looper.
 */
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
	private static boolean initialized;
	private static final PersonalInfoManager manager = new PersonalInfoManager();

	public static boolean isSdkInitialized() {
		return initialized;
	}

	public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				initialized = true;
				if (listener != null) listener.onInitializationFinished();
			}
		});
	}

	public static PersonalInfoManager getPersonalInformationManager() {
		return manager;
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}
}
