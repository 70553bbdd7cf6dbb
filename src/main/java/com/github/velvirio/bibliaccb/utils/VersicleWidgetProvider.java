/*
 * Fills the home-screen verse widget with a random verse each time the system asks for an update.
 * It opens the database, picks a verse from the books chosen in the notification settings, writes
 * the reference and text into the widget layout, and makes a tap on either line open
 * VersicleActivity at that verse. All widget ids receive the same verse.
 */
package com.github.velvirio.bibliaccb.utils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.VersicleActivity;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.operation.SettingOperations;

public class VersicleWidgetProvider extends AppWidgetProvider {
	
	private Intent configIntent;
	
	public static final String WIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		SQLiteDatabase db = null;
		try{
			
			// Any failure, including a query that returns nothing usable, goes to the catch, which
			// logs and closes the database; the widget then keeps its earlier content.
			db = DataBaseHelper.configDatabaseForReadingSimple(context);
			BookOperations bookOper = new BookOperations();			
			SettingOperations setOper = new SettingOperations();
			
			// The array is read as book name, chapter, verse, text and ordination, in that order.
			String[] bookdata = bookOper.getRandomVersicleWithBook(db, setOper.getNotificationBooks(context));
	        
	        String bookName    = bookdata[0];
	        String chapter     = bookdata[1];
	        String versicle    = bookdata[2];
	        String text	       = bookdata[3];
	        String ordination  = bookdata[4];
	        
	        // Example: "Gênesis", "1" and "3" give "Gênesis 1, 3", which is shown with a leading
	        // space and a trailing colon.
	        String book = bookName + " " + chapter + ", " + versicle;
	        
	        configIntent = new Intent(context, VersicleActivity.class);
	        configIntent.putExtra("ordination", ordination );
	        configIntent.putExtra("versicle", versicle.trim());
	        configIntent.putExtra("chapter", chapter.trim());
		    
		    // CLEAR_TASK opens VersicleActivity in a fresh task, because the widget launches it
		    // from outside the app.
		    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    
		    RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.versicle_widget);        
		    
		    remoteViews.setTextViewText(R.id.bookTextWidget, " " + book + ":");
		    remoteViews.setTextViewText(R.id.versicleTextWidget, text);
		            
		    // Request code 0 with UPDATE_CURRENT reuses one PendingIntent and replaces its extras,
		    // so both taps point to the newest verse.
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    remoteViews.setOnClickPendingIntent(R.id.versicleTextWidget, pendingIntent);
		    remoteViews.setOnClickPendingIntent(R.id.bookTextWidget, pendingIntent);
		    		    
		    appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
		    
		    // Closed here on success and in the catch on failure.
		    db.close();
		}catch (Exception e){
			System.out.println("---------");
			System.out.println( e.getMessage() ); 
			if (db != null) {
				db.close();
			}
		}  
    }
	
	  protected PendingIntent getPendingSelfIntent(Context context) {
		    return PendingIntent.getBroadcast(context, 0, configIntent, 0);
	  }
	       
}
