/*
 * Makes every-days the only checked repeat choice when its radio is clicked, by clearing all six
 * radios before checking it.
 */
package app.event.dialog;

import android.view.View;

public class EveryDaysRadioListener implements View.OnClickListener {
    public final EventDialog dialog;

    public EveryDaysRadioListener( EventDialog eventDialog) {
        dialog = eventDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.clearRadioSelection();
        dialog.everyDaysRadio.setChecked(true);
    }
}
