// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/** Sends GET requests to the ad server, through the JVM's proxy settings where they are set. */
public class HttpAdLoader {
    public static final class HttpRequest {
        final String url;

        private HttpRequest(String url) {
            this.url = url;
        }

        public static HttpRequest fromUrl(String url) {
            return new HttpRequest(url);
        }
    }

    public HttpAdLoader(Context context) {
    }

    public String getServerUrl() {
        return "http://ads.qualara.example";
    }

    public HttpResponse execute(HttpRequest request, HttpContext context) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient();
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(proxyHost, Integer.getInteger("http.proxyPort", 80)));
        }
        return client.execute(new HttpGet(request.url), context);
    }

    public static void closeResponse(HttpResponse response) {
        if (response instanceof CloseableHttpResponse) {
            try {
                ((CloseableHttpResponse) response).close();
            } catch (IOException e) {
                Logger.error(e, "Error closing response");
            }
        }
    }
}
