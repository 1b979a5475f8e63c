package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;

import remotecontrol.host.R;
import remotecontrol.host.service.RCHostMainService;

/**
 * The service's notifications: the quiet one that keeps it in the foreground, and the one that
 * tells that the screen is shared.
 */
public final class NotificationHelper {
    public static final String CHANNEL_ID = "rchost";
    public static final int FOREGROUND_NOTICE_ID = 1001;

    private NotificationHelper() {
    }

    private static Notification build(Context context, int textId, int importance) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel), importance));
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(context.getString(textId))
                .setOngoing(true)
                .build();
    }

    /** Keeps the started service in the foreground under a quiet notification. */
    public static void showRunningNotification(RCHostMainService service, int startId) {
        service.startForeground(FOREGROUND_NOTICE_ID, build(service, R.string.notification_running, NotificationManager.IMPORTANCE_MIN));
    }

    /** The screen capture runs in the foreground service, which tells that the screen is shared. */
    public static void showConnectionNotification(RCHostMainService service) {
        Notification notification = build(service, R.string.notification_sharing, NotificationManager.IMPORTANCE_LOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(FOREGROUND_NOTICE_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            service.startForeground(FOREGROUND_NOTICE_ID, notification);
        }
    }

    public static void cancelForegroundNotification(RCHostMainService service) {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(FOREGROUND_NOTICE_ID);
    }
}
