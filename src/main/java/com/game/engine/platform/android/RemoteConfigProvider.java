/*
 * Both public methods funnel into one request routine that opens a new connection per call, sends
 * any body as raw octet-stream bytes and reads the whole reply into memory. Every I/O failure and
 * every status other than 200 becomes null, so callers cannot tell a network error from a refused
 * request, and the connection is disconnected on every path.
 */
package com.game.engine.platform.android;

import com.ui.render.AssetLoader;
import com.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP behind RemoteConfig: loadBytes is a GET, postBytes a POST. Each gives the reply body on
 * HTTP 200, else null.
 */
public final class RemoteConfigProvider implements AssetLoader {

  @Override
  public byte[] loadBytes(final String path) {
    return request(path, null);
  }

  @Override
  public byte[] postBytes(final String url, final byte[] data) {
    return request(url, data);
  }

  /** A null body makes a GET. */
  private byte[] request(final String url, final byte[] body) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection)new URL(url).openConnection();
      // Thirty seconds for connecting and thirty for each read; a timeout surfaces as an
      // IOException and so as null.
      connection.setConnectTimeout(30 * 1000);
      connection.setReadTimeout(30 * 1000);
      if (body != null) {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        // Closing the stream before reading the response code finishes sending the body.
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
      }
      // Any other status, including another 2xx code such as 204, gives null rather than an empty
      // array.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
        return null;
      InputStream in = connection.getInputStream();
      byte[] reply = StreamUtil.getInstance().readAll(in);
      in.close();
      return reply;
    } catch (IOException e) {
      return null;
    } finally {
      // Runs on the early return for a bad status and after an exception too, so no connection is
      // left open.
      if (connection != null)
        connection.disconnect();
    }
  }
}
