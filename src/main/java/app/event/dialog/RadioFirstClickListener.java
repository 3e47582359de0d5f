package app.event.dialog;

import android.view.View;

public class RadioFirstClickListener implements View.OnClickListener {

    public final EventDialog owner;

    public RadioFirstClickListener(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.clearRadioSelection();
        owner.yearRadio.setChecked(true);
    }

}
