/*
 * Robolectric tests that drive the daily verse end to end: the Settings switch and interval
 * buttons, the enqueued WorkManager worker run by hand, the home-screen widget, the boot receiver
 * and MyReceiver. Each test seeds SharedPreferences through prefs() before launchHome(). On a
 * fresh install that launch enqueues the unique "notification_worker" periodic work, while the
 * boot test shows that an already stored versionCode skips it. scheduled() reads the enqueued
 * WorkSpec back from WorkManager's Room database. Book key "30" holds a single one-verse chapter,
 * so any random verse pick is predictable. assertVerseNotification and assertOpensObadias hold the
 * checks shared by the worker, widget and receiver tests.
 */
package com.github.velvirio.bibliaccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.github.velvirio.bibliaccb.model.Message;
import com.github.velvirio.bibliaccb.utils.VersicleWidgetProvider;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import io.paperdb.Paper;

/** T4 daily-verse settings, X1 its worker, X2 the widget, X3 the boot receiver, X4 MyReceiver. */
public class HandlersJobsTest extends AppTestBase {

    /**
     * Unique work name, also used as the tag for cancelAllWorkByTag and in the worker's tag list.
     */
    private static final String WORK = "notification_worker";
    /**
     * Compared with WorkSpec.intervalDuration: the default interval gives DAY and verseDayInterval
     * 1 gives HALF_DAY.
     */
    private static final long DAY = TimeUnit.HOURS.toMillis(24);
    private static final long HALF_DAY = TimeUnit.HOURS.toMillis(12);
    // Obadias (ordination 30) has one chapter of one verse in the sample data
    private static final String OBADIAS = "30";
    /**
     * Placeholder verse text the sample data holds; the notification, the widget and the verse
     * screen must all show it.
     */
    private static final String OBADIAS_TEXT = "(texto deste capítulo não incluído nesta amostra)";

    @Test
    public void settingsTurnTheDailyVerseOnOffAndOnceOrTwiceADay() throws Exception {
        HomeActivity home = launchHome();
        // Right after the first start, the work is enqueued with the once-a-day interval.
        assertEquals(DAY, scheduled().intervalDuration);
        SettingsActivity settings = fromDrawer(home, R.id.nav_settings);
        View once = settings.findViewById(R.id.btn_once_day);

        settings.findViewById(R.id.btn_twice_day).performClick();
        idleFor(500);
        // Twice a day stores verseDayInterval 1 and re-enqueues the work at 12 hours.
        assertEquals(1, prefs().getInt("verseDayInterval", 0));
        assertEquals(HALF_DAY, scheduled().intervalDuration);
        View card = settings.findViewById(R.id.card_notification);
        // Walks up from the card to the enclosing ScrollView, summing getTop so that top is the
        // card's offset in the scroll content; card ends as the ScrollView's direct child, whose
        // parent is then scrolled so the screenshot shows the card.
        int top = 0;
        for (View v = card; !(v instanceof android.widget.ScrollView); v = (View) v.getParent()) {
            top += v.getTop();
            card = v;
        }
        ((View) card.getParent()).scrollTo(0, top);
        snap(settings, "T4");

        // Switching off stores verseDay false, leaves no enqueued work and disables the interval
        // button.
        settings.findViewById(R.id.versicle_day).performClick();
        idleFor(500);
        assertFalse(prefs().getBoolean("verseDay", true));
        assertNull(scheduled());
        assertFalse(once.isEnabled());

        // Switching on again restores the 12-hour interval, because verseDayInterval still holds
        // 1.
        settings.findViewById(R.id.versicle_day).performClick();
        idleFor(500);
        assertTrue(prefs().getBoolean("verseDay", false));
        assertEquals(HALF_DAY, scheduled().intervalDuration);
        once.performClick();
        idleFor(500);
        assertEquals(DAY, scheduled().intervalDuration);
    }

    @Test
    public void dailyVerseWorkerNotifiesTheVerseAndFilesItInTheInbox() throws Exception {
        // Written before launch so the worker draws its verse from book 30 only.
        prefs().edit().putString("notificationOrdinations", OBADIAS).commit();
        launchHome();
        WorkSpec spec = scheduled();
        Configuration configuration = WorkManagerImpl.getInstance(context).getConfiguration();
        // Builds the worker's parameters from the stored WorkSpec (same id, input and run attempt
        // count) so the worker can run synchronously on this thread.
        WorkerParameters parameters = new WorkerParameters(UUID.fromString(spec.id), spec.input,
                Collections.singletonList(WORK), new WorkerParameters.RuntimeExtras(), spec.runAttemptCount,
                configuration.getExecutor(), WorkManagerImpl.getInstance(context).getWorkTaskExecutor(),
                configuration.getWorkerFactory(), null, null);
        // Created through the configured factory from the stored class name, so this runs whatever
        // class the app enqueued.
        androidx.work.Worker worker = (androidx.work.Worker) configuration.getWorkerFactory()
                .createWorkerWithDefaultFallback(context, spec.workerClassName, parameters);
        assertEquals(ListenableWorker.Result.success(), worker.doWork());

        Intent tap = assertVerseNotification();
        // Besides notifying, the worker files a Message in Paper's "messages" list that points at
        // book 30, chapter 1, verse 1.
        List<Message> inbox = Paper.book().read("messages");
        assertEquals(Arrays.asList(30, 1, 1), Arrays.asList(inbox.get(0).getBookOrdination(),
                inbox.get(0).getChapter(), inbox.get(0).getVersicle()));
        assertOpensObadias(tap);
    }

    @Test
    public void widgetShowsARandomVerseOfTheChosenBooksAndOpensIt() throws Exception {
        prefs().edit().putString("notificationOrdinations", OBADIAS).commit();
        launchHome();
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        // Binds widget id 7 to the provider in the shadow manager; the update broadcast for that
        // id makes the provider fill its views.
        shadowOf(widgets).bindAppWidgetId(7, new ComponentName(context, VersicleWidgetProvider.class));
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        idleFor(100);

        View widget = shadowOf(widgets).getViewFor(7);
        // The reference line starts with a space and is followed by the verse text.
        assertEquals(Arrays.asList(" Obadias 1, 1:", OBADIAS_TEXT), texts(widget));
        widget.findViewById(R.id.versicleTextWidget).performClick();
        // The widget's click intent is started from the application context, so it is read from
        // the application's shadow and not an activity's.
        Intent tap = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedActivity();
        assertOpensObadias(tap);
    }

    @Test
    public void bootReschedulesTheDailyVerseOnlyWhenItIsOn() throws Exception {
        // an up-to-date install with the daily verse on, twice a day
        prefs().edit().putInt("versionCode", 78).putBoolean("verseDay", true).putInt("verseDayInterval", 1).commit();
        // versionCode is already 78, so this launch enqueues nothing; any work found later can
        // only come from the boot receiver.
        launchHome();
        assertNull(scheduled());
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleFor(100);
        // The boot receiver keeps verseDayInterval 1 and enqueues at 12 hours.
        assertEquals(HALF_DAY, scheduled().intervalDuration);

        // turned off, as the Settings switch leaves it
        prefs().edit().putBoolean("verseDay", false).commit();
        // Cleared by hand so that the check below shows whether boot re-enqueues while verseDay is
        // false.
        WorkManager.getInstance(context).cancelAllWorkByTag(WORK);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleFor(100);
        assertNull(scheduled());
    }

    @Test
    public void myReceiverNotifiesARandomVerseOnlyWhenNotificationsAreOn() throws Exception {
        prefs().edit().putString("notificationOrdinations", OBADIAS).commit();
        launchHome();
        // Explicit broadcast aimed at MyReceiver.
        context.sendBroadcast(new Intent(context, MyReceiver.class));
        idleFor(100);
        assertOpensObadias(assertVerseNotification());

        prefs().edit().putBoolean("verseDay", false).commit();
        // Clears the first notification so that any notification counted below can only come from
        // the second broadcast.
        notifications().cancelAll();
        context.sendBroadcast(new Intent(context, MyReceiver.class));
        idleFor(100);
        assertEquals(0, shadowOf(notifications()).size());
    }

    // ---- helpers ----

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The daily-verse work waiting to run, as WorkManager stored it, or null. */
    private WorkSpec scheduled() throws Exception {
        // Only an ENQUEUED entry counts; cancelled or finished entries are skipped, so null means
        // nothing is pending.
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosForUniqueWork(WORK).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                // Room refuses queries on the main thread
                FutureTask<WorkSpec> read = new FutureTask<>(() -> WorkManagerImpl.getInstance(context)
                        .getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString()));
                // Runs the DAO read on a new thread and blocks on its result.
                new Thread(read).start();
                return read.get();
            }
        }
        return null;
    }

    /** Checks the verse notification on the app's channel; answers the intent its tap sends. */
    private Intent assertVerseNotification() {
        // 100 is the notification id the verse notification is posted under.
        Notification notification = shadowOf(notifications()).getNotification(100);
        assertNotNull(notification);
        assertEquals("channel_1", notification.getChannelId());
        // The channel must also be registered, because a notification on an unregistered channel
        // is not shown on API 26 and later.
        assertNotNull(notifications().getNotificationChannel("channel_1"));
        assertEquals("Obadias 1, 1", shadowOf(notification).getContentTitle().toString());
        assertEquals(OBADIAS_TEXT, shadowOf(notification).getContentText().toString());
        // Unwraps the intent held by the notification's PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private void assertOpensObadias(Intent tap) throws Exception {
        // The tap intent carries ordination, chapter and verse as strings.
        assertEquals(Arrays.asList(OBADIAS, "1", "1"), Arrays.asList(tap.getStringExtra("ordination"),
                tap.getStringExtra("chapter"), tap.getStringExtra("versicle")));
        Activity verse = start(tap);
        assertTrue(verse instanceof VersicleActivity);
        String shown = texts(verse.getWindow().getDecorView()).toString();
        // The verse screen shows the abbreviated book and chapter with the verse text; the shown
        // text is the failure message.
        assertTrue(shown, shown.contains("Obad. 1") && shown.contains(OBADIAS_TEXT));
    }
}
