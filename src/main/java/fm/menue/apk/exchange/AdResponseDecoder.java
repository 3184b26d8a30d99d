/*
 * Parses the server's binary reply into an AdData, or returns false when the reply is short, not
 * flagged, of an unknown type, or its lengths run past the end. Byte 2 must be 1; byte 19 gives
 * the type, bytes 20–23 the ad id and 24–27 the image length, all big-endian. Type 1 then has the
 * image, a two-byte URL length, the UTF-8 URL, a two-byte description length and the description;
 * type 2 has the image, then the description length and text.
 */
package fm.menue.apk.exchange;

import java.io.UnsupportedEncodingException;

/**
 * 广告信息解码类，将二进制流数据转为{@link AdData}类型的对象
 */
final class AdResponseDecoder {

  private AdData result;

  public final AdData getResult() {
    return result;
  }

  /**
   * 将指定的二进制数据流转换为相应的对象实体
   * 
   * @param response byte[] 解码前的广告信息
   * @return boolean 解码操作的结果，true为解码成功，否则为失败
   */
  final boolean decode(byte[] response) {
    // Cleared first so getResult never returns an ad from an earlier call after a failed decode.
    result = null;
    boolean isSuccess = false;
    if (response == null || response.length < 3) {
      return false;
    }
    boolean isUse = ((response[2] & 0x0FF) == 1);
    // Any value other than 1 in byte 2 ends decoding with false.
    if (!isUse) {
      isSuccess = false;
    } else {
      if (response.length < 28) {
        return false;
      }
      int adType = response[19] & 0x0FF;
      int adId = ((response[20] & 0x0FF) << 24) | ((response[21] & 0x0FF) << 16)
          | ((response[22] & 0x0FF) << 8) | (response[23] & 0x0FF);
      if (adType == 1) {
        int imageLen = ((response[24] & 0x0FF) << 24) | ((response[25] & 0x0FF) << 16)
            | ((response[26] & 0x0FF) << 8) | (response[27] & 0x0FF);
        // Example: a 40-byte reply with imageLen 4 puts the image at 28–31 and the URL length at
        // 32–33, so the URL starts at 34.
        if (imageLen < 0 || imageLen > response.length - 30) {
          return false;
        }
        byte[] imageData = new byte[imageLen];
        System.arraycopy(response, 28, imageData, 0, imageLen);
        int adUrlLen = ((response[28 + imageLen] & 0x0FF) << 8) | (response[29 + imageLen] & 0x0FF);
        if (adUrlLen > response.length - 32 - imageLen) {
          return false;
        }
        byte[] adUrlByte = new byte[adUrlLen];
        System.arraycopy(response, 30 + imageLen, adUrlByte, 0, adUrlLen);
        String adUrl = null;
        try {
          adUrl = new String(adUrlByte, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
          ex.printStackTrace();
        }
        int descLen =
            ((response[30 + imageLen + adUrlLen] & 0x0FF) << 8)
                | (response[31 + imageLen + adUrlLen] & 0x0FF);
        if (descLen > response.length - 32 - imageLen - adUrlLen) {
          return false;
        }
        byte[] descByte = new byte[descLen];
        System.arraycopy(response, 32 + imageLen + adUrlLen, descByte, 0, descLen);
        // Uses the platform default charset, unlike the URL above.
        String describe = new String(descByte);
        result = new AdData(adType, adId, imageData, adUrl, describe);
        isSuccess = true;
      } else if (adType == 2) {
        int imageLen = ((response[24] & 0x0FF) << 24) | ((response[25] & 0x0FF) << 16)
            | ((response[26] & 0x0FF) << 8) | (response[27] & 0x0FF);
        if (imageLen < 0 || imageLen > response.length - 30) {
          return false;
        }
        byte[] imageData = new byte[imageLen];
        System.arraycopy(response, 28, imageData, 0, imageLen);
        int descLen =
            ((response[28 + imageLen] & 0x0FF) << 8) | (response[29 + imageLen] & 0x0FF);
        if (descLen > response.length - 30 - imageLen) {
          return false;
        }
        byte[] descByte = new byte[descLen];
        System.arraycopy(response, 30 + imageLen, descByte, 0, descLen);
        String describe = new String(descByte);
        result = new AdData(adType, adId, imageData, null, describe);
        isSuccess = true;
      } else {
        isSuccess = false;
      }
    }
    return isSuccess;
  }
}
