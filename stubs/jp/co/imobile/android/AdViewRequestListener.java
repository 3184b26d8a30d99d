// Stand-in for the i-mobile SDK (an ad service, not rebuilt): the members JaIMobileBridge calls.
package jp.co.imobile.android;

public interface AdViewRequestListener {
	void onCompleted(AdRequestResult result, AdView adView);

	void onFailed(AdRequestResult result, AdView adView);
}
