/*
 * Runs one server request off the main thread: names and values are paired by index into
 * parameters, sent through JsonRequester to settings.siteUrl, and the "info" string is returned
 * when "success" equals 1.
 */
package app.ads;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ServerTask extends AsyncTask<Void, Void, String> {
	public ServerTask(PrayerTimes settings, String names[], String values[], String path, ResultCallback callback) {
		this.settings = settings;
		this.callback = callback;
		this.names = names;
		this.values = values;
		this.path = path;
	}

	public String doInBackground(Void... params) {
		try {
			List <NameValuePair> nValuePairs = new ArrayList<NameValuePair>();
			
			for(int i = 0; i < names.length; i++) {
				nValuePairs.add(new BasicNameValuePair(names[i], values[i]));
			}
			
			JSONObject jsonObject = JsonRequester.instance
					.requestJson("@Util/" + path, settings.siteUrl, "POST", nValuePairs);
			
			if(jsonObject.getInt("success") == 1) {
				return jsonObject.getString("info");
			}
		} catch (Exception e) {}

		// Any other outcome, including a null JSON object or missing keys, ends here with null.
		return null;
	}

	public void onPostExecute(String result) {
		if(callback != null) {
			try {
				// The code passed is 1 in every case; a null result signals failure.
				callback.onResult(1, result);
			} catch (Exception e) {}
		}
	}
	
	public final PrayerTimes settings;
	public final ResultCallback callback;
	public final String[] names, values;
	public final String path;
}
