/*
 * Handles a JSON server reply. When success is 1, it stores ad timing settings and copies two of
 * them into AdManager.instance. When update is YES, it records the download address and shows a
 * Later/Update dialog with itself as callback. The choice comes back through the DialogCallback
 * method, which opens the address for Update. context must be set before either method runs.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * @desc: an update checker pop-up
 */
public class UpdateChecker implements ResultCallback, DialogCallback {
    public static UpdateChecker instance = new UpdateChecker();

    public Context context;
    /**
     * Set false once the update dialog returns any result, null included.
     */
    public boolean active = true;
    public String updateUri = null;

    @Override
    public void onResult(int key, String data) {
        // Null data does nothing. A reply that is not valid JSON, or has no update key, throws
        // inside the try and is ignored, so no dialog appears; settings already stored stay
        // stored.
        if(data!=null) {
            try {
                JSONObject object = new JSONObject(data);

                if (!object.isNull("success") && object.getInt("success") == 1) {
                    // Each setting has its own try, so one bad value does not stop the others;
                    // BANNER_AD_WAIT_TIME is only stored, while the other two also update the live
                    // AdManager fields.
                    try {
                        if (!object.isNull("BANNER_AD_WAIT_TIME")) {
                            int bannerAdWaitTime = object.getInt("BANNER_AD_WAIT_TIME");
                            PrayerTimes.shared.updateSetting(context, 0, "BANNER_AD_WAIT_TIME", bannerAdWaitTime+"");
                        }
                    }catch(Exception ex){}

                    try {
                        if (!object.isNull("INTERSTITIAL_AD_WAIT_TIME")) {
                            int interstitialAdWaitTime = object.getInt("INTERSTITIAL_AD_WAIT_TIME");
                            PrayerTimes.shared.updateSetting(context, 0, "INTERSTITIAL_AD_WAIT_TIME", interstitialAdWaitTime+"");
                            AdManager.instance.MAX_INTERSTITIAL_WAIT_TIME = interstitialAdWaitTime;
                        }
                    }catch(Exception ex){}

                    try {
                        if (!object.isNull("MIN_INTERSTITIAL_ATTEMPT_COUNT")) {
                            int minInterstitialThreshold = object.getInt("MIN_INTERSTITIAL_ATTEMPT_COUNT");
                            PrayerTimes.shared.updateSetting(context, 0, "MIN_INTERSTITIAL_ATTEMPT_COUNT", minInterstitialThreshold+"");
                            AdManager.instance.minInterstitialThreshold = minInterstitialThreshold;
                        }
                    }catch(Exception ex){}
                }

                // Checked whether or not success was 1.
                if(object.getString("update").equals("YES")) {
                    String msg = object.getString("message");
                    if(!object.isNull("uri")) {
                        String newUri = object.getString("uri");
                        if(!updateUri.equals(newUri)) {
                            updateUri = newUri;
                        }
                    }

                    // showing dialog
                    PrayerTimes.shared.showDialog(context, "Update App", msg, new String[]{"Later", "Update"}, this);
                }
            }catch(Exception ex){
            }
        }
    }

    @Override
    public void onResult(Object result) {
        active = false;

        if(result!=null) {
            String msg = result.toString();
            if(msg.equals("Update")) {
                try{
                    // Any failure to open the address, for example no app to handle the view
                    // intent, shows a toast instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUri)));
                }catch(Exception ex){

                    Toast.makeText(context, "Sorry, something goes wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
