/*
 * A click calls the owner dialog's clearRadioSelection and then checks its monthRadio, so the view
 * acts as that option.
 */
package app.event.dialog;

import android.view.View;

public class MonthLabelListener implements View.OnClickListener {

    public final EventDialog owner;

    public MonthLabelListener(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.clearRadioSelection();
        owner.monthRadio.setChecked(true);
    }

}
