/*
 * Copies the spinner's selected item text into the owning EventDialog's eventNameInput whenever an
 * item is selected.
 */
package app.event.dialog;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    public final EventDialog owner;

    public SpinnerSelectionListener(EventDialog owner) {
        this.owner = owner;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // A null item view is skipped, and any exception while copying is ignored.
        if (view == null) return;
        try {
            String val = parent.getSelectedItem().toString();
            // Text is written only when it differs, which avoids replacing identical text and
            // resetting the cursor.
            if (!val.equals(owner.eventNameInput.getText().toString())) {
                owner.eventNameInput.setText(val);
            }
        } catch (Exception e) {
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

}
