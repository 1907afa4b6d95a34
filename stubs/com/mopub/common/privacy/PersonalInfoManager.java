/*
 * Stand-in for the MoPub ad service's consent manager (the stand-in SDK loads no ad). It does not
 * know whether GDPR applies, so gdprApplies answers null; it keeps the consent last granted or
 * revoked.
 */
package com.mopub.common.privacy;

public class PersonalInfoManager {
	private boolean consentGranted;

	public Boolean gdprApplies() {
		return null;
	}

	public void grantConsent() {
		consentGranted = true;
	}

	public void revokeConsent() {
		consentGranted = false;
	}
}
