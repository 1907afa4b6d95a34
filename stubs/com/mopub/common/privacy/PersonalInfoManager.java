/*
 * Stand-in for the MoPub ad service's consent manager (the stand-in SDK loads no ad). It does not
 * know whether GDPR applies, so gdprApplies answers null.
 */
package com.mopub.common.privacy;

public class PersonalInfoManager {
	public Boolean gdprApplies() {
		return null;
	}

	public void revokeConsent() {
	}
}
