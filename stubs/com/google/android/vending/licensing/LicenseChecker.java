// Stand-in for the app store's licence service: no licence server can be reached here, so every
// check is refused.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		// This answers at once on the calling thread, where the real checker calls back later,
		// after asking the licence service.
		callback.dontAllow(Policy.NOT_LICENSED);
	}
}
