/*
 * Forwards a click on the view it is attached to into a click on the owner's eventNameSpinner, so
 * tapping that view acts like tapping the spinner.
 */
package app.event.dialog;

import android.view.View;

public class ClickDelegateListener implements View.OnClickListener {

    public final EventDialog owner;

    public ClickDelegateListener(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.eventNameSpinner.performClick();
    }

}
