/*
 * Stand-in for the MoPub ad service's init callback (the stand-in SDK loads no ad).
 */
package com.mopub.common;

public interface SdkInitializationListener {
	void onInitializationFinished();
}
