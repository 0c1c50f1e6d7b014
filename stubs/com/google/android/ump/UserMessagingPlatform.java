// Stand-in for the User Messaging Platform: consent is NOT_REQUIRED, no form is available, and
// requestConsentInfoUpdate reports success; callbacks are posted to the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

	public interface OnConsentFormLoadSuccessListener {
		void onConsentFormLoadSuccess(ConsentForm form);
	}

	public interface OnConsentFormLoadFailureListener {
		void onConsentFormLoadFailure(FormError error);
	}

	private static final ConsentInformation INFO = new ConsentInformation() {
		@Override
		public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
				OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
			post(success::onConsentInfoUpdateSuccess);
		}

		@Override
		public boolean isConsentFormAvailable() {
			return false;
		}

		@Override
		public int getConsentStatus() {
			return ConsentStatus.NOT_REQUIRED;
		}

		// Does nothing and keeps the same answers, whereas the platform's reset clears the stored
		// consent information.
		@Override
		public void reset() {
		}
	};

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return INFO;
	}

	public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
			OnConsentFormLoadFailureListener failure) {
		post(() -> failure.onConsentFormLoadFailure(new FormError(1, "No available form.")));
	}
}
