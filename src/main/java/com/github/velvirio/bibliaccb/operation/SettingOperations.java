/*
 * Copies the app's stored settings into the shared SessionApplication at startup and writes single
 * values back. Every method opens the same private SharedPreferences file, named with
 * String.valueOf(R.string.preferencesFileName). That is the resource id as a number rather than
 * the resource's text, so any new method must use the same expression to see these values.
 * setupSettings loads the purchase flags before configuring ads, caches the measured ad height on
 * first run, and schedules the verse-of-the-day notification when needed. The other methods store,
 * read or reset single keys with apply, which writes asynchronously.
 */
package com.github.velvirio.bibliaccb.operation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.SettingsActivity;
import com.github.velvirio.bibliaccb.service.AdmobService;
import com.github.velvirio.bibliaccb.utils.Util;

public class SettingOperations {

    /**
     * Fallback for "notificationOrdinations", shared by setupSettings and getNotificationBooks so
     * both return the same value when the key is absent.
     */
    private String defaultSelectedBooks = "0,1,5,8,17,18,19,20,22,26,31,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55,56,57,58,59,60,61,62,63,64,65";

    public void setupSettings(SessionApplication sessionApp, Context context, Activity activity) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(String.valueOf(R.string.preferencesFileName), Context.MODE_PRIVATE);

        sessionApp.setInappAdsBar(sharedPreferences.getBoolean("inAppAdBar", false));
        sessionApp.setInappMoreFeatures(sharedPreferences.getBoolean("inAppMoreFeatures", false));
        sessionApp.setSubscribed(sharedPreferences.getBoolean("subscribed", false));
        sessionApp.setPausedCanceled(sharedPreferences.getBoolean("pausedCanceled", false));
        sessionApp.setPausedCanceledNotified(sharedPreferences.getBoolean("pausedCanceledNotified", false));
        sessionApp.setSubscribeDate(sharedPreferences.getString("subscribeDate", ""));
        sessionApp.setSubscribeType(sharedPreferences.getString("subscribeType", ""));
        // Called only after all seven purchase and subscription values have been copied into the
        // session.
        sessionApp.configureAdsAndFeatures();

        sessionApp.setVersionCode(sharedPreferences.getInt("versionCode", 10));
        sessionApp.setMarkChapterId(sharedPreferences.getInt("markChapterId", 0));
        sessionApp.setVoicePreference(sharedPreferences.getInt("voicePreference", 0));
        sessionApp.setAdsHeight(sharedPreferences.getInt("adsHeight", 0));

        // A stored height of 0 means no height has been saved yet. The AdmobService measurement is
        // stored so later launches skip it.
        if (sessionApp.getAdsHeight() == 0) {
            AdmobService admobService = new AdmobService(activity);
            sessionApp.setAdsHeight(admobService.getAdHeight(context));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("adsHeight", sessionApp.getAdsHeight());
            editor.apply();
        }

        // Read before the verse-day block below, because buildNotification receives this interval.
        sessionApp.setVerseDayInterval(sharedPreferences.getInt("verseDayInterval", 0));
        sessionApp.setNotificationOrdinations(sharedPreferences.getString("notificationOrdinations", defaultSelectedBooks));

        // When the key exists, its value is used, and the notification is rebuilt only if the
        // stored version code is below 78. When it is absent, verse-of-the-day is switched on,
        // saved, and the notification is built once.
        if (sharedPreferences.contains("verseDay")) {
            sessionApp.setVerseDay(sharedPreferences.getBoolean("verseDay", true));
            if (sessionApp.getVersionCode() < 78) {
                new SettingsActivity().buildNotification(sessionApp.getVerseDayInterval(), context);
            }
        }
        else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("verseDay", true);
            editor.apply();
            sessionApp.setVerseDay(true);
            new SettingsActivity().buildNotification(sessionApp.getVerseDayInterval(), context);
        }

        sessionApp.setUserId(sharedPreferences.getInt("profileUserId", 0));
        sessionApp.setProfileImage(sharedPreferences.getString("profileImage", ""));
        sessionApp.setProfileName(sharedPreferences.getString("profileName", ""));
        sessionApp.setProfileEmail(sharedPreferences.getString("profileEmail", ""));

        sessionApp.setInvertColor(sharedPreferences.getBoolean("invertColor", false));
        sessionApp.setFullScreen(sharedPreferences.getBoolean("fullScreen", false));
        sessionApp.setScrollSpeed(sharedPreferences.getInt("scrollSpeed", 1));
        sessionApp.setRated(sharedPreferences.getBoolean("rated", false));
        sessionApp.setCanHelp(sharedPreferences.getBoolean("canHelp", false));
        sessionApp.setTempMessage(sharedPreferences.getBoolean("tempMessage", false));
        sessionApp.setMessageId(sharedPreferences.getInt("messageId", 0));
        sessionApp.setVersionAlreadyChecked(sharedPreferences.getBoolean("versionChecked", false));
        sessionApp.setAlphabeticalOrder(sharedPreferences.getInt("alphabeticalOrder", 0));
        sessionApp.setFontSize(sharedPreferences.getInt("fontSize", 19));
        // The stored int is an id that Util maps to a typeface, with 0 as the default.
        sessionApp.setFontFamily(new Util(activity).getTypeFaceById(sharedPreferences.getInt("fontFamily", 0)));
        sessionApp.setLineDivision(sharedPreferences.getBoolean("lineDivision", false));
        sessionApp.setBookListStyle(sharedPreferences.getInt("bookListStyle", 1));
        sessionApp.setGridStyleChapter(sharedPreferences.getBoolean("gridStyleChapter", false));
        sessionApp.setActionsNearList(sharedPreferences.getBoolean("actionsNearList", false));
        sessionApp.setAudioAutomaticNextChapter(sharedPreferences.getBoolean("audioAutomaticNextChapter", true));
    }

    /**
     * Updates the session copy and the stored value together, so the version check in
     * setupSettings reads the new code on the next launch.
     */
    public void updateVersionCode(Context context, SessionApplication sessionApplication, int versionCode) {
        sessionApplication.setVersionCode(versionCode);
        SharedPreferences sharedPreferences = context.getSharedPreferences(String.valueOf(R.string.preferencesFileName), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("versionCode", versionCode);
        editor.apply();
    }

    /**
     * The generic setters write only to preferences and never touch the session, so a caller must
     * also set the matching session field if it is already loaded.
     */
    public void genericUpdateBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(String.valueOf(R.string.preferencesFileName), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void genericUpdateInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(String.valueOf(R.string.preferencesFileName), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void genericUpdateString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(String.valueOf(R.string.preferencesFileName), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public boolean isNotificationActive(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(String.valueOf(R.string.preferencesFileName), Context.MODE_PRIVATE);
        // Defaults to true, the same default setupSettings uses when reading "verseDay".
        return sharedPreferences.getBoolean("verseDay", true);
    }

    /**
     * Resets the five keys that setupProfile writes, ids to 0 and strings to empty. The session's
     * profile fields are left unchanged.
     */
    public void cleanUpProfile(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(String.valueOf(R.string.preferencesFileName), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("profileUserId", 0);
        editor.putString("profileName", "");
        editor.putString("profileImage", "");
        editor.putString("profileEmail", "");
        editor.putInt("loginType", 0);
        editor.apply();
    }

    /**
     * Stores the session's current profile under the keys setupSettings reads. loginType is read
     * only through getLoginType.
     */
    public void setupProfile(Context context, SessionApplication sessionApp) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(String.valueOf(R.string.preferencesFileName), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("profileUserId", sessionApp.getUserId());
        editor.putString("profileName", sessionApp.getProfileName());
        editor.putString("profileImage", sessionApp.getProfileImage());
        editor.putString("profileEmail", sessionApp.getProfileEmail());
        editor.putInt("loginType", sessionApp.getLoginType());
        editor.apply();
    }

    public String getNotificationBooks(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(String.valueOf(R.string.preferencesFileName), Context.MODE_PRIVATE);
        // Returns the stored value, or defaultSelectedBooks when the key is absent.
        return sharedPreferences.getString("notificationOrdinations", defaultSelectedBooks);
    }

    public int getLoginType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(String.valueOf(R.string.preferencesFileName), Context.MODE_PRIVATE);
        return sharedPreferences.getInt("loginType", 0);
    }
}
