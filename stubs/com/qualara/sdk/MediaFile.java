// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk;

/** Only a type that VideoAd holds. */
public class MediaFile {
}
