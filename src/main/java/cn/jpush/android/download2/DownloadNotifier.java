/*
 * Shows one progress notification, with the fixed ID 10020, for an APK download, from a
 * process-wide singleton. updateProgress records the entry's message ID and builds the
 * Notification.Builder and channel through createNotification when needed. It then updates the
 * size text and progress bar and posts through showNotification. cancel removes the notification
 * and clears notificationManager, and that null is what makes the next update build a fresh
 * builder. Texts are Chinese or English, chosen by the default locale when the singleton is
 * created, and failures are logged and reported with numeric codes.
 */
package cn.jpush.android.download2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.helper.DownloadReporter;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.image.IconLoadResult;
import cn.jpush.android.image.IconLoader;
import cn.jpush.android.local.ContextHolder;
import cn.jpush.android.report.ActionReporter;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class DownloadNotifier {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private volatile static DownloadNotifier instance;
    /**
     * Built in createNotification and reused by updateProgress and showNotification until cancel
     * leads to a rebuild.
     */
    private Notification.Builder builder;
    private NotificationManager notificationManager;
    private final static int NOTIFICATION_ID = 10020;
    private Context context;
    private boolean isChinese;
    /**
     * Message ID of the last entry passed to updateProgress, used in every error report, including
     * the null-entry case in showNotification.
     */
    private String messageId;

    /**
     * isChinese stays true when there is no default locale, and becomes false only when the
     * language code does not contain "zh".
     */
    private DownloadNotifier(Context context) {
        this.context = context;
        isChinese = true;
        Locale locale = Locale.getDefault();
        if (locale != null && !locale.getLanguage().contains("zh")) {
            isChinese = false;
        }
    }

    /**
     * The Context from the first call is kept; context arguments on later calls are ignored.
     */
    public static DownloadNotifier getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadNotifier.class) {
                if (instance == null) {
                    instance = new DownloadNotifier(context);
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing while notificationManager is set, so the channel, title, icon and intents are
     * fixed by the first entry after each cancel. Later calls only change the text and progress.
     */
    private void createNotification(DownloadEntry en) {
        try {
            if (notificationManager == null && en != null) {
                builder = new Notification.Builder(context);
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int buildVersion = Build.VERSION.SDK_INT;
                boolean isIconOk = false;
                // From Android 8.0 a notification needs a channel, and low importance with
                // vibration off keeps progress updates quiet. Older versions get default priority
                // and a vibration pattern made of a single zero delay.
                if (buildVersion >= Build.VERSION_CODES.O) {
                    String channelId = "jpush_download_channel";
                    String channelName = "JPushDownloadDefaultName";
                    NotificationChannel channel = new NotificationChannel(
                            channelId,
                            channelName,
                            NotificationManager.IMPORTANCE_LOW
                    );
                    channel.setDescription("jpush apk download");
                    channel.enableVibration(false);
                    notificationManager.createNotificationChannel(channel);
                    builder.setChannelId(channelId);
                    Logger.debug("InAppDataChanger", "notification create channel, channelId: " + channelId + ", channelName: " + channelName);
                } else if (buildVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    builder.setPriority(Notification.PRIORITY_DEFAULT);
                    long[] vibration = {0L};
                    builder.setVibrate(vibration);
                }
                String appName = en.appName;
                String appIconUrl = en.appIcon;
                // With no app name in the entry, the host application's label is used.
                if (TextUtils.isEmpty(appName)) {
                    appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
                }
                builder.setContentTitle(appName);
                int defaultAppIconId = context.getApplicationInfo().icon;
                if (!TextUtils.isEmpty(appIconUrl)) {
                    IconLoadResult result = IconLoader.loadIcon(ContextHolder.context, appIconUrl);
                    // A non-zero result code reports 1308 and keeps the app icon. Type 102 carries
                    // an Icon object and type 100 a Bitmap. Both can only be set from API 23,
                    // where setSmallIcon(Icon) exists, so on older versions the default icon is
                    // used.
                    if (result.getCode() != 0) {
                        DownloadReporter.report(messageId, 1308, context);
                    } else {
                        int i = result.getType();
                        if (i == 102) {
                            if (buildVersion >= Build.VERSION_CODES.M) {
                                isIconOk = true;
                                builder.setSmallIcon((Icon) result.getIcon());
                            }
                        } else if (i == 100) {
                            if (buildVersion >= Build.VERSION_CODES.M) {
                                isIconOk = true;
                                builder.setSmallIcon(Icon.createWithBitmap(result.getBitmap()));
                            }
                        }
                    }
                }
                if (!isIconOk) {
                    Logger.debug("InAppDataChanger", "set notification small icon failed and use app default icon, appIconUrl: " + appIconUrl);
                    builder.setSmallIcon(defaultAppIconId);
                }
                // Initial text before any bytes arrive. updateProgress replaces it only once
                // currentLength is above zero.
                String msg = isChinese ? "准备下载" : "Prepare Download";
                builder.setContentText(msg);
                if (buildVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    builder.setProgress(100, 0, false);
                }
                Intent intent = new Intent("download_process");
                intent.setPackage(context.getPackageName());
                intent.setComponent(new ComponentName(context.getPackageName(), ""));
                // Tapping the notification uses a content intent with action download_process
                // aimed at the host package.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(pendingIntent);
                // A delete intent is attached only when the entry allows swiping, and only if
                // InAppDownloadManager supplies an intent.
                if (en.canSwipeCancel) {
                    intent = InAppDownloadManager.getInstance(context).getIntent(en, "download_cancel");
                    if (intent != null) {
                        String action = "download_cancel";
                        Logger.debug("InAppDataChanger", "notification set delete intent, action: " + action);
                        PendingIntent deleteIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                        builder.setDeleteIntent(deleteIntent);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.warn("InAppDataChanger", "build progress notification failed, " + e.getMessage());
            DownloadReporter.report(messageId, 1258, context);
        }
    }

    /**
     * Also clears notificationManager, so the next updateProgress rebuilds the notification from
     * that entry. With nothing built, this does nothing.
     */
    public void cancel() {
        if (notificationManager != null) {
            Logger.debug("InAppDataChanger", "cancel notification");
            notificationManager.cancel(NOTIFICATION_ID);
            notificationManager = null;
        }
    }

    /**
     * Null entries and devices below API 14 are ignored.
     */
    public void updateProgress(DownloadEntry entry) {
        try {
            if (entry == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                messageId = entry.messageId;
                createNotification(entry);
                int max = entry.totalLength;
                int progress = entry.currentLength;
                int progressPercent = entry.percent;
                // Example: total 10,485,760 and current 5,242,880 give "5MB/10MB  Downloading".
                // Total 3,000,000 and current 1,500,000 stay under the 5 MiB threshold and give
                // "1464KB/2929KB  Downloading". Division truncates.
                if (progress > 0) {
                    int dividend = 1048576;
                    String unit = "MB";
                    int bigValue = max / dividend;
                    int smallValue = progress / dividend;
                    if (max < 5 * 1048576) {
                        dividend = 1024;
                        unit = "KB";
                        bigValue = max / dividend;
                        smallValue = progress / dividend;
                    }
                    StringBuilder contentTextBuild = new StringBuilder().append(smallValue).append(unit).append("/").append(bigValue).append(unit).append("  ");
                    contentTextBuild.append(isChinese ? "正在下载" : "Downloading");
                    String contentText = contentTextBuild.toString();

                    // The bar shows entry.percent out of 100 rather than a ratio worked out from
                    // the byte counts.
                    builder.setContentText(contentText)
                            .setProgress(100, progressPercent, false);
                }
                showNotification(entry);
            }
        } catch (Throwable e) {
            Logger.warn("InAppDataChanger", "get resource download progress failed:" + e.getMessage());
        }
    }

    /**
     * Posts only when createNotification has set notificationManager, so after cancel nothing
     * shows until updateProgress rebuilds it. Below API 11 no Notification is built and nothing is
     * posted.
     */
    public void showNotification(DownloadEntry entry) {

        try {
            if (entry == null) {
                String msg = "download entry is null, show notification failed";
                Logger.warn("InAppDataChanger", msg);
                ActionReporter.reportError(context, "showNotification", messageId);
                return;
            }
            Notification notification = null;
            int buildVersion = Build.VERSION.SDK_INT;
            if (buildVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else if (buildVersion >= Build.VERSION_CODES.HONEYCOMB) {
                notification = builder.getNotification();
            }
            if (!entry.canSwipeCancel && notification != null) {
                // Assigns ongoing and no-clear flags so the user cannot dismiss an entry that
                // forbids swipe cancel.
                notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            }
            if (notificationManager != null && notification != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        } catch (Throwable e) {
            Logger.warn("InAppDataChanger", "progress notification display failed, " + e.getMessage());
            DownloadReporter.report(messageId, 1259, context);
        }
    }

}
