/*
 * Decodes one house ad response into an IconTextAd or a BannerAd. After the version, status and
 * 16-byte channel id, a type byte and a 4-byte ad id select the layout. Each following field is
 * length-prefixed, and fitsInData checks every length against the buffer before copying.
 * decodeData returns success and stores the result, which is then read through getMenueAd.
 */
package cn.brirovia.ad.decode;

import cn.brirovia.ad.content.BannerAd;
import cn.brirovia.ad.content.IconTextAd;
import cn.brirovia.ad.content.MenueAd;
import cn.brirovia.ad.util.MenueLog;

import java.io.UnsupportedEncodingException;

public class HouseAdDecode {
	/**
	 * This field is not cleared when a decode fails, so it may still hold the ad from an earlier
	 * successful call.
	 */
	private MenueAd menueAd;

	boolean success = false;

	public boolean decodeData(byte[] receiveRawData) {
		int offset = 0;
		String iconTextStr = null;

		MenueLog.i("Decoding House Ad");

		int version = (receiveRawData[offset] & 0xff) << 8 | receiveRawData[offset + 1] & 0xff;
		MenueLog.i("version:" + version);
		offset += 2;

		// A status byte other than 0x01 ends decoding at once with false.
		success = (receiveRawData[offset] & 0xff) == 0x01;
		MenueLog.i("success:" + success);
		if (!success) {
			return success;
		}

		// Skips the status byte and the 16-byte channel id, leaving offset at 19.
		offset += 1; // status
		offset += 16; // 去掉channelID 处理16Byte
		int adType = receiveRawData[offset] & 0xff;
		MenueLog.i("adType:" + adType);
		offset += 1; // add type
		// The ad id is read as four big-endian bytes. If the high bit is set it comes out
		// negative, and it is stored as is.
		int adID = (receiveRawData[offset] & 0xff) << 24 | (receiveRawData[offset + 1] & 0xff) << 16 | (receiveRawData[offset + 2] & 0xff) << 8 | receiveRawData[offset + 3] & 0xff;
		MenueLog.i("adID:" + adID);
		offset += 4; // add id

		if (adType == IconTextAd.ICONTEXT_AD_TYPE) {
			// icon
			int iconLength = (receiveRawData[offset] & 0xff) << 24 | (receiveRawData[offset + 1] & 0xff) << 16 | (receiveRawData[offset + 2] & 0xff) << 8 | receiveRawData[offset + 3] & 0xff;
			offset += 4; // icon length
			// This checks that the icon fits and that the two bytes of the next length prefix also
			// exist, so the read that follows stays inside the buffer.
			if (!fitsInData(receiveRawData, offset, iconLength) || !fitsInData(receiveRawData, offset + iconLength, 2)) {
				MenueLog.e("Invalid icon length:" + iconLength);
				success = false;
				return success;
			}
			byte[] iconByte = new byte[iconLength];
			System.arraycopy(receiveRawData, offset, iconByte, 0, iconLength);
			offset += iconLength;

			// 文字
			int textLen = (receiveRawData[offset] & 0xff) << 8 | receiveRawData[offset + 1] & 0xff;
			offset += 2;
			if (!fitsInData(receiveRawData, offset, textLen) || !fitsInData(receiveRawData, offset + textLen, 2)) {
				MenueLog.e("Invalid text length:" + textLen);
				success = false;
				return success;
			}
			byte[] textByte = new byte[textLen];
			System.arraycopy(receiveRawData, offset, textByte, 0, textLen);
			try {
				// Text is decoded as UTF-8, and if that throws, iconTextStr stays null.
				iconTextStr = new String(textByte, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			offset += textLen;

			// 推广地址
			int hrefLen = (receiveRawData[offset] & 0xff) << 8 | receiveRawData[offset + 1] & 0xff;
			offset += 2;
			if (!fitsInData(receiveRawData, offset, hrefLen) || !fitsInData(receiveRawData, offset + hrefLen, 2)) {
				MenueLog.e("Invalid href length:" + hrefLen);
				success = false;
				return success;
			}
			byte[] hrefByte = new byte[hrefLen];
			System.arraycopy(receiveRawData, offset, hrefByte, 0, hrefLen);
			// The href and package strings use the platform default charset, unlike the UTF-8
			// text.
			String hrefStr = new String(hrefByte);
			offset += hrefLen;

			// 应用包名
			int appPkgLen = (receiveRawData[offset] & 0xff) << 8 | receiveRawData[offset + 1] & 0xff;
			offset += 2;
			// Only the package bytes are checked here because the package is the last field of the
			// record.
			if (!fitsInData(receiveRawData, offset, appPkgLen)) {
				MenueLog.e("Invalid package length:" + appPkgLen);
				success = false;
				return success;
			}
			byte[] appPkgByte = new byte[appPkgLen];
			System.arraycopy(receiveRawData, offset, appPkgByte, 0, appPkgLen);
			String appPkg = new String(appPkgByte);
			offset += appPkgLen;

			menueAd = new IconTextAd(adID, iconByte, iconTextStr, hrefStr, appPkg);

		} else if (adType == BannerAd.BANNER_AD_TYPE) {
			// icon or GIF
			int bannerLength = (receiveRawData[offset] & 0xff) << 24 | (receiveRawData[offset + 1] & 0xff) << 16 | (receiveRawData[offset + 2] & 0xff) << 8 | receiveRawData[offset + 3] & 0xff;
			offset += 4; // banner length
			// The banner uses a 4-byte length prefix, while href and package names use 2-byte
			// ones.
			if (!fitsInData(receiveRawData, offset, bannerLength) || !fitsInData(receiveRawData, offset + bannerLength, 2)) {
				MenueLog.e("Invalid banner length:" + bannerLength);
				success = false;
				return success;
			}
			byte[] bannerByte = new byte[bannerLength];
			System.arraycopy(receiveRawData, offset, bannerByte, 0, bannerLength);
			offset += bannerLength;

			// 推广地址
			int hrefLen = (receiveRawData[offset] & 0xff) << 8 | receiveRawData[offset + 1] & 0xff;
			offset += 2;
			if (!fitsInData(receiveRawData, offset, hrefLen) || !fitsInData(receiveRawData, offset + hrefLen, 2)) {
				MenueLog.e("Invalid href length:" + hrefLen);
				success = false;
				return success;
			}
			byte[] hrefByte = new byte[hrefLen];
			System.arraycopy(receiveRawData, offset, hrefByte, 0, hrefLen);
			String hrefStr = new String(hrefByte);
			offset += hrefLen;

			// 应用包名
			int appPkgLen = (receiveRawData[offset] & 0xff) << 8 | receiveRawData[offset + 1] & 0xff;
			offset += 2;
			if (!fitsInData(receiveRawData, offset, appPkgLen)) {
				MenueLog.e("Invalid package length:" + appPkgLen);
				success = false;
				return success;
			}
			byte[] appPkgByte = new byte[appPkgLen];
			System.arraycopy(receiveRawData, offset, appPkgByte, 0, appPkgLen);
			String appPkg = new String(appPkgByte);
			offset += appPkgLen;

			menueAd = new BannerAd(adID, bannerByte, hrefStr, appPkg);

		} else {
			// An unknown type byte returns false and creates no new ad.
			MenueLog.e("Failed Ad Type:" + adType);
			success = false;
		}
		return success;
	}

	public MenueAd getMenueAd() {
		return menueAd;
	}

	/**
	 * Writing the check as length <= data.length - offset avoids overflowing offset + length. For
	 * example, with 30 bytes and offset 28, a length of 2 fits but 3 does not. A 4-byte length
	 * with its high bit set reads as negative and fails the length >= 0 test.
	 */
	private static boolean fitsInData(byte[] data, int offset, int length) {
		return length >= 0 && offset >= 0 && offset <= data.length && length <= data.length - offset;
	}
}
