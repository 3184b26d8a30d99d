// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk.display;

import com.qualara.sdk.NoAdReason;

public interface AdEventListener<T> {
    void onWillRequestAd(T view);

    void onAdReceived(T view);

    void onAdReady(T view);

    void onNoAdReceived(T view, NoAdReason reason);
}
