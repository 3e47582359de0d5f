package app.event.dialog;

import android.view.View;

public class FirstCheckToggleListener implements View.OnClickListener {

    public final EventDialog owner;

    public FirstCheckToggleListener(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.reminderCheckBox.setChecked(!owner.reminderCheckBox.isChecked());
    }

}
