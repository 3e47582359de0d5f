/*
 * Makes month the only checked repeat choice when its radio is clicked, by clearing all six radios
 * before checking it.
 */
package app.event.dialog;

import android.view.View;

public class MonthRadioListener implements View.OnClickListener {
    public final EventDialog dialog;

    public MonthRadioListener( EventDialog eventDialog) {
        dialog = eventDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.clearRadioSelection();
        dialog.monthRadio.setChecked(true);
    }
}
