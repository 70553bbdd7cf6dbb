/*
 * Holds the app's shared in-memory state for the whole process: reading position, display
 * settings, purchase flags, profile data, the open database and values handed between screens.
 * Activities reach it by casting getApplicationContext(), so each field is one shared copy that
 * any screen reads and writes. Nothing here is persisted; SelectBooksActivity, for example, saves
 * its setting separately after updating this object. Most members are plain accessors. The few
 * with logic derive a subscription tier and price from subscribeType, turn purchase flags into ad
 * and feature flags, and step the book list style through a fixed cycle.
 */
package com.github.velvirio.bibliaccb;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;

import androidx.multidex.MultiDexApplication;

import com.github.velvirio.bibliaccb.model.ThemeReference;

import java.util.List;

public class SessionApplication extends MultiDexApplication {

    private int userId;
    private int versionCode;
    private int fontSize;
    private int verseDayInterval;
    private int scrollSpeed;
    private int markChapterId;
    private String profileImage;
    private String profileName;
    private String profileEmail;
    private String bookName;
    private boolean subscribed;
    private String subscribeDate;
    private String subscribeType;
    private boolean noAds;
    private boolean hasFeatures;
    private boolean inappAdsBar;
    private boolean inappMoreFeatures;
    private boolean invertColor;
    private boolean verseDay;
    private boolean lineDivision;
    private boolean gridStyleChapter;
    private boolean fullScreen;
    private boolean updateSettingsHome;
    private boolean restartAppVersicle;
    private boolean updateSettingsVersicle;
    private boolean restartAppHome;
    private boolean updateSettingsChapter;
    private boolean rated;
    private boolean isVersionAlreadyChecked;
    /**
     * These flags are explicitly initialized to false, which is also the default for a boolean
     * field.
     */
    private boolean subscribeChecked = false;
    private boolean pausedCanceled = false;
    private boolean pausedCanceledNotified = false;
    private boolean versionUpdated = false;
    /**
     * Unlike the other flags, this one starts as true, so automatic advance to the next chapter is
     * on until something turns it off.
     */
    private boolean audioAutomaticNextChapter = true;
    private boolean canRate;
    private boolean canHelp;
    private boolean tempMessage;
    private int menuPosition;
    private int bookOrdination;
    private int lastChapterNumber;
    private int chapterNumber;
    /**
     * Holds the values 1, 2 or 3 as cycled by setNextBookListStyle; 3 is the value isGridStyle
     * tests for.
     */
    private int bookListStyle;
    /**
     * A value of 0 is what isOnlineVoice reports as the online voice.
     */
    private int voicePreference;
    private int adsHeight;
    /**
     * Despite the name, this holds the sort mode: 0 is normal, 1 is alphabetical and 2 is date,
     * matching the three is…Order checks.
     */
    private int alphabeticalOrder;
    private int offlineAdName;
    private String wordToSearch;
    /**
     * The SQLiteDatabase handle is shared through this object, so every screen uses the same
     * handle it was given.
     */
    private SQLiteDatabase database;
    private Typeface fontFamily;
    /**
     * SelectBooksActivity stores comma-separated list positions here and also splits the value
     * without a null check, so it needs a value before that screen opens.
     */
    private String notificationOrdinations;
    private int messageId;
    /**
     * The value stays 0 until setDefaultFabMargin is called.
     */
    private float defaultFabMargin = 0;
    private boolean actionsNearList;
    /**
     * ThemeActivity fills this just before opening the reference screen, so the list travels
     * through this object instead of the intent.
     */
    private List<ThemeReference> tempThemeReference;
    private int loginType;
    private int loggedCodeMessage;

    /**
     * subscribeType must be set first, because equals is called on the field and a null value
     * throws NullPointerException. "Semestre" or "Semestral" gives 2, "Ano" or "Anual" gives 3,
     * and any other text gives 1. The match is exact and case-sensitive, so "anual" gives 1.
     */
    public int getTypeIdByName(){
        int typeId;
        if(subscribeType.equals("Semestre") || subscribeType.equals("Semestral")){
            typeId = 2;
        }else if(subscribeType.equals("Ano") || subscribeType.equals("Anual")){
            typeId = 3;
        }else{
            typeId = 1;
        }
        return typeId;
    }

    /**
     * This uses the same subscribeType matching and null precondition as getTypeIdByName, so tier
     * 2 pairs with "24,99", tier 3 with "44,99" and anything else with "4,99". The result is
     * display text with a comma decimal separator, not a number.
     */
    public String getPaidValue(){
        String value;
        if(subscribeType.equals("Semestre") || subscribeType.equals("Semestral")){
            value = "24,99";
        }else{
            if(subscribeType.equals("Ano") || subscribeType.equals("Anual")){
                value = "44,99";
            }else{
                value = "4,99";
            }
        }
        return value;
    }

    /**
     * This only ever sets flags to true and never clears them, so a flag set earlier stays set
     * even if the purchase flags are later false. Any of the three purchases removes ads, but only
     * the features purchase or a subscription grants features; the ads-bar purchase alone leaves
     * hasFeatures unchanged.
     */
    public void configureAdsAndFeatures(){
        if(isInappAdsBar() || isInappMoreFeatures() || isSubscribed()){
            setNoAds(true);
        }
        if(isInappMoreFeatures() || isSubscribed()){
            setHasFeatures(true);
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Sets the four reading-position fields in one call, so no screen can observe a book name from
     * one position paired with a chapter from another through this method.
     */
    public void setSessionData(String bookName, int chapterNumber, int lastChapterNumber, int bookOrdination){
        this.bookName = bookName;
        this.chapterNumber = chapterNumber;
        this.lastChapterNumber = lastChapterNumber;
        this.bookOrdination = bookOrdination;
    }

    public boolean isInappAdsBar() {
        return inappAdsBar;
    }

    public void setInappAdsBar(boolean inappAdsBar) {
        this.inappAdsBar = inappAdsBar;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public void setChapterNumber(int chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public int getLastChapterNumber() {
        return lastChapterNumber;
    }

    public void setLastChapterNumber(int lastChapterNumber) {
        this.lastChapterNumber = lastChapterNumber;
    }

    public int getBookOrdination() {
        return bookOrdination;
    }

    public void setBookOrdination(int bookOrdination) {
        this.bookOrdination = bookOrdination;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public boolean isInappMoreFeatures() {
        return inappMoreFeatures;
    }

    public void setInappMoreFeatures(boolean inappMoreFeatures) {
        this.inappMoreFeatures = inappMoreFeatures;
    }

    public boolean isInvertColor() {
        return invertColor;
    }

    public void setInvertColor(boolean invertColor) {
        this.invertColor = invertColor;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isVerseDay() {
        return verseDay;
    }

    public void setVerseDay(boolean verseDay) {
        this.verseDay = verseDay;
    }

    public boolean isLineDivision() {
        return lineDivision;
    }

    public void setLineDivision(boolean lineDivision) {
        this.lineDivision = lineDivision;
    }

    public Typeface getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(Typeface fontFamily) {
        this.fontFamily = fontFamily;
    }

    public boolean isGridStyleChapter() {
        return gridStyleChapter;
    }

    public void setGridStyleChapter(boolean gridStyleChapter) {
        this.gridStyleChapter = gridStyleChapter;
    }

    public int getVerseDayInterval() {
        return verseDayInterval;
    }

    public void setVerseDayInterval(int verseDayInterval) {
        this.verseDayInterval = verseDayInterval;
    }

    public String getWordToSearch() {
        return wordToSearch;
    }

    public void setWordToSearch(String wordToSearch) {
        this.wordToSearch = wordToSearch;
    }

    public int getScrollSpeed() {
        return scrollSpeed;
    }

    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getMarkChapterId() {
        return markChapterId;
    }

    public void setMarkChapterId(int markChapterId) {
        this.markChapterId = markChapterId;
    }

    public int getMenuPosition() {
        return menuPosition;
    }

    public void setMenuPosition(int menuPosition) {
        this.menuPosition = menuPosition;
    }

    public int getOfflineAdName() {
        return offlineAdName;
    }

    public void setOfflineAdName(int offlineAdName) {
        this.offlineAdName = offlineAdName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getProfileEmail() {
        return profileEmail;
    }

    public void setProfileEmail(String profileEmail) {
        this.profileEmail = profileEmail;
    }

    public int getAlphabeticalOrder() {
        return alphabeticalOrder;
    }

    /**
     * This and the next two checks test alphabeticalOrder for the exact values 0, 1 and 2, so any
     * other stored value makes all three false.
     */
    public boolean isNormalOrder(){
        return alphabeticalOrder == 0;
    }

    public boolean isAlphabeticalOrder(){
        return alphabeticalOrder == 1;
    }

    public boolean isDateOrder(){
        return alphabeticalOrder == 2;
    }

    public void setAlphabeticalOrder(int alphabeticalOrder) {
        this.alphabeticalOrder = alphabeticalOrder;
    }

    public boolean isRestartAppHome() {
        return restartAppHome;
    }

    public void setRestartAppHome(boolean restartAppHome) {
        this.restartAppHome = restartAppHome;
    }

    public boolean isUpdateSettingsHome() {
        return updateSettingsHome;
    }

    public void setUpdateSettingsHome(boolean updateSettingsHome) {
        this.updateSettingsHome = updateSettingsHome;
    }

    public boolean isRestartAppVersicle() {
        return restartAppVersicle;
    }

    public void setRestartAppVersicle(boolean restartAppVersicle) {
        this.restartAppVersicle = restartAppVersicle;
    }

    public boolean isUpdateSettingsVersicle() {
        return updateSettingsVersicle;
    }

    public void setUpdateSettingsVersicle(boolean updateSettingsVersicle) {
        this.updateSettingsVersicle = updateSettingsVersicle;
    }

    public boolean isUpdateSettingsChapter() {
        return updateSettingsChapter;
    }

    public void setUpdateSettingsChapter(boolean updateSettingsChapter) {
        this.updateSettingsChapter = updateSettingsChapter;
    }

    public int getVoicePreference() {
        return voicePreference;
    }

    /**
     * Only 0 counts as online; every other voicePreference value makes this false.
     */
    public boolean isOnlineVoice(){
        return voicePreference == 0;
    }

    public void setVoicePreference(int voicePreference) {
        this.voicePreference = voicePreference;
    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public int getAdsHeight() {
        return adsHeight;
    }

    public void setAdsHeight(int adsHeight) {
        this.adsHeight = adsHeight;
    }

    public boolean isVersionAlreadyChecked() {
        return isVersionAlreadyChecked;
    }

    /**
     * The field is named isVersionAlreadyChecked, so the parameter does not shadow it and no this
     * qualifier is needed.
     */
    public void setVersionAlreadyChecked(boolean versionAlreadyChecked) {
        isVersionAlreadyChecked = versionAlreadyChecked;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public String getSubscribeDate() {
        return subscribeDate;
    }

    public void setSubscribeDate(String subscribeDate) {
        this.subscribeDate = subscribeDate;
    }

    public String getSubscribeType() {
        return subscribeType;
    }

    public void setSubscribeType(String subscribeType) {
        this.subscribeType = subscribeType;
    }

    public boolean isSubscribeChecked() {
        return subscribeChecked;
    }

    public void setSubscribeChecked(boolean subscribeChecked) {
        this.subscribeChecked = subscribeChecked;
    }

    public boolean isNoAds() {
        return noAds;
    }

    public void setNoAds(boolean noAds) {
        this.noAds = noAds;
    }

    public boolean isHasFeatures() {
        return hasFeatures;
    }

    public void setHasFeatures(boolean hasFeatures) {
        this.hasFeatures = hasFeatures;
    }

    public boolean isPausedCanceled() {
        return pausedCanceled;
    }

    public void setPausedCanceled(boolean pausedCanceled) {
        this.pausedCanceled = pausedCanceled;
    }

    public boolean isPausedCanceledNotified() {
        return pausedCanceledNotified;
    }

    public void setPausedCanceledNotified(boolean pausedCanceledNotified) {
        this.pausedCanceledNotified = pausedCanceledNotified;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public int getBookListStyle() {
        return bookListStyle;
    }

    public void setBookListStyle(int bookListStyle) {
        this.bookListStyle = bookListStyle;
    }

    /**
     * Only style 3 counts as grid.
     */
    public boolean isGridStyle(){
        return bookListStyle == 3;
    }

    /**
     * Cycles the style 1 to 2, 2 to 3 and 3 back to 1. Any other current value, including the
     * default 0 before a style is set, goes to 1.
     */
    public void setNextBookListStyle(){
        if(getBookListStyle() == 1){
            setBookListStyle(2);
        }else if(getBookListStyle() == 2){
            setBookListStyle(3);
        }else{
            setBookListStyle(1);
        }
    }

    public void setNotificationOrdinations(String notificationOrdinations) {
        this.notificationOrdinations = notificationOrdinations;
    }

    public String getNotificationOrdinations() {
        return notificationOrdinations;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public boolean isTempMessage() {
        return tempMessage;
    }

    public void setTempMessage(boolean tempMessage) {
        this.tempMessage = tempMessage;
    }

    public float getDefaultFabMargin() {
        return defaultFabMargin;
    }

    public void setDefaultFabMargin(float defaultFabMargin) {
        this.defaultFabMargin = defaultFabMargin;
    }

    // AUDIO SETUP OPTIONS

    public boolean isAudioAutomaticNextChapter() {
        return audioAutomaticNextChapter;
    }

    public void setAudioAutomaticNextChapter(boolean audioAutomaticNextChapter) {
        this.audioAutomaticNextChapter = audioAutomaticNextChapter;
    }

    public boolean isActionsNearList() {
        return actionsNearList;
    }

    public void setActionsNearList(boolean actionsNearList) {
        this.actionsNearList = actionsNearList;
    }

    public boolean isCanRate() {
        return canRate;
    }

    public void setCanRate(boolean canRate) {
        this.canRate = canRate;
    }

    public boolean isVersionUpdated() {
        return versionUpdated;
    }

    public void setVersionUpdated(boolean versionUpdated) {
        this.versionUpdated = versionUpdated;
    }

    public boolean isCanHelp() {
        return canHelp;
    }

    public void setCanHelp(boolean canHelp) {
        this.canHelp = canHelp;
    }

    /**
     * Returns the stored list reference itself, so changes made by the caller show up for every
     * other reader.
     */
    public List<ThemeReference> getTempThemeReference() {
        return tempThemeReference;
    }

    public void setTempThemeReference(List<ThemeReference> tempThemeReference) {
        this.tempThemeReference = tempThemeReference;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoggedCodeMessage() {
        return loggedCodeMessage;
    }

    public void setLoggedCodeMessage(int loggedCodeMessage) {
        this.loggedCodeMessage = loggedCodeMessage;
    }
}
