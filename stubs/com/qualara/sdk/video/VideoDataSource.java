// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk.video;

public class VideoDataSource {
    /** Where the video ad came from. */
    public static class VideoAdInfo {
        public int sourceType;
    }
}
