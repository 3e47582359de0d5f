/*
 * A click calls the owner dialog's clearRadioSelection and then checks its everyDaysRadio, so the
 * view it is set on acts as that option.
 */
package app.event.dialog;

import android.view.View;

public class EveryDaysLabelListener implements View.OnClickListener {

    public final EventDialog owner;

    public EveryDaysLabelListener(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.clearRadioSelection();
        owner.everyDaysRadio.setChecked(true);
    }

}
