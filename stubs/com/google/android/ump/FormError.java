// Stand-in for the User Messaging Platform's FormError: a code and a message.
package com.google.android.ump;

public class FormError {
	private final int errorCode;
	private final String message;

	FormError(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	@Override
	public String toString() {
		return "FormError(" + errorCode + ", " + message + ")";
	}
}
