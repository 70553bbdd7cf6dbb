/*
 * Fills the home-screen widget with a random verse on each update. onUpdate fetches a verse from
 * the notification books, writes the reference and the text into the widget layout, and makes both
 * text views open VersicleActivity at that verse. The database handle and the launch intent are
 * kept in fields, so getPendingSelfIntent has an intent only after onUpdate has run.
 */
package com.github.velvirio.bibliaccb;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;

import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.utils.DataBaseHelper;

public class VersicleWidgetProvider extends AppWidgetProvider {

    public static final String  WIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    private SQLiteDatabase database;
    private Intent configIntent;


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        database =  DataBaseHelper.configDatabaseForReadingSimple(context);

        // Indexes 0 to 4 hold the book name, chapter, verse number, verse text and ordination;
        // there is no try block here, so an exception from this lookup propagates out of onUpdate.
        String[] result = new BookOperations().getRandomVersicleWithBook(database, new SettingOperations().getNotificationBooks(context));

        String bookName = result[0];
        String chapterNumber = result[1];
        String versicleNumber = result[2];
        String bookTextContent = bookName + " " + chapterNumber + ", " + versicleNumber;
        String versicleContent = result[3];
        String bookOrdination = result[4];

        configIntent = new Intent(context, VersicleActivity.class);
        configIntent.putExtra("ordination",bookOrdination);
        configIntent.putExtra("versicle",versicleNumber.trim());
        configIntent.putExtra("chapter",chapterNumber.trim());
        // NEW_TASK is needed because the launch does not come from an activity; CLEAR_TASK clears
        // that task's existing activities first.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.versicle_widget);

        // Example: Salmos, chapter 23, verse 1 shows as Biblia CCB - Salmos 23, 1:
        remoteViews.setTextViewText(R.id.bookTextWidget, "Biblia CCB - " + bookTextContent + ":");
        remoteViews.setTextViewText(R.id.versicleTextWidget, versicleContent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and swaps in the
        // newest verse's extras.
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.versicleTextWidget, configPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.bookTextWidget, configPendingIntent);

        // Every widget id in the array receives the same views, so all instances show the same
        // verse.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    protected PendingIntent getPendingSelfIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, configIntent, 0);
    }
}
