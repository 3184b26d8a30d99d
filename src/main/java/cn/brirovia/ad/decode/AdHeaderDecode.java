/*
 * Parses a config header into SDKBean entries and a flush time. decodeData reads big-endian fields
 * in the fixed order shown in the protocol comment, fills the caller-owned sdkList, and skips
 * codes that are out of range or listed in invalidSDK. flushTime keeps its default of 10 until a
 * successful decode.
 */
package cn.brirovia.ad.decode;

import android.util.Log;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;
import cn.brirovia.ad.util.MenueLog;

import java.util.ArrayList;

public class AdHeaderDecode {

	public final static String TAG = "MenueAd";
	private boolean success = false;
	/*
	 * header protocol <2 version><1 status, 0x01 success>
	 * <16 channelID><2 flush time><1 count>{<1 sdk code><1 sdk
	 * rate><1 simultaneous><1 failover>}
	 */
	private int flushTime = 10;

	private ArrayList<SDKBean> sdkList;
	private ArrayList<Integer> invalidSDK;

	/**
	 * Both lists belong to the caller: sdkList is cleared and refilled in place, and invalidSDK is
	 * only read.
	 */
	public AdHeaderDecode(ArrayList<SDKBean> sdkList, ArrayList<Integer> invalidSDK) {
		this.sdkList = sdkList;
		this.invalidSDK = invalidSDK;
	}

	public boolean decodeData(byte[] receiveRawData) {

		int offset = 0;
		// Two bytes form a big-endian value. For example, 0x00 0x3C gives 60.
		int version = (receiveRawData[offset] & 0xff) << 8 | receiveRawData[offset + 1] & 0xff;
		MenueLog.i("version:" + version);
		offset += 2;

		// Only a status byte of exactly 0x01 counts as success; on failure sdkList and flushTime
		// are left unchanged.
		success = (receiveRawData[offset] & 0xff) == 0x01;
		MenueLog.i("success:" + success);
		if (success) {

			sdkList.clear();

			offset += 1;// 去掉status
			offset += 16;// 去掉channelID 处理16Byte

			flushTime = (receiveRawData[offset] & 0xff) << 8 | receiveRawData[offset + 1] & 0xff;
			MenueLog.i("flushTime:" + flushTime);
			offset += 2;// 去掉flush

			// 此处显示的是广告列表数量
			int count = (receiveRawData[offset] & 0xff);
			MenueLog.i("count:" + count);
			offset += 1;
			for (int i = 0; i < count; i++) {
				int sdkCode = (receiveRawData[offset] & 0xff);
				MenueLog.i("sdkCode:" + sdkCode);
				offset += 1;

				int sdkRate = (receiveRawData[offset] & 0xff);
				MenueLog.i("sdkRate:" + sdkRate);
				offset += 1;

				// House and APK exchange entries are always forced to run without parallel
				// requests.
				boolean simultaneous = (receiveRawData[offset] & 0xff) == 0x01;
				if (sdkCode == SDKList.HOUSE_AD || sdkCode == SDKList.APK_EXCHANGE) {
					simultaneous = false;
				}
				MenueLog.i("simultaneous:" + simultaneous);
				offset += 1;

				int failover = (receiveRawData[offset] & 0xff);
				MenueLog.i("failover:" + failover);
				offset += 1;
				// All four bytes of the entry are consumed before this check, so skipping an entry
				// keeps the offset aligned for the next one.
				if (sdkCode < SDKList.MIN_SDK_CODE || sdkCode > SDKList.MAX_SDK_CODE || invalidSDK.contains(sdkCode)) {
					Log.e(TAG, "MenueAD SDK invalid sdkCode " + sdkCode);
					continue;
				}
				SDKBean sdkBean = new SDKBean(sdkCode, sdkRate, simultaneous, failover);
				sdkList.add(sdkBean);
			}
			MenueLog.i("--------Decode Header End-----------");
		} else {
			return success;
		}

		return success;
	}

	public int getFlushTime() {
		return flushTime;
	}
}
