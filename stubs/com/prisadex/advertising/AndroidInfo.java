// Stand-in for the rest of the Prisadex SDK (an ad service, not rebuilt): the members that ThriftSource and the AdMarvel Prisadex adapter call.
package com.prisadex.advertising;

import android.os.Build;

class AndroidInfo {
	static final String ANDROID_DEVICE = Build.MODEL;
	static final String ANDROID_VERSION = Build.VERSION.RELEASE;
}
