/*
 * A click calls the owner dialog's clearRadioSelection and then checks its weekRadio, so the view
 * acts as that option.
 */
package app.event.dialog;

import android.view.View;

public class WeekLabelListener implements View.OnClickListener {

    public final EventDialog owner;

    public WeekLabelListener(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.clearRadioSelection();
        owner.weekRadio.setChecked(true);
    }

}
