// Stand-in for the Adlantis SDK (an ad service, not rebuilt): the view JaAdlantisBridge makes. It
// reads its publisher id from the manifest's Adlantis_Publisher_ID meta-data and tells its caller
// nothing; its placeholder shows.
package jp.Adlantis.Android;

import android.content.Context;

import standin.NetworkView;

public class AdlantisView extends NetworkView {
	public AdlantisView(Context context) {
		super(context, "Adlantis", 0xFF4E342E);
		load(metaData(context, "Adlantis_Publisher_ID"));
	}
}
