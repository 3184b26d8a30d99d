package jp.co.lornemex.m_a_d.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * コンバージョン処理のクラスです。
 */
public final class SdkConversion {
	
	/**
	 * リリースバージョン
	 */
	public static final String VERSION = "dev";
	
	/**
	 * デフォルトのクリックドメイン
	 */
	private static final String DEFAULT_CLICK_DOMAIN = "c.conversion-host.example";

	/**
	 * コンバージョンURLのフォーマット
	 */
	private static final String CONVERSION_URL = "http://%s/mad/f/i%s/a?cv_type=sp";

	/**
	 * コンバージョンURLのフォーマット(session_idのみ)
	 */
	private static final String CONVERSION_URL_BY_SESSION_ID = "http://%s/mad/a?s=%s&u1=%s";

	/**
	 * ネットワーク接続チェックをするための接続URL
	 */
	private static final String NETWORK_CHECK_URL = "http://%s/mad/f/i0/a";

	/**
	 * ログ上可能なタグ
	 */
	private static final String LOG_TAG = "MAD";

	/**
	 * コンバージョン済みを記録するファイル名
	 */
	private static final String PREFERENCE_FILE_NAME = "m-a-d-convertion";
	
	/**
	 * リトライURLを保存するファイル名
	 */
	private static final String PREFERENCE_RETRY_URL = "m-a-d-retryurl";

	/**
	 * ファイル保存用成功文字列
	 */
	private static final String CONVERSION_OK = "ok";

	/**
	 * コンテキスト
	 */
	private final Context mContext;
	
	/**
	 * アクティビティ
	 */
	private final Activity mActivity;

	/**
	 * アクティビティからのコンストラクタ
	 * @param activity アクティビティ
	 */
	public SdkConversion(Activity activity) {
		mActivity = activity;
		// Only this constructor sets mActivity. conversion() calls mActivity.getIntent(), so it
		// needs an instance built here. The session-id paths use only mContext.
		mContext = activity;
	}
	
	/**
	 * コンテキストからのコンストラクタ
	 * @param context コンテキスト
	 */
	public SdkConversion(Context context) {
		mActivity = null;
		mContext = context;
	}
	
	/**
	 * ネットワーク接続を成功時は200と想定して、正常かチェックする
	 *
	 * @param clickDomain クリックドメイン
	 * @return チェックOKの時true NGの時false
	 */
	private boolean checkNetwork(String clickDomain) {
		final String checkUrl = String.format(NETWORK_CHECK_URL, clickDomain);
		final HttpClient client = new DefaultHttpClient();
		final HttpGet req = new HttpGet(checkUrl);
		boolean result = false;
		try {
			// 200でコネクション確認
			final HttpResponse res = client.execute(req);
			// Only an exact 200 passes. Any exception leaves the result false.
			result = 200 == res.getStatusLine().getStatusCode();
		} catch (ClientProtocolException e) {
			// ネットワークが無いものと扱う
		} catch (IOException e) {
			// ネットワークが無いものと扱う
		}
		// A new client is built for every request, so its connections are shut down here.
		client.getConnectionManager().shutdown();
		return result;
	}

	/**
	 * コンバージョンURL作成
	 *
	 * @param siteId
	 *            サイトID
	 * @param u1
	 *            u1
	 * @param u2
	 *            連携コード
	 * @param cc
	 *            取引通貨(3文字)
	 * @param amount
	 *            売り上げ金額
	 * @param clickDomain
	 *            クリックドメイン
	 * @return 作成したURL
	 */
	private String createUrl(String siteId, String u1, String u2, String cc, int amount, String clickDomain) {

		final StringBuilder sb = new StringBuilder(String.format(CONVERSION_URL, clickDomain, siteId));
		if (u1 != null && !"".equals(u1)) {
			sb.append("&u1=").append(URLEncoder.encode(u1));
		}
		if (u2 != null && !"".equals(u2)) {
			sb.append("&u2=").append(URLEncoder.encode(u2));
		}
		// -1 means no amount. 0 is still sent.
		if (amount >= 0) {
			sb.append("&amount=").append(amount);
		}
		if (cc != null && !"".equals(cc)) {
			sb.append("&cc=").append(URLEncoder.encode(cc));
		}
		return sb.toString();
	}

	/**
	 * コンバージョンURL作成
	 *
	 * @param sessionId
	 *            セッションID
	 * @param u1
	 *            u1
	 * @param u2
	 *            連携コード
	 * @param cc
	 *            取引通貨(3文字)
	 * @param amount
	 *            売り上げ金額
	 * @param clickDomain
	 *            クリックドメイン
	 * @return 作成したURL
	 */
	private String createUrlBySessionId(String sessionId, String u1, String u2, String cc, int amount, String clickDomain) {
		final StringBuilder sb = new StringBuilder(String.format(CONVERSION_URL_BY_SESSION_ID, clickDomain, URLEncoder.encode(sessionId), u1 == null? "" : URLEncoder.encode(u1)));
		if (u2 != null && !"".equals(u2)) {
			sb.append("&u2=").append(URLEncoder.encode(u2));
		}
		if (amount >= 0) {
			sb.append("&amount=").append(amount);
		}
		if (cc != null && !"".equals(cc)) {
			sb.append("&cc=").append(URLEncoder.encode(cc));
		}
		return sb.toString();
	}
	
	/**
	 * リトライするURLを取得する
	 * @return リトライURL、取得できなかった場合はnull
	 */
	private String getRetryUrl(final Context context) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(context.openFileInput(PREFERENCE_RETRY_URL)));
			// Only the first line is read. setRetryUrl writes a single URL with no newline.
			return in.readLine();
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
		}
	}

	/**
	 * コンバージョンをしたことがあるか調べる
	 *
	 * @return コンバージョンをしていない時true
	 */
	private boolean isFirstTime(final Context context) {
		FileInputStream in = null;
		try {
			in = context.openFileInput(PREFERENCE_FILE_NAME);
			// The mere existence of the file marks the conversion as done. Its contents are never
			// checked.
			return false;
		} catch (final FileNotFoundException e) {
			// nothing todo
			return true;
		} finally {
			if (in != null) { try { in.close(); } catch (IOException e) { } }
		}
	}

	/**
	 * コンバージョン実行
	 *
	 * @param activity
	 *            アクティビティ
	 * @param url
	 *            URL
	 */
	private void launchConversion(final Activity activity, final String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}

	/**
	 * GooglePlayストアに行かないで直接コンバージョンさせる
	 * @param url
	 */
	private void launchConversion(final String url) {
		final HttpClient client = new DefaultHttpClient();
		final HttpGet req = new HttpGet(url);
		try {
			// get
			Log.i(LOG_TAG, url);
			// The response is not inspected, so any completed exchange, even one with an error
			// status, is recorded as converted. An exception skips the record, so a later call can
			// retry.
			@SuppressWarnings("unused")
			final HttpResponse res = client.execute(req);
			
			// コンバージョンされた状態でレスポンスボディを受け取っていない可能性があるが、
			// 基本的にはコンバージョンしたものとして扱う
			
			// コンバージョンした状態にする
			setFirstTime(this.mContext);
		} catch (ClientProtocolException e) {
			Log.e(LOG_TAG, url, e);
		} catch (IOException e) {
			Log.e(LOG_TAG, url, e);
		}
		client.getConnectionManager().shutdown();
	}

	/**
	 * コンバージョン済みであることを記録する
	 *
	 * @param context
	 *            コンテキスト
	 */
	private void setFirstTime(final Context context) {
		PrintWriter out = null;
		try {
			// MODE_PRIVATE replaces any existing file.
			out = new PrintWriter(context.openFileOutput(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE));
			out.print(CONVERSION_OK);
			out.flush();
		} catch (final IOException e) {
			// nothing todo
		} finally {
			if (out != null) {out.close(); }
		}
	}

	/**
	 * リトライするURLを設定する
	 * 
	 * @param context
	 *            コンテキスト
	 * @param retryUrl
	 *            リトライURL
	 */
	private void setRetryUrl(final Context context, final String retryUrl) {
		PrintWriter out = null;
		try {
			// Only the latest URL is kept.
			out = new PrintWriter(context.openFileOutput(PREFERENCE_RETRY_URL, Context.MODE_PRIVATE));
			out.print(retryUrl);
			out.flush();
		} catch (final IOException e) {
			Log.e("MAD", "PREFERENCE_RETRY_URL error");
		} finally {
			if (out != null) {out.close(); }
		}
	}

	/**
	 * コンバージョンする。
	 *
	 * @param siteId
	 *            サイトID
	 * @param u1
	 *            u1
	 * @param u2
	 *            連携コード
	 * @param cc
	 *            取引通貨
	 * @param amount
	 *            売り上げ金額
	 * @return true:コンバージョン実行 false:実行されず
	 */
	public boolean conversion(String siteId, String u1, String u2, String cc, int amount) {
		// This can only throw if the default domain constant is blank.
		if ("".equals(DEFAULT_CLICK_DOMAIN)) {
			throw new UnsupportedOperationException();
		}
		return this.conversion(siteId, u1, u2, cc, amount, DEFAULT_CLICK_DOMAIN);
	}	
	
	/**
	 * コンバージョンする。
	 *
	 * @param siteId
	 *            サイトID
	 * @param u1
	 *            u1
	 * @param u2
	 *            連携コード
	 * @param cc
	 *            取引通貨
	 * @param amount
	 *            売り上げ金額
	 * @param clickDomain
	 *            クリックドメイン
	 * @return true:コンバージョン実行 false:実行されず
	 */
	public boolean conversion(String siteId, String u1, String u2, String cc, int amount, String clickDomain) {
		if (clickDomain == null || "".equals(clickDomain)) {
			throw new IllegalArgumentException("clickDomain");
		}
		if (siteId == null || "".equals(siteId)) {
			throw new IllegalArgumentException("siteId");
		}
		
		// インテントからURIを取得
		final Uri uri = mActivity.getIntent().getData();
		// A launch through the click link whose authority equals clickDomain and whose query has
		// mad=1 records the conversion first. The isFirstTime check below then returns false.
		if (uri != null) {
			// URIからドメイン(ポートがあればポートも)を取得
			final String uriDomain = uri.getAuthority();
			// URIからいれたよ(1)か余計にはいったかな(0)を取得
			final String conversion = uri.getQueryParameter("mad");
			// いれたよ(1)か余計にはいったかな(0)の判定
			if (clickDomain.equals(uriDomain) && "1".equals(conversion)) {
				// ドメインが指定したクリックドメインで「いれたよ」が1
				// fileを作る1回で押し込む
				setFirstTime(mActivity);
			}
		}

		// コンバージョンをしたことがあるか調べる
		if (!isFirstTime(mActivity)) {
			// コンバージョンをしたことがある場合はペケ
			return false;
		}
		
		// コンバージョンURL作成
		final String url = createUrl(siteId, u1, u2, cc, amount, clickDomain);

		// ネットワーク確認後にコンバージョンURLを開く
		if (!checkNetwork(clickDomain)) {
			// A failed check records nothing, so the next call tries again.
			return false;
		}
		// This path never records the conversion itself. Completion is recorded only when the app
		// is later opened by the click link with mad=1.
		launchConversion(mActivity, url);

		return true;
	}
	
	/**
	 * セッションIDでコンバージョンする。
	 *
	 * @param sessionId
	 *            セッションID
	 * @param u1
	 *            u1
	 * @param u2
	 *            連携コード
	 * @param cc
	 *            取引通貨
	 * @param amount
	 *            売り上げ金額
	 * @return true:コンバージョン実行 false:実行されず
	 */
	boolean conversionBySessionId(String sessionId, String u1, String u2, String cc, int amount) {
		return conversionBySessionId(sessionId, u1, u2, cc, amount, DEFAULT_CLICK_DOMAIN);
	}
	
	/**
	 * セッションIDでコンバージョンする。
	 *
	 * @param sessionId
	 *            セッションID
	 * @param u1
	 *            u1
	 * @param u2
	 *            連携コード
	 * @param cc
	 *            取引通貨
	 * @param amount
	 *            売り上げ金額
	 * @param clickDomain
	 *            クリックドメイン
	 * @return true:コンバージョン実行 false:実行されず
	 */
	boolean conversionBySessionId(String sessionId, String u1, String u2, String cc, int amount, String clickDomain) {
		if (sessionId == null) {
			// セッションIDが無かったら抜ける
			return false;
		}
		
		if (!isFirstTime(mContext)) {
			// リトライは無いものとして一回以上はコンバージョンしない
			return false;
		}

		// The URL is stored before any network attempt, so conversionFromReceiver can resend it if
		// the check or the request fails.
		final String url = createUrlBySessionId(sessionId, u1, u2, cc, amount, clickDomain);

		// リトライURLを設定
		setRetryUrl(mContext, url);
		
		// 直接コンバージョンURLにアクセス
		if (checkNetwork(clickDomain)) {
			// true is returned even when the network check fails and no request is sent.
			launchConversion(url);
		}

		return true;
	}
	
	/**
	 * レシーバから飛んできた場合の判定
	 */
	public void conversionFromReceiver() {
		// 「最低一回は」コンバージョンむけの遅延処理
		if (!isFirstTime(mContext)) {
			// リトライは無いものとして一回以上はコンバージョンしない
			return;
		}
		
		// 保存されたリトライURLを取得
		final String retryUrl = getRetryUrl(mContext);
		// The stored URL is resent as-is. Its host and port stand in for the click domain in the
		// network check.
		if (retryUrl != null) {
			try {
				// リトライURLのクリックドメイン(ホストとポート)取得
				String host = new URL(retryUrl).getAuthority();
				// ネットワーク確認後にコンバージョン
				if (checkNetwork(host)) {
					launchConversion(retryUrl);
				}
			} catch (MalformedURLException e) {
				// リトライのURL解析が出来ない場合
				Log.e("MAD", "retryUrl error: " + retryUrl);
			}
		}
	}
}
