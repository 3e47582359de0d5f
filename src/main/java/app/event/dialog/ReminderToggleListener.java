/*
 * A click flips the owner dialog's reminderCheckBox, so the view it is set on toggles that box
 * just as tapping the box does.
 */
package app.event.dialog;

import android.view.View;

public class ReminderToggleListener implements View.OnClickListener {

    public final EventDialog owner;

    public ReminderToggleListener(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.reminderCheckBox.setChecked(!owner.reminderCheckBox.isChecked());
    }

}
