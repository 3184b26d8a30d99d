// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk;

/** The plain bridge of older Rhythm ads. */
public class RhythmLegacyBridge extends RhythmBridge {
    @Override
    public String getReadyFunctionName() {
        return "RhythmLegacyReady";
    }
}
