/*
 * Executes an HttpRequest over HttpURLConnection and wraps status, length and body stream in a
 * NetworkUtils. Loading the class installs TlsSocketFactory as the process-wide default for HTTPS
 * connections opened afterwards. Headers, method and a 3000 ms connect and read timeout are set, a
 * POST body is written as form data before connecting, and a gzip Content-Encoding makes the body
 * stream decompressing. Only a 200 reply carries a stream; other codes get a null stream, and any
 * exception yields null.
 */
package ad.base;

import ad.landing.remote.ActionHandler;

import android.text.TextUtils;

import app.sdk.Logger;
import app.sdk.network.NetworkUtils;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public final class HttpUrlClient implements HttpClient {

	private static int timeoutMillis = 3000;

	static {
		// If the factory cannot be built, the stack trace is printed and the platform default
		// factory stays in place.
		try {
			HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pairs with a null or empty name or an empty value are left out; the rest are UTF-8 form
	 * encoded and joined with &, e.g. a=1 and b=x y give a=1&b=x+y. Nothing is written when the
	 * list is empty.
	 */
	private static void writeBody(HttpURLConnection connection,
			HttpRequest request) {
		OutputStreamWriter outputStreamWriter = null;
		try {

			connection.setDoOutput(true);
			List<NameValuePair> params = request.getParams();
			if (params != null && params.size() > 0) {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < params.size(); i++) {
					NameValuePair pair = params.get(i);
					if (pair == null || TextUtils.isEmpty(pair.first)
							|| TextUtils.isEmpty(pair.second)) {
						continue;
					}

					builder.append(URLEncoder.encode(pair.first, "UTF8"));
					builder.append("=");
					builder.append(URLEncoder.encode(pair.second, "UTF8"));
					builder.append("&");
				}
				// Drops the trailing & left by the loop.
				if (builder.length() > 0) {
					builder = builder.deleteCharAt(builder.length() - 1);
				}

				outputStreamWriter = new OutputStreamWriter(
						connection.getOutputStream());
				outputStreamWriter.write(builder.toString());
				outputStreamWriter.flush();
			}
		} catch (Exception e) {
			// errors while writing the body are ignored
		} finally {
			ActionHandler.closeQuietly(outputStreamWriter);
		}
	}

	@Override
	public final NetworkUtils execute(HttpRequest req) {
		return performRequest(req, HttpUrlClient.timeoutMillis);
	}

	public final NetworkUtils performRequest(HttpRequest req, int timeout) {

		try {
			String url = req.buildUrl();
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			List<NameValuePair> headers = req.getHeaders();

			if (headers != null) {
				for (NameValuePair header : headers) {
					connection.setRequestProperty(header.first,
							header.second);
				}
			}
			connection
					.setRequestMethod(req.getMethod() == HttpRequest.HttpMethod.GET ? "GET"
							: "POST");

			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);

			if (req.getMethod() == HttpRequest.HttpMethod.POST) {
				writeBody(connection, req);
			}

			connection.connect();

			int code = connection.getResponseCode();
			Logger.debug("URLClient", "statusCode:" + code);
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = connection.getInputStream();

				if (!TextUtils.isEmpty(connection.getContentEncoding())) {
					String contentEncoding = connection.getContentEncoding()
							.toLowerCase(Locale.getDefault());
					
					if (!TextUtils.isEmpty(contentEncoding)) {
						int index = contentEncoding.indexOf("gzip");
						if (index >= 0) {
							inputStream = new GZIPInputStream(
									connection.getInputStream());
						}
					}
				}

				return new NetworkUtils(code,
						connection.getContentLength(), inputStream);
			} else {
				// Zero length and no stream for any non-200 code.
				return new NetworkUtils(code, 0L, null);
			}
		} catch (Exception e) {
			Logger.error("URLClient", "performRequest", e);
			return null;
		} 
	}

}
