package app.event.dialog;

import android.view.View;

public class SecondCheckToggleListener implements View.OnClickListener {

    public final EventDialog owner;

    public SecondCheckToggleListener(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.notificationCheckBox.setChecked(!owner.notificationCheckBox.isChecked());
    }

}
