/*
 * Reports an ad view to the tracker's server. run builds an adServed GET URL from the request id,
 * ad id, completion fraction and the ad info's source type, then sends it through the tracker. Any
 * error is logged, and the response is handed to closeResponse in every case.
 */
package com.qualara.sdk;

import com.qualara.sdk.video.VideoDataSource;

import java.util.Locale;

import org.apache.http.HttpResponse;

final class AckRunnable implements Runnable {
    final AdTracker tracker;
    final String requestId;
    final String adId;
    final double completed;
    final VideoDataSource.VideoAdInfo adInfo;

    AckRunnable(AdTracker tracker, String requestId, String adId, double completed, VideoDataSource.VideoAdInfo adInfo) {
        this.tracker = tracker;
        this.requestId = requestId;
        this.adId = adId;
        this.completed = completed;
        this.adInfo = adInfo;
    }

    @Override
    public final void run() {

        HttpResponse response = null;
        try {

            // Locale.US keeps the decimal separator a dot, so completed 0.5 is written as
            // completed=0.50; the v parameter is fixed at 3.
            final String msg = String.format(Locale.US, "%s/adServed?requestId=%s&id=%s&%s=%d&completed=%.2f&sourceType=%d",
                    tracker.getServerUrl(), this.requestId, this.adId, "v", 3, this.completed, this.adInfo.sourceType);

            HttpAdLoader.HttpRequest request = HttpAdLoader.HttpRequest.fromUrl(msg);
            response = tracker.execute(request, null);

        } catch (Throwable e) {
            Logger.error(e, "Error during ack");
        } finally {
            AdTracker.closeResponse(response);
        }

    }

}
