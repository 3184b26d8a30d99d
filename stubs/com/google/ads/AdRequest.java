// Stand-in for the AdMob SDK (an ad service, not rebuilt): the members AdmobBridge calls.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST
	}
}
