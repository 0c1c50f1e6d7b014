// Stand-in for the User Messaging Platform's ConsentInformation (see UserMessagingPlatform for the answers).
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {

	/**
	 * Declares only two statuses; the platform also has UNKNOWN and OBTAINED.
	 */
	@interface ConsentStatus {
		int NOT_REQUIRED = 1;
		int REQUIRED = 2;
	}

	interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError error);
	}

	void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure);

	boolean isConsentFormAvailable();

	int getConsentStatus();

	void reset();
}
