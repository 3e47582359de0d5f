/*
 * A click calls the owner dialog's clearRadioSelection and then checks its yearRadio, so the view
 * acts as that option.
 */
package app.event.dialog;

import android.view.View;

public class YearLabelListener implements View.OnClickListener {

    public final EventDialog owner;

    public YearLabelListener(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.clearRadioSelection();
        owner.yearRadio.setChecked(true);
    }

}
