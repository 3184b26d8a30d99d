// Stand-in for the i-mobile SDK (an ad service, not rebuilt): the members JaIMobileBridge calls.
package jp.co.imobile.android;

public class AdRequestResult {
}
