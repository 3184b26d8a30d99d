// Stand-in for the AdMarvel SDK (an ad service, not rebuilt): the members its callers use.
package com.admarvel.android.ads;

public class Utils {
	public enum ErrorReason {
		NO_AD_FOUND(205), SDK_MISSING_PUBLISHER_ID(306);

		final int code;

		ErrorReason(int code) {
			this.code = code;
		}
	}

	/** The reason for an AdMarvel error code, null for a code it does not know. */
	public static ErrorReason getErrorReason(int code) {
		for (ErrorReason reason : ErrorReason.values()) {
			if (reason.code == code) {
				return reason;
			}
		}
		return null;
	}
}
