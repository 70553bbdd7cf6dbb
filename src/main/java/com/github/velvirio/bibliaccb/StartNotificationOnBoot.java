/*
 * Schedules the verse notification again once the device has finished booting. Only the
 * BOOT_COMPLETED action is handled, and only while the notification setting is on; the saved
 * interval is then passed to SettingsActivity.buildNotification. Any exception is logged instead
 * of rethrown.
 */
package com.github.velvirio.bibliaccb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.github.velvirio.bibliaccb.operation.SettingOperations;
import com.github.velvirio.bibliaccb.utils.DataBaseHelper;

public class StartNotificationOnBoot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
                SQLiteDatabase database = DataBaseHelper.configDatabaseForReadingSimple(context);
                boolean notificationIsOn = new SettingOperations().isNotificationActive(context);
                if(notificationIsOn) {
                    // The interval defaults to 0 when verseDayInterval was never saved, and the
                    // preferences file is opened under String.valueOf of the resource id.
                    new SettingsActivity().buildNotification(context.getSharedPreferences(String.valueOf(R.string.preferencesFileName), Context.MODE_PRIVATE).getInt("verseDayInterval", 0), context);
                }
            }
        }catch(Exception e){
            Log.w("boot_broadcast_poc","starting service...");

            Log.d("BootReceiver", "BootReceiver received!");

            Log.w("Error", e.getMessage());
        }
    }
}
