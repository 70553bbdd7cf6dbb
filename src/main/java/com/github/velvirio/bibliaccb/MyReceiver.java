/*
 * Posts a notification with a random verse when a broadcast arrives, but only if the notification
 * setting is on. onReceive opens the database, reads the chosen books from the settings, fetches
 * one verse as a string array and builds a notification. Tapping the notification opens
 * VersicleActivity at that book, chapter and verse. Any exception is swallowed, so a failure posts
 * nothing.
 */
package com.github.velvirio.bibliaccb;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.utils.DataBaseHelper;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SQLiteDatabase database = DataBaseHelper.configDatabaseForReadingSimple(context);
            boolean notificationIsOn = new SettingOperations().isNotificationActive(context);
            if(notificationIsOn) {
                // The verse comes back as a positional array: 0 book name, 1 chapter, 2 verse
                // number, 3 verse text, 4 book ordination; a shorter array throws, and the empty
                // catch below swallows that.
                String[] result = new BookOperations().getRandomVersicleWithBook(database, new SettingOperations().getNotificationBooks(context));

                String bookName = result[0];
                String chapterNumber = result[1];
                String versicleNumber = result[2];
                // Example: book Salmos, chapter 23, verse 1 gives the title Salmos 23, 1.
                String bookTextContent = bookName + " " + chapterNumber + ", " + versicleNumber;
                String versicleContent = result[3];
                String bookOrdination = result[4];
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent configIntent = new Intent(context, VersicleActivity.class);
                configIntent.putExtra("ordination",bookOrdination);
                configIntent.putExtra("versicle",versicleNumber.trim());
                configIntent.putExtra("chapter",chapterNumber.trim());
                configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 100 with FLAG_CANCEL_CURRENT drops any earlier pending intent, so a
                // tap carries this verse's extras rather than an older set.
                PendingIntent pendingIntent = PendingIntent.getActivity(context,100,configIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_1")
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bible_ico))
                        .setContentTitle(bookTextContent)
                        .setContentText(versicleContent)
                        .setAutoCancel(true);

                builder.setSmallIcon(getNotificationIcon(builder));

                // The fixed id 100 makes each new verse replace the previous notification instead
                // of adding another one.
                mNotificationManager.notify(100, builder.build());
            }
        } catch(Exception e) { }
    }


    /**
     * Lollipop and later get the supervisor icon; older releases get the small Bible icon.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_action_supervisor_account : R.drawable.bible_ico_small_notification;
    }
}
