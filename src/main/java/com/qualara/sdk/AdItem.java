/*
 * Base data for one ad: id string, media URL, key, length and an active flag.
 */
package com.qualara.sdk;

public abstract class AdItem {
    public final String idString;
    public final String mediaUrl;
    private final String key;
    public final int length;
    public boolean active;

    public AdItem(String idString, String mediaUrl, String key, int length) {
        this.idString = idString;
        this.mediaUrl = mediaUrl;
        this.key = key;
        this.length = length;
    }

    /**
     * Parses idString as an int and returns -1 when it is null or not a number, for example "12a".
     */
    public final int getId() {
        int r = -1;
        try {
            r = Integer.parseInt(this.idString);
        } catch (Throwable e) {
        }
        return r;
    }

}
