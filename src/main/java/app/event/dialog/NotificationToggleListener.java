/*
 * A click flips the owner dialog's notificationCheckBox, so the view it is set on toggles that box
 * just as tapping the box does.
 */
package app.event.dialog;

import android.view.View;

public class NotificationToggleListener implements View.OnClickListener {

    public final EventDialog owner;

    public NotificationToggleListener(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.notificationCheckBox.setChecked(!owner.notificationCheckBox.isChecked());
    }

}
