package app.event.dialog;

import android.view.View;

public class RadioFifthClickListener implements View.OnClickListener {

    public final EventDialog owner;

    public RadioFifthClickListener(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.clearRadioSelection();
        owner.afterDaysRadio.setChecked(true);
    }

}
