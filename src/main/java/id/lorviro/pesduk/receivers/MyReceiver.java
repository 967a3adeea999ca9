/*
 * Posts at most one status notification per broadcast. The counts come from SessionHelper, nothing
 * is fetched, and tapping the notification opens DashboardActivity.
 */
package id.lorviro.pesduk.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.activities.DashboardActivity;
import id.lorviro.pesduk.helpers.SessionHelper;

/**
 * Woken by the repeating alarm that LoginActivity sets: reminds a signed-in user of the
 * complaints not yet handled, from the counts the dashboard stored in the session.
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "pesan";
    /**
     * Fixed id, so each reminder replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        SessionHelper session = new SessionHelper(context);
        int belum = session.getPesanBelumDitindak();
        int sedang = session.getPesanSedangDitindak();
        // Returns without notifying when signed out or when both counts are 0; one non-zero count
        // is enough to post.
        if (!session.isLogin() || (belum == 0 && sedang == 0)) {
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API level O. Creating one that already exists changes nothing, so
        // repeating it on every broadcast is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Pesan", NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent dashboard = new Intent(context, DashboardActivity.class);
        // NEW_TASK is required when starting an activity from a non-activity context; CLEAR_TOP
        // reuses an open dashboard by clearing what is above it.
        dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, dashboard, PendingIntent.FLAG_UPDATE_CURRENT);

        // For example, 3 not handled and 1 in progress gives "3 belum ditindak, 1 sedang
        // ditindak"; auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_dot_selected)
                .setContentTitle("Pesan belum selesai ditindak")
                .setContentText(belum + " belum ditindak, " + sedang + " sedang ditindak")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
