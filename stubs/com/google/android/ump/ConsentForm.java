// Stand-in for the User Messaging Platform's ConsentForm (never loaded here: no form is available).
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

	interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError error);
	}

	void show(Activity activity, OnConsentFormDismissedListener listener);
}
