// Stand-in for AndroidX core's notification builder (obfuscated name c.i.b.f): no support library;
// the title, text, auto-cancel, content intent and the fields set on `l` are handed on to
// android.app.Notification.Builder.
package c.i.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class f {
    public Context context;
    public String channelId;
    public CharSequence title;
    public CharSequence text;
    public boolean autoCancel;
    /* The notification the caller fills in before a(): icon, sound, stream and audio attributes. */
    public Notification l = new Notification();
    /* Content intent, sent when the notification is tapped. */
    public PendingIntent g_3;

    public f(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        l.when = System.currentTimeMillis();
        l.audioStreamType = Notification.STREAM_DEFAULT;
    }

    public f d(CharSequence title) {
        this.title = title;
        return this;
    }

    public f c(CharSequence text) {
        this.text = text;
        return this;
    }

    public f b(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public Notification a() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setWhen(l.when)
                .setSmallIcon(l.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(g_3)
                .setAutoCancel(autoCancel);
        Notification notification = builder.build();
        notification.sound = l.sound;
        notification.audioStreamType = l.audioStreamType;
        notification.audioAttributes = l.audioAttributes;
        return notification;
    }
}
