/*
 * Holds one parsed ad response: the ad list, a cursor into it, and a total of the ad lengths that
 * addAd keeps up to date.
 */
package com.qualara.sdk;

import java.util.ArrayList;
import java.util.List;

public final class AdResponse {
    public final String requestId;
    public boolean directUrl;
    public int slotCount;
    public String url;

    public List<AdItem> ads = new ArrayList<AdItem>();
    private int totalDuration;
    public int index;

    public AdResponse(String requestId) {
        this.requestId = requestId;
    }

    public final void addAd(AdItem ad) {
        this.ads.add(ad);
        this.totalDuration += ad.length;
    }

    /**
     * Out-of-range indexes give null instead of throwing, and so does any index on an empty list.
     */
    public final AdItem getAd(int index) {
        if (index < 0 || index >= this.ads.size()) {
            return null;
        }
        return ads.get(index);
    }

    public final AdItem getCurrentAd() {
        return getAd(this.index);
    }

    /**
     * Moves the cursor only if another ad follows; on the last ad it stays put and returns false.
     */
    public final boolean advance() {
        boolean result = false;
        if (this.index + 1 < this.ads.size()) {
            this.index++;
            result = true;
        }
        return result;
    }

}
