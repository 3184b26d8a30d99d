/*
 * Runs one HTTP exchange on its own thread: posts the body when one is given, otherwise sends a
 * GET, and on status 200 reads the whole reply only when wantsBody is 1. The reply bytes go to the
 * AdRequester's handleResponse; a non-200 status, a bad URL or an I/O error go to reportFailure.
 * With a null callback, as for click records, results are dropped.
 */
package fm.menue.apk.exchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** 具体向服务器端发起请求时的相关工具类 */
final class ApkExchangeRequest implements Runnable {

  /**
   * 为1时读取服务器端返回的数据并交给回调对象处理，否则只发送请求
   */
  private int wantsBody;

  private String url;

  private String postBody;

  private AdRequester callback;

  ApkExchangeRequest(int wantsBody, String url, String postBody, AdRequester callback) {
    this.wantsBody = wantsBody;
    this.url = url;
    this.postBody = postBody;
    this.callback = callback;
  }

  /**
   * 具体发起网络连接，并进行数据的获取和发送等操作 如果数据传输成功的话，使用回调对象进行相关的高层处理
   */
  public final void run() {
    try {
      URL aURL = new URL(url);
      HttpURLConnection conn = (HttpURLConnection)aURL.openConnection();

      if (postBody != null) {
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Content-Type", "text/html");
        conn.connect();

        // Encoded with the platform default charset.
        byte[] data = postBody.getBytes();
        if (data != null && data.length > 0) {
          OutputStream os = conn.getOutputStream();
          os.write(data, 0, data.length);
          os.close();
        }
      } else {
        conn.setRequestMethod("GET");
        conn.connect();
      }

      int responseCode = conn.getResponseCode();

      // Only 200 counts as success; any other code, including other 2xx codes, goes to
      // reportFailure.
      if (responseCode == HttpURLConnection.HTTP_OK) {
        // Any other wantsBody, as used for click records, skips reading the reply.
        if (wantsBody == 1) {
          InputStream in = conn.getInputStream();
          byte[] data;
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          // Copies the stream in 512-byte chunks until read returns -1.
          byte buffer[] = new byte[512];
          int len;
          do {
            len = in.read(buffer);
            if (len > 0) {
              out.write(buffer, 0, len);
            }
          } while (len != -1);
          data = out.toByteArray();
          if (callback != null) {
            // The callback runs on this network thread before the streams are closed.
            callback.handleResponse(data);
          }
          out.close();
          in.close();
        }
        conn.disconnect();
      } else {
        conn.disconnect();
        if (callback != null) {
          callback.reportFailure(new Exception("Http responseCode is " + responseCode));
        }
      }
    } catch (MalformedURLException e) {
      if (callback != null) {
        callback.reportFailure(e);
      }
    } catch (IOException e) {
      if (callback != null) {
        callback.reportFailure(e);
      }
    }
  }
}
