/*
 * Declares a broadcast receiver whose onReceive does nothing, plus a constant holding a widget
 * action string.
 */
package com.github.velvirio.bibliaccb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class VersicleWidgetIntentReceiver extends BroadcastReceiver {

        public static final String WIDGET = "android.appwidget.action.APPWIDGET_RECEIVER";

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
