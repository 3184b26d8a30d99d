// Stand-in for the AdMob SDK (an ad service, not rebuilt): the members AdmobBridge calls.
package com.google.ads;

public interface Ad {
}
