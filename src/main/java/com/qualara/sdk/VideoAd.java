/*
 * Video ad item that adds to the base ad fields a duration, a skippable flag, a url, media files,
 * an end card and a list of tracking requests; index starts at -1.
 */
package com.qualara.sdk;

import java.util.ArrayList;
import java.util.List;

public final class VideoAd extends AdItem {

    public double duration;
    public boolean skippable;
    public String url;
    public List<MediaFile> mediaFiles;
    public EndCard endCard;

    public final List<HttpAdLoader.HttpRequest> trackingEvents = new ArrayList<HttpAdLoader.HttpRequest>();
    public int index = -1;

    public VideoAd(String idString, String mediaUrl, String key, int length) {
        super(idString, mediaUrl, key, length);
    }

}
