/*
 * Background WorkManager job that posts a notification with a random versicle. doWork opens the
 * database through DataBaseHelper.configDatabaseForReadingSimple, checks the notification setting
 * and asks BookOperations for a versicle from the configured books. It then shows a notification
 * that opens VersicleActivity at that versicle and puts the versicle at the front of the
 * "messages" list kept with Paper. It reports success even when something throws, so WorkManager
 * does not retry the run, and the database is closed on both paths.
 */
package com.github.velvirio.bibliaccb.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.VersicleActivity;
import com.github.velvirio.bibliaccb.model.Message;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.operation.SettingOperations;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class PeriodicNotifyWorker extends Worker {

    private Context classContext;
    private static final String TAG = "PeriodicNotifyWorker";

    public PeriodicNotifyWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {

        super(context, params);
        this.classContext = context;
        Log.e(TAG, "PeriodicNotifyWorker: constructor called");

    }

    @Override
    public ListenableWorker.Result doWork() {
        Context applicationContext = getApplicationContext();
        SQLiteDatabase sqlDatabase = null;
        try {
            sqlDatabase = DataBaseHelper.configDatabaseForReadingSimple(applicationContext);

            SettingOperations settingOperations = new SettingOperations();
            Boolean isActive = settingOperations.isNotificationActive(applicationContext);


            if (isActive) {
                BookOperations bookOperations = new BookOperations();
                String books = settingOperations.getNotificationBooks(applicationContext);

                // The array holds book title, chapter, versicle number, text and ordination at
                // indexes 0 to 4. A chapter " 23 " and number "1" for title "Book" give the
                // heading "Book 23, 1" after trimming.
                String[] notificationData = bookOperations.getRandomVersicleWithBook(sqlDatabase, books);

                String bookTitle = notificationData[0];
                String versicleChapter = notificationData[1].trim();
                String versicleNumber = notificationData[2].trim();
                String contentTitle = bookTitle + " " + versicleChapter + ", " + versicleNumber;
                String contentText = notificationData[3];
                String ordination = notificationData[4];

                NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

                // A fixed id means each new notification replaces the previous one instead of
                // stacking.
                int notificationId = 100;

                Intent intent = new Intent(applicationContext, VersicleActivity.class);
                intent.putExtra("ordination", ordination);
                intent.putExtra("versicle", versicleNumber);
                intent.putExtra("chapter", versicleChapter);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Building the notification that opens the versicle
                PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(applicationContext, "channel_1")
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.bible_ico))
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true);
                mBuilder.setSmallIcon(this.getNotificationIcon());

                mNotificationManager.notify(notificationId, mBuilder.build());
                // Recorded only after the notification was posted; updateMessage swallows its own
                // errors, so storage problems never fail the job.
                updateMessage(applicationContext, ordination, versicleChapter, versicleNumber);

            }
            sqlDatabase.close();

            return ListenableWorker.Result.success();
        } catch (Exception e) {
            if (sqlDatabase != null) {
                sqlDatabase.close();
            }
            // Failures still report success, so WorkManager treats the run as done rather than
            // retrying it.
            return ListenableWorker.Result.success();
        }
    }

    /**
     * ordination, chapter and number must parse as integers; if one does not, Integer.valueOf
     * throws and nothing is stored. Paper is initialised before each access, and the new message
     * goes to the front so the list stays newest first.
     */
    private void updateMessage(Context context, String ordination, String versicleChapter, String versicleNumber) {
        try {
            Paper.init(context);
            Message message = new Message(Integer.valueOf(ordination), Integer.valueOf(versicleChapter), Integer.valueOf(versicleNumber));
            List<Message> messages = Paper.book().read("messages", new ArrayList<Message>());
            messages.add(0, message);
            Paper.book().write("messages", messages);
        } catch (Exception e) {

        }
    }

    /**
     * Picks the small icon by API level: LOLLIPOP and later get one drawable, older versions get
     * another.
     */
    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.ic_stat_action_supervisor_account;
        }
        return R.drawable.bible_ico_small_notification;
    }
}
