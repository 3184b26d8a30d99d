/*
 * A RelativeLayout that fetches a house ad over HTTP and shows it as either an icon-and-text row
 * or a banner image. The request is sent the first time the window becomes visible, and again on
 * later visibility changes until an ad has been shown. The request runs on a new Thread and
 * reports back to httpListener, which decodes the body with HouseAdDecode. setAdData then posts
 * the ad to handler, where the view is built, swapped in and reported to the MenueADListener. A
 * click on the layout opens the ad's href, records a CVRAction with AdManager and posts a click
 * record on another thread.
 */
package cn.brirovia.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brirovia.ad.content.BannerAd;
import cn.brirovia.ad.content.CVRAction;
import cn.brirovia.ad.content.IconTextAd;
import cn.brirovia.ad.content.MenueAd;
import cn.brirovia.ad.decode.HouseAdDecode;
import cn.brirovia.ad.http.HttpHandler;
import cn.brirovia.ad.http.HttpListener;
import cn.brirovia.ad.manager.AdManager;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

class MenueAdView extends RelativeLayout implements View.OnClickListener {
	public static final int CLICK_ACTION_TYPE = 2;
	/**
	 * The Message.what code setAdData uses to pass a decoded ad to handler.
	 */
	private static final byte UPDATE_AD = 1;
	/**
	 * Parsed from the HOUSE_AD_APP_ID publisher setting; stays 0 when that setting is missing, and
	 * is sent in both the ad request and the click record.
	 */
	private int appID;
	private final String TAG = "MenueAd";
	private String language;
	/**
	 * Display density factor, used to turn dp sizes into pixels and to rescale bitmap densities.
	 */
	private float scale = 1.0f;
	private MenueAd currentAd;
	private Object adListenerLock = new Object();
	private MenueADListener adListener;
	/**
	 * True once an ad view has been displayed; until then every change to VISIBLE starts a new
	 * request.
	 */
	private boolean initAd = false;
	
	MenueAdView(Context context) {
		super(context);
		initView();

	}
	
	MenueAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();

	}
	private void initView(){
		// Read before any view is built, because createIconTextAd and createBannerAd depend on it.
		scale = getContext().getResources().getDisplayMetrics().density;
		setBackgroundColor(0xbf22202f);
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(paramsMenueAdView);
		language = this.getContext().getResources().getConfiguration().locale
				.getLanguage();

		// Falls back to "en" so the request always carries a language value.
		if (language == null || language.length() == 0) {
			language = "en";
		}
		String appIDStr = AdManager.getpublisherId("HOUSE_AD_APP_ID",getContext());
		// A non-numeric setting makes parseInt throw NumberFormatException out of the constructor.
		if(appIDStr != null && !appIDStr.equals("")){
			appID = Integer.parseInt(appIDStr);
		}
		if (appID <= 0) {
			Log.e(TAG, "Get MENUE_APPID failed");
		}
		}
	/**
	 * Created at field initialisation, so it runs on the looper of the thread that constructs the
	 * view. Ad types other than icon-text and banner are ignored. Any exception while building the
	 * view is logged and reported as a failure with that exception.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == UPDATE_AD) {
				MenueAd ad = (MenueAd) msg.obj;
				int adType = ad.getAdType();
				if(adType == IconTextAd.ICONTEXT_AD_TYPE){
				try {
					View adView = createIconTextAd((IconTextAd) ad);
					if (adView != null) {
						displayView(adView);
						initAd = true;
					}
					// Stored even when no view was built, so a click still uses this ad's href and
					// id.
					currentAd = ad;
					synchronized (adListenerLock) {
						if (adListener != null) {
							adListener.onReceiveAd();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					if (adListener != null) {
						adListener.onFailedToReceiveAd(e);
					}
				}} else if(adType == BannerAd.BANNER_AD_TYPE){
					try {
						View adView = createBannerAd((BannerAd) ad);
						if (adView != null) {
							displayView(adView);
							initAd = true;
						}
						currentAd = ad;
						synchronized (adListenerLock) {
							if (adListener != null) {
								adListener.onReceiveAd();
							}
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						if (adListener != null) {
							adListener.onFailedToReceiveAd(e);
						}
					}

				}
				
			}
		}
	};
	
	private HttpListener httpListener = new HttpListener(){

		@Override
		public void finishHttpConnection(byte[] result) {
			// A null or empty body is treated as a connection error.
			if (result == null || result.length == 0) {
				errorHttpConnection(new Exception("Get Ad data is Failed"));
			} else {
				boolean success = false;
				HouseAdDecode adDecode = new HouseAdDecode();
				try {
					// An exception from decoding is only logged; success stays false and the
					// failure is reported below as a decode failure.
					success = adDecode.decodeData(result);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				if (!success) {
					synchronized (adListenerLock) {
						if (adListener != null) {
							adListener.onFailedToReceiveAd(new Exception("Decode ad data failed"));
						}
					}
				} else {
					MenueAd menueAd = adDecode.getMenueAd();
					if (menueAd != null) {
						// Hands the ad to handler rather than building views here.
						setAdData(menueAd);
					} else {
						if (adListener != null) {
							adListener.onFailedToReceiveAd(new Exception("MenueAd is null."));
						}
					}
				}
			}
		
		}

		@Override
		public void startHttpConnection() {
			// A JSONException is only printed, so the request is still sent with whatever fields
			// were added.
			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("language", language);
				jsonParam.put("version", "2");
				jsonParam.put("appId", String.valueOf(appID));
			}catch(JSONException e){
				e.printStackTrace();
			}
			String url = "http://ads.adserver.example/bbmf/application_testHouseAd.action";
			// This listener receives the result; the request itself runs on a new thread.
			HttpHandler httpHandler = new HttpHandler(url,jsonParam.toString(),this);
			new Thread(httpHandler).start();
		
		}

				@Override
				public void errorHttpConnection(Exception e) {
					synchronized (adListenerLock) {
						if (adListener != null) {
							adListener.onFailedToReceiveAd(e);
						}
					}
				}
	};
	

	private View createIconTextAd(IconTextAd iconTextAd) {
		// Local ids used for RelativeLayout rules; only downloadID is referenced, by the LEFT_OF
		// rule below.
		int iconID = 17;
		int downloadID = 18;
		int adTextID = 19;
		// 50 dp in pixels, rounded: at scale 2.0, 50 * 2.0 + 0.5 = 100.5, which truncates to 100.
		int h = (int) (50 * scale + 0.5f);
		RelativeLayout adView = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, h);
		adView.setLayoutParams(adViewLayoutParams);
		LinearLayout iconAndTextLayout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams iconAndTextLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		iconAndTextLayout.setLayoutParams(iconAndTextLayoutParams);
		RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		ImageView icon = new ImageView(getContext());
		icon.setId(iconID);
		icon.setPadding(8, 2, 3, 2);
		icon.setLayoutParams(iconLayoutParams);
		Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconTextAd
				.getIconData(), 0, iconTextAd.getIconData().length);
		// Divides the decoded density by scale and truncates; for example 320 / 2.0 gives 160.
		int reDensity = (int) (iconBitmap.getDensity() / scale);
		iconBitmap.setDensity(reDensity);
		icon.setImageBitmap(iconBitmap);
		iconAndTextLayout.addView(icon);
		RelativeLayout.LayoutParams wordLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		TextView word = new TextView(getContext());
		word.setId(adTextID);
		word.setTextColor(ColorStateList.valueOf(Color.WHITE));
		word.setEllipsize(TextUtils.TruncateAt.END);
		word.setMaxLines(3);
		word.setTextSize(14);
		word.setPadding(3, 2, 3, 2);
		word.setGravity(Gravity.CENTER);
		word.setLayoutParams(wordLayoutParams);
		word.setText(iconTextAd.getText());
		iconAndTextLayout.addView(word);
		ImageView downloadIcon = new ImageView(getContext());
		downloadIcon.setId(downloadID);
		// Loaded through getImageFromAssetFile, which returns null when the resource cannot be
		// read.
		Bitmap downloadpng = getImageFromAssetFile("menue_ad_download.png");
		int reDownDensity = (int) (downloadpng.getDensity() / scale);
		downloadpng.setDensity(reDownDensity);
		downloadIcon.setImageBitmap(downloadpng);
		RelativeLayout.LayoutParams lpDownloadIcon = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpDownloadIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// -1 is RelativeLayout.TRUE, so the download icon is centred vertically and pinned to the
		// right edge.
		lpDownloadIcon.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		downloadIcon.setPadding(8, 2, 5, 0);
		RelativeLayout.LayoutParams lpIconAndTextLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpIconAndTextLayout.addRule(ALIGN_PARENT_LEFT);
		// Keeps the icon-and-text block to the left of the download icon, so long text is cut off
		// before reaching it.
		lpIconAndTextLayout.addRule(LEFT_OF, downloadID);
		lpIconAndTextLayout.addRule(CENTER_VERTICAL, -1);
		adView.addView(iconAndTextLayout, lpIconAndTextLayout);
		adView.addView(downloadIcon, lpDownloadIcon);
		return adView;
	}

	/**
	 * Same density rescaling as the icon-text ad, but with a single full-width wrapper holding the
	 * image.
	 */
	private View createBannerAd(BannerAd bannerAd) {
		RelativeLayout adView = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(adViewLayoutParams);
		ImageView banner = new ImageView(getContext());
		Bitmap iconBitmap = BitmapFactory.decodeByteArray(bannerAd
				.getBannerData(), 0, bannerAd.getBannerData().length);
		int reDensity = (int) (iconBitmap.getDensity() / scale);
		iconBitmap.setDensity(reDensity);
		banner.setImageBitmap(iconBitmap);
		adView.addView(banner);
		return adView;
	}

	/**
	 * Looks the name up through Class.getResourceAsStream, so the path is relative to this class's
	 * package. Any exception, including a missing resource, is printed and null is returned.
	 */
	private Bitmap getImageFromAssetFile(String fileName) {
		Bitmap image = null;
		InputStream is;
		try {
			is = this.getClass().getResourceAsStream(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;

	}

	/**
	 * Clears the previous ad first, so only one ad view is ever a child.
	 */
	private void displayView(View view) {
		removeAllViews();
		addView(view);
	}
	/**
	 * Safe to call from any thread, since it only posts an UPDATE_AD message to handler.
	 */
	public void setAdData(MenueAd ad) {
		Message msg = new Message();
		msg.what = UPDATE_AD;
		msg.obj = ad;
		handler.sendMessage(msg);
	}
	public void setAdListener(MenueADListener adListener) {
		synchronized (adListenerLock) {
			this.adListener = adListener;
		}
	}
	@Override
	public void onClick(View v) {
		// Only clicks on this layout itself, with a current ad that has an href, are handled.
		if (v == this && currentAd != null && currentAd.getHref() != null) {
			try {
				Uri uri = Uri.parse(currentAd.getHref());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, e.toString());
			}
			// Recorded even if no activity could open the link.
			CVRAction cVRAction = new CVRAction(appID, currentAd.getAdId(), currentAd.getPackageName(),System.currentTimeMillis());
			AdManager.addCVR(cVRAction);
			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("appId", String.valueOf(appID));
				jsonParam.put("language", language);
				jsonParam.put("adId", currentAd.getAdId());
			}catch(JSONException e){
				e.printStackTrace();
			}
			String url = "http://ads.adserver.example/bbmf/application_clickRecord.action";
			// A null listener means the response to the click record is never read.
			HttpHandler httpHandler = new HttpHandler(url,jsonParam.toString(),null);
			new Thread(httpHandler).start();
			synchronized (adListenerLock) {
				if (adListener != null) {
					adListener.onClickAd();
				}
			}
		} 
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// The click listener is set here, so clicks before the first request are not handled.
		if(visibility == View.VISIBLE && !initAd){
			httpListener.startHttpConnection();
			this.setOnClickListener(this);
		}
	}

}
