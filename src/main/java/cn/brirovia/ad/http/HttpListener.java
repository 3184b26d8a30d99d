/*
 * Callbacks HttpHandler makes on its request thread: finish or error.
 */
package cn.brirovia.ad.http;

public interface HttpListener {
	public void startHttpConnection();
	public void finishHttpConnection(byte[] result);
	public void errorHttpConnection(Exception e);
}
