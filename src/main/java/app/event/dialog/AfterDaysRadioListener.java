/*
 * Makes after-days the only checked repeat choice when its radio is clicked, by clearing all six
 * radios before checking it.
 */
package app.event.dialog;

import android.view.View;

public class AfterDaysRadioListener implements View.OnClickListener {
    public final EventDialog dialog;

    public AfterDaysRadioListener( EventDialog eventDialog) {
        dialog = eventDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.clearRadioSelection();
        dialog.afterDaysRadio.setChecked(true);
    }
}
