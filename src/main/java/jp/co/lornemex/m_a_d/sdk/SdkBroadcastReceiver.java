/*
 * Handles an install-referrer broadcast by checking it against this receiver's manifest meta-data
 * and then reporting a conversion through SdkConversion. onReceive reads the meta-data with
 * getMetaData and parses the referrer query with getParameters. It stops unless utm_campaign in
 * the referrer equals the configured value and a session id is present. It then gathers optional
 * values, preferring the referrer's u1 over the meta-data one. In delayed mode the first delivery
 * only schedules an ACTION_DELAYED broadcast through setAlarm; a broadcast carrying that action,
 * or any broadcast in immediate mode, runs conversionBySessionId on a background thread.
 */
package jp.co.lornemex.m_a_d.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * GooglePlayストアからのコールバックを受け取るレシーバ。
 */
public final class SdkBroadcastReceiver extends BroadcastReceiver {
	/**
	 * meta-data 'utm_campaign'
	 */
	private static final String META_DATA_UTM_CAMPAIGN = "utm_campaign";

	/**
	 * meta-data 'u1'
	 */
	private static final String META_DATA_U1 = "u1";

	/**
	 * meta-data 'u2'
	 */
	private static final String META_DATA_U2 = "u2";

	/**
	 * meta-data 'cc'
	 */
	private static final String META_DATA_CC = "cc";
	
	/**
	 * meta-data 'amount'
	 */
	private static final String META_DATA_AMOUNT = "amount";
	
	/**
	 * meta-data 'clickdomain'
	 */
	private static final String META_DATA_CLICK_DOMAIN = "clickdomain";
	
	
	/**
	 * meta-data 'mode'
	 */
	private static final String META_DATA_MODE = "mode";
	
	/**
	 * 即時発行モード
	 */
	private static final String MODE_IMMEDIATE = "immediate";
	
	/**
	 * 遅延発行モード
	 */
	private static final String MODE_DELAYED = "delayed";
	
	/**
	 * コンバージョンまで遅延する秒数
	 */
	private static final long UPDATE_RATE_SECONDS = 15 * 60;
	
	/**
	 * 遅延発行を表現するアクション
	 */
	public static final String ACTION_DELAYED = "jp.co.lornemex.m_a_d.sdk.SdkBroadcastReceiver.ACTION_DELAYED";
	
	/**
	 * seesion id
	 */
	private static final String P_SESSION_ID = "mad";
	
	/**
	 * meta-data を取得する
	 * @param context コンテキスト
	 * @param intent インテント ({@link BroadcastReceiver#onReceive(Context, Intent)}から取得したもの)
	 * @return meta-dataのバンドル、取得できなかった場合はnull
	 */
	private Bundle getMetaData(Context context, Intent intent) {
		Bundle result = null;
		try {
			final PackageManager pm = context.getPackageManager();
			// The lookup uses the incoming intent's component, so the meta-data is the one
			// declared for this receiver; NameNotFoundException leaves result null, which
			// onReceive treats as fatal.
			final ActivityInfo ai = pm.getReceiverInfo(intent.getComponent(),
					PackageManager.GET_META_DATA);
			result = ai.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// nothing todo
		}
		return result;
	}

	/**
	 * urlのクエリをmap化する。 デコードはするが、値が複数の場合は最後の値のみ取得する。つまり、キーが複数同じものが設定されている場合は考慮しない。
	 * @param source 入力となるクエリ
	 * @return 解析結果
	 */
	private Map<String, String> getParameters(String source) {
		// Example: "utm_campaign=abc&mad=x%20y&flag&a=" gives {utm_campaign=abc, mad="x y"}.
		// "flag" and "a=" split into one element, and "k=a=b" into three, so all are dropped. A
		// repeated key keeps its last value.
		final String[] params = source.split("&");
		final Map<String, String> result = new HashMap<String, String>();
		for (String param : params) {
			final String[] keyValue = param.split("=");
			if (keyValue.length == 2) {
				try {
					// A malformed percent escape makes decode throw IllegalArgumentException, and
					// only that pair is skipped.
					result.put(keyValue[0], URLDecoder.decode(keyValue[1]));
				} catch (IllegalArgumentException e) {
					// デコードできない値は無いものとして扱う
				}
			}
		}
		return result;
	}
	
	/**
	 * 指定時間で遅延処理を設定し、期限が来たらもう一度このクラスをよび出す
	 * @param context
	 * @param referrer
	 * @param utmCampaign
	 * @param delaySeconds 遅延する秒数、負の場合は設定を取り消す
	 */
	private void setAlarm(Context context, String referrer, String utmCampaign, long delaySeconds) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_DELAYED);
		intent.putExtra("referrer", referrer);
		// Extras do not take part in PendingIntent matching, so every call yields the same
		// PendingIntent with its referrer extra replaced. Setting an alarm for it replaces any
		// earlier one rather than adding a second.
		final PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		final AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if (delaySeconds >= 0) {
			// ELAPSED_REALTIME counts from boot and does not wake the device. With
			// UPDATE_RATE_SECONDS, 900 s becomes 900000 ms after now.
			am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delaySeconds * 1000, sender);
		} else {
			am.cancel(sender);
		}
	}
	
	// actionがACTION_DELAYED以外で遅延モードの場合は遅延を入れる
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final Bundle bundle = getMetaData(context, intent);
		if (bundle == null) {
			// manifestにreceiverに対するメタ情報が設定されていない
			Log.e("MAD", "meta-data is null");
			return;
		}
		
		if (!bundle.containsKey(META_DATA_UTM_CAMPAIGN)) {
			// meta情報にutm_campaignが設定されていない
			Log.e("MAD", String.format("meta-data '%s' is required", META_DATA_UTM_CAMPAIGN));
			return;
		}
		
		// チェックキャンペーンキーで比べる
		final String utmCampaign = bundle.get(META_DATA_UTM_CAMPAIGN).toString();
		if ("".equals(utmCampaign)) {
			// meta情報にutm_campaignが空で設定されている
			Log.e("MAD", String.format("meta-data '%s' value cannot be empty", META_DATA_UTM_CAMPAIGN));
			return;
		}
		
		// リファレンスの取得
		final String referrer = intent.getStringExtra("referrer");
		if (referrer == null) {
			// リファレンスがNUll
			Log.d("MAD", "referrer: " + referrer);
			return;
		}
		
		// リファレンスのkey/value解析
		final Map<String, String> parameters = getParameters(referrer);
		
		final String campaignKey = parameters.get(META_DATA_UTM_CAMPAIGN);
		// If the referrer lacks utm_campaign, campaignKey is null and equals returns false, so the
		// broadcast is ignored.
		if (!utmCampaign.equals(campaignKey)) {
			// キャンペーンキーが同じじゃない
			Log.d("MAD", "utmCampaign: " + campaignKey);
			return;
		}
		
		// セッションIDの取得
		final String sessionId = parameters.get(P_SESSION_ID);
		if (sessionId == null) {
			// 必須パラメータ「セッションID」が無い
			Log.d("MAD", "sessionId: " + sessionId);
			return;
		}
		
		// u1の取得
		String u1 = null;
		// A u1 key present in the referrer wins even when its decoded value is empty; the
		// meta-data is used only when the key is absent.
		if (parameters.containsKey(META_DATA_U1)) {
			// まずはリファレンスから取得
			u1 = parameters.get(META_DATA_U1);
		} else if (bundle.containsKey(META_DATA_U1)) {
			// リファレンスに無い場合メタ情報を取得
			u1 = bundle.get(META_DATA_U1).toString();
		}
		
		// 連携コード
		String u2 = null;
		// u2, cc and clickdomain come only from meta-data, never from the referrer.
		if (bundle.containsKey(META_DATA_U2)) {
			// 連携コード取得
			u2 = bundle.get(META_DATA_U2).toString();
		}
		
		// 通貨記号
		String cc = null;
		if (bundle.containsKey(META_DATA_CC)) {
			// 通貨記号
			cc = bundle.get(META_DATA_CC).toString();
		}
		
		// 売り上げ金額
		int amount = -1;
		if (bundle.containsKey(META_DATA_AMOUNT)) {
			// 売り上げ金額
			amount = bundle.getInt(META_DATA_AMOUNT, -1);
		}
		
		// クリックドメイン
		String clickDomain = null;
		if (bundle.containsKey(META_DATA_CLICK_DOMAIN)) {
			// クリックドメイン設定されていたら取得
			clickDomain = bundle.get(META_DATA_CLICK_DOMAIN).toString();
		}
		
		// モード取得
		String mode = MODE_IMMEDIATE;
		if (bundle.containsKey(META_DATA_MODE)) {
			// モード設定されていたら取得
			mode = bundle.get(META_DATA_MODE).toString();
		}
		// The comparison is exact and case-sensitive, so "Delayed" stops processing.
		if (!(MODE_IMMEDIATE.equals(mode) || MODE_DELAYED.equals(mode))) {
			// modeがimmediateでもdelayedでもない。
			Log.e("MAD", String.format("meta-data '%s' value must be either '%s' or '%s'", META_DATA_MODE, MODE_IMMEDIATE, MODE_DELAYED));
			return;
		}
		
		// 取得した値のログ出力
		Log.d("MAD", "mode: " + mode);
		Log.d("MAD", "utmCampaign: " + campaignKey);
		Log.d("MAD", "referrer: " + referrer);
		Log.d("MAD", "parameters: " + parameters);
		Log.d("MAD", "u1: " + u1);
		Log.d("MAD", "u2: " + u2);
		Log.d("MAD", "cc: " + cc);
		Log.d("MAD", "amount: " + amount);
		Log.d("MAD", "clickDomain: " + clickDomain);

		// In delayed mode a normal referrer broadcast only schedules. When the scheduled broadcast
		// arrives with ACTION_DELAYED, it passes this check and converts.
		if (!ACTION_DELAYED.equals(intent.getAction()) && !MODE_IMMEDIATE.equals(mode)) {
			Log.d("MAD", "set alarm");
			setAlarm(context, referrer, utmCampaign, UPDATE_RATE_SECONDS);
			return;
		}
		
		Log.d("MAD", "conversion...");

		final SdkConversion conversion = new SdkConversion(context);
		// Copies into final locals so the anonymous Runnable can capture them.
		final String u1Value = u1, u2Value = u2, ccValue = cc, clickDomainValue = clickDomain;
		final int amountValue = amount;
		// The conversion's HTTP requests run off the main thread. A receiver that another one
		// calls directly has no pending result to finish.
		final PendingResult pendingResult = goAsync();
		new Thread(new Runnable() {
			public void run() {
				try {
					// A null or empty clickdomain uses the overload that supplies
					// DEFAULT_CLICK_DOMAIN. Either overload returns without a request once the
					// conversion-record file exists, so a repeated referrer does not convert
					// twice.
					if (clickDomainValue == null || "".equals(clickDomainValue)) {
						// コンバージョンするURLを生成して送信
						conversion.conversionBySessionId(sessionId, u1Value, u2Value, ccValue, amountValue);
					} else {
						// コンバージョンするURLを生成して送信
						conversion.conversionBySessionId(sessionId, u1Value, u2Value, ccValue, amountValue, clickDomainValue);
					}
				} finally {
					if (pendingResult != null) {
						// finish runs in finally so the async broadcast is released even if the
						// conversion throws.
						pendingResult.finish();
					}
				}
			}
		}).start();
		
	}
	
}
