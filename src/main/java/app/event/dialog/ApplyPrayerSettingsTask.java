/*
 * Runnable that passes the owning EventDialog's context to ActivityHelper.shared.apply each time
 * it runs.
 */
package app.event.dialog;

import app.util.helper.ActivityHelper;

public class ApplyPrayerSettingsTask implements Runnable {

    public final EventDialog owner;

    public ApplyPrayerSettingsTask(EventDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ActivityHelper.shared.apply(owner.context);
    }

}
