/*
 * Adds only a Context-taking constructor to its HttpAdLoader superclass.
 */
package com.qualara.sdk;

import android.content.Context;

public class AdTracker extends HttpAdLoader {

    public AdTracker(Context context) {
        super(context);
    }

}
