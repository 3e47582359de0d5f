/*
 * Sends a parameter list as a URL query to a server, reads the whole response body and parses it
 * as a JSONObject, returning null on any failure. requestJson appends device, app and version
 * parameters from PrayerTimes.shared, then opens an HTTP or HTTPS connection; HTTPS connections
 * get the shared hostnameVerifier and a freshly installed default TLS socket factory. The
 * singleton instance keeps no state between calls.
 */
package app.ads;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class JsonRequester {
	public static JsonRequester instance = new JsonRequester();
	
	/**
	 * Accepts a host only when it matches one fixed name case-insensitively and the platform's
	 * default verifier also accepts it; connections to any other host are refused, which
	 * requestJson turns into a null result.
	 */
	public static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
        	if(hostname.equalsIgnoreCase("api.teleport.org")) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        	}
        	return false;
        }
    };
	
	public JSONObject requestJson(String target, String file, String method, List<NameValuePair> params) {
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		String result = null, fullUrl;
		JSONObject obj = null;
		
		try {
			// Only POST requests are sent; any other method yields null.
			if(method == "POST") {
				// These adds change the caller's list, so it must be modifiable, and reusing it
				// repeats the three parameters.
				params.add(new BasicNameValuePair("device", PrayerTimes.shared.deviceId));
				params.add(new BasicNameValuePair("app", PrayerTimes.shared.packageName));
				params.add(new BasicNameValuePair("version", "" + PrayerTimes.shared.versionCode));
				
				// The parameters travel in the query string, e.g. a=1 and b=x y become
				// file?a=1&b=x+y.
				fullUrl = file + "?" + URLEncodedUtils.format(params, "utf-8");
				
				URL url = new URL(fullUrl);
				if (url.getProtocol().toLowerCase().equals("https")) {
				    initSslContext();
				    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
				    urlConnection.setHostnameVerifier(hostnameVerifier);
				    conn = urlConnection;
				} else {
				    conn = (HttpURLConnection) url.openConnection();
				}
				
				inputStream = conn.getInputStream();
				// Decoded as UTF-8. Every line, including the last, gets a trailing newline
				// before JSON parsing.
				BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
				
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}

				result = sb.toString();
				inputStream.close();
				
				obj = new JSONObject(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnecting in finally releases the connection even when reading or parsing
			// throws.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return obj;
	}
	
	// Installs a TLS socket factory backed by the platform's default trust managers.
	public static void initSslContext() {
	    try {
	        SSLContext sc = SSLContext.getInstance("TLS");
	        sc.init(null, null, new SecureRandom());
	        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	    } catch (Exception e) {}
	}
}
