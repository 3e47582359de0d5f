/*
 * A click calls the owner dialog's clearRadioSelection and then checks its afterDaysRadio, so the
 * view it is set on acts as that option.
 */
package app.event.dialog;

import android.view.View;

public class AfterDaysLabelListener implements View.OnClickListener {

    public final EventDialog owner;

    public AfterDaysLabelListener(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.clearRadioSelection();
        owner.afterDaysRadio.setChecked(true);
    }

}
