// Stand-in for the Prisadex SDK's analytics piece (an ad service, not rebuilt): what ThriftSource calls.
package com.prisadex.analytics;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/** Gives a response's body as bytes, null when it has none. */
public class BinaryResponseHandler implements ResponseHandler<byte[]> {
	public byte[] handleResponse(HttpResponse response) throws IOException {
		return response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
	}
}
