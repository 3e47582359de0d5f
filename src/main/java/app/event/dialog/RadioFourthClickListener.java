package app.event.dialog;

import android.view.View;

public class RadioFourthClickListener implements View.OnClickListener {

    public final EventDialog owner;

    public RadioFourthClickListener(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.clearRadioSelection();
        owner.everyDaysRadio.setChecked(true);
    }

}
