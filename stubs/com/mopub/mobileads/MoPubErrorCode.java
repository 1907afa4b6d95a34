/*
 * Stand-in for the MoPub ad service's error codes (the stand-in SDK loads no ad).
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL, UNSPECIFIED
}
