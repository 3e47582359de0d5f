/*
 * Rebuilds the city spinner each time a country is picked on the settings screen. It reads that
 * country's city asset file and parses each line into a name plus latitude, longitude and UTC
 * offset, held in parallel activity arrays. A new adapter is then installed over the names. When
 * the stored location belongs to the chosen country, it is added as an extra last city and becomes
 * the selected city index.
 */
package app.ui.location;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.alrorex.prayer.PrayerTimeSettingActivity;
import com.alrorex.prayertime.R;

import app.ads.PrayerTimes;

import java.util.Arrays;

public class CitySelectionListener implements AdapterView.OnItemSelectedListener {
	public final PrayerTimeSettingActivity activity;

    @SuppressLint("DefaultLocale")
	@Override
	public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
		activity.labels = PrayerTimes.shared.readAssetFile("country/city/"+activity.countryNames[position]+".txt", activity).split("\n");
		// The count is taken before any stored location is appended, so the parse loop covers only
		// the file's own lines.
		int cityCount = activity.labels.length;
		activity.cityNames = new String[activity.labels.length];
		activity.cityCoordinates = new double[activity.labels.length][3];
		try {
			// the stored location is appended to the cities of its own country
			if(PrayerTimes.shared.locationCode!=null && !PrayerTimes.shared.locationCode.isEmpty() && PrayerTimes.shared.locationCode.length()>3 &&
					!PrayerTimes.shared.locationName.isEmpty() && activity.countryNames[position].equalsIgnoreCase(PrayerTimes.shared.locationName)) {
				activity.labels = Arrays.copyOf(activity.labels, activity.labels.length+1);
				activity.labels[(activity.labels.length-1)] = PrayerTimes.shared.locationCode;
				activity.selectedCityIndex = (activity.labels.length-1);

				activity.cityNames = new String[activity.labels.length];
				activity.cityCoordinates = new double[activity.labels.length][3];
				activity.cityNames[(activity.labels.length-1)] = PrayerTimes.shared.locationCode;
				activity.cityCoordinates[(activity.labels.length-1)][0] = PrayerTimes.shared.latitude;
				activity.cityCoordinates[(activity.labels.length-1)][1] = PrayerTimes.shared.longitude;
				// The stored offset is copied as it is, while the offsets read from the file are
				// converted below.
				activity.cityCoordinates[(activity.labels.length-1)][2] = PrayerTimes.shared.utcOffset;
			}
			// Lines are read as name,latitude,longitude,offset. A line that fails to parse is
			// logged and leaves its entries null, zero or only partly filled.
			for(int i=0; i<cityCount; i++) {
				try {
					String[] pieces = activity.labels[i].split(",");
					activity.cityNames[i] = pieces[0];
					activity.cityCoordinates[i][0] = Double.parseDouble(pieces[1]);
					activity.cityCoordinates[i][1] = Double.parseDouble(pieces[2]);
					// The offset is in minutes and becomes milliseconds: 330 becomes 19,800,000.
					activity.cityCoordinates[i][2] = Double.parseDouble(pieces[3])*60D*1000D;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_item, activity.cityNames);
			activity.citySpinner.setAdapter(cityAdapter);
			try {
				// The saved city index is restored only for the country already selected, and any
				// other country starts at its first city.
				if(position==activity.selectedCountryIndex) {
					activity.citySpinner.setSelection(activity.selectedCityIndex);
				}
				else {
					activity.citySpinner.setSelection(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public CitySelectionListener(PrayerTimeSettingActivity activity) {
		this.activity = activity;
	}
}
