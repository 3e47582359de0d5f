package app.event.dialog;

import android.view.View;

public class RadioThirdClickListener implements View.OnClickListener {

    public final EventDialog owner;

    public RadioThirdClickListener(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.clearRadioSelection();
        owner.weekRadio.setChecked(true);
    }

}
