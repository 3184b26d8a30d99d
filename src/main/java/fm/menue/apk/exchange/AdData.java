/*
 * Holds one decoded exchange ad, fixed by the package-private constructor and read through final
 * getters, with no setters.
 */
package fm.menue.apk.exchange;

/**
 * 广告信息实体，由{@link AdResponseDecoder}解码得到
 */
final class AdData {

  private int type;

  private int adId;

  private byte[] imageData;

  private String url;

  private String description;

  AdData(int type, int adId, byte[] imageData, String url, String description) {
    this.type = type;
    this.adId = adId;
    this.imageData = imageData;
    this.url = url;
    this.description = description;
  }

  public final int getType() {
    return type;
  }

  public final int getAdId() {
    return adId;
  }

  /**
   * The raw encoded image bytes as decoded, not a bitmap.
   */
  public final byte[] getImageData() {
    return imageData;
  }

  public final String getUrl() {
    return url;
  }

  public final String getDescription() {
    return description;
  }
}
