// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk;

/** The video player is not rebuilt: its delayed task, that DelayedInvoker calls, does nothing. */
public class VideoPlayer {
    void runDelayedTask() {
    }
}
