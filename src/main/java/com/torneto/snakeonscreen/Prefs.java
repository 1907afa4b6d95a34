/*
 * Reads and writes app settings and counters in one private SharedPreferences file. Each accessor
 * opens that file by name, and each setter writes one key and calls commit. Getters supply a
 * default when a key was never written. Most default to 0 or false, but sound and first-run
 * default to true, custom delay to 15, and rotation time to Long.MIN_VALUE. The EXTRA_ constants
 * are also used as Intent extra names when starting SnakeService.
 */
package com.torneto.snakeonscreen;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    // To save as preferences
    private static final String SHARED_NAME = "snakeonscreen.shared.name";
    /**
     * EXTRA_ values name Intent extras, not stored keys. EXTRA_SOUND has the same string as
     * KEY_SOUND, but the two live in different places.
     */
    public static final String EXTRA_SIZE = "snakeonscreen.size";
    public static final String EXTRA_DELAY_TIME = "snakeonscreen.delay.time";
    public static final String EXTRA_DELAY_INDEX = "snakeonscreen.delay.index";
    public static final String EXTRA_HIDE_ICON = "snakeonscreen.hide.icon";
    public static final String EXTRA_SOUND = "snakeonscreen.sound";
    /**
     * Keys inside the preferences file; each is read by its getter and written by its setter.
     */
    private static final String KEY_FIRST_TIME_APP_RUN = "snakeonscreen.firstTimeAppRun";
    private static final String KEY_RUNS_AT_LEAST_ONCE = "snakeonscreen.runs.at.least.once";
    private static final String KEY_PRESSED_START = "snakeonscreen.pressed_start";
    private static final String KEY_OTHER_GAMES_ROTATION_TIME = "snakeonscreen.othergamesrotationtime";
    private static final String KEY_OTHER_GAMES_ROTATION_INDEX = "snakeonscreen.othergamesrotationindex";
    private static final String KEY_TIP_COUNTER = "snakeonscreen.tip.counter";
    private static final String KEY_SNAKE_SIZE = "snakeonscreen.snakesize";
    private static final String KEY_SOUND = "snakeonscreen.sound";
    private static final String KEY_TRANSPARENT_ICON = "snakeonscreen.transparent.icon";
    private static final String KEY_DELAY = "snakeonscreen.delay";
    private static final String KEY_TOP_SCORE = "snakeonscreen.game.topscore";
    private static final String KEY_ALREADY_TRIED_TO_CHECKIN = "snakeonscreen.game.alreadyTriedToCheckIn";
    private static final String KEY_RATED = "snakeonscreen.rated";
    private static final String KEY_RATED_TIME = "snakeonscreen.rated.time";
    private static final String KEY_SIGN_ONCE_TOGOOGLEPLAYGAMES = "snakeonscreen.game.signOnceToGooglePlayGames";
    private static final String KEY_DELAY_CUSTOM = "snakeonscreen.delay.custom";
    private static final String KEY_LAST_TIME_AD = "snakeonscreen.game.lastTimeAd";
    private static final String KEY_REMOVE_ANIMAL = "snakeonscreen.remove.animal";

    /**
     * Returns the stored index and stores the next one, wrapping to 0 past maxTipCount - 1. With
     * maxTipCount 3, successive calls return 0, 1, 2, 0. With a maxTipCount of 1 or less, 0 is
     * always stored. A stored index above the range is returned once and then reset to 0.
     */
    public static final int nextTipIndex(Context context, int maxTipCount) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);

        int currentIndex = prefs.getInt(KEY_TIP_COUNTER, 0);
        int nextCounter = currentIndex + 1;
        if (nextCounter > maxTipCount - 1)
            nextCounter = 0;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_TIP_COUNTER, nextCounter);
        // commit writes to disk before returning; its success flag is not checked.
        editor.commit();

        return currentIndex;
    }

    /**
     * Stores the value as given, with no range check.
     */
    public static final void setDelay(Context context, int delay) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_DELAY, delay);
        editor.commit();
    }

    public static final int getDelay(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_DELAY, 0);
    }

    public static final int getCustomDelay(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        // Returns 15 until setCustomDelay has been called.
        return prefs.getInt(KEY_DELAY_CUSTOM, 15);
    }

    public static final void setOtherGamesRotationIndex(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_OTHER_GAMES_ROTATION_INDEX, index);
        editor.commit();
    }

    public static final void setSnakeSize(Context context, int size) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_SNAKE_SIZE, size);
        editor.commit();
    }

    /**
     * Milliseconds stored by setLastTimeAd, or 0 if never set.
     */
    public static final long getLastTimeAd(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(KEY_LAST_TIME_AD, 0);
    }

    /**
     * Key for the time written by setLastTimeRemoveAdsDialog and read by
     * getLastTimeRemoveAdsDialog.
     */
    private static final String KEY_LAST_TIME_REMOVE_ADS_DIALOG = "snakeonscreen.lastTimeRemoveAdsDialog";

    public static final long getLastTimeRemoveAdsDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(KEY_LAST_TIME_REMOVE_ADS_DIALOG, 0);
    }

    /**
     * Milliseconds stored by setRatedTime, or 0 if never set.
     */
    public static final long getRatedTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(KEY_RATED_TIME, 0);
    }

    public static final long getOtherGamesRotationTime(Context context) {
        SharedPreferences prefs = context
                .getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        // Unlike the other time getters, this defaults to Long.MIN_VALUE, not 0. Subtracting that
        // default from System.currentTimeMillis() overflows to a negative long.
        return prefs.getLong(KEY_OTHER_GAMES_ROTATION_TIME, Long.MIN_VALUE);
    }

    public static final int getOtherGamesRotationIndex(Context context) {
        SharedPreferences prefs = context
                .getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_OTHER_GAMES_ROTATION_INDEX, 0);
    }

    /**
     * Set to true by WearMessageListenerService once it starts SnakeService.
     */
    public static final boolean isPressedStart(Context context) {
        SharedPreferences prefs = context
                .getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_PRESSED_START, false);
    }

    public static final boolean hasRunAtLeastOnce(Context context) {
        SharedPreferences prefs = context
                .getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_RUNS_AT_LEAST_ONCE, false);
    }

    /**
     * Defaults to 0. WearMessageListenerService passes the value on as EXTRA_SIZE.
     */
    public static final int getSnakeSize(Context context) {
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).getInt(KEY_SNAKE_SIZE, 0);
    }

    public static final boolean isTransparentIcon(Context context) {
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).getBoolean(KEY_TRANSPARENT_ICON, false);
    }

    public static final boolean isRated(Context context) {
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).getBoolean(KEY_RATED, false);
    }

    /**
     * Only ever writes true; nothing here clears the flag.
     */
    public static final void setAlreadyTriedToCheckIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_ALREADY_TRIED_TO_CHECKIN, true);
        editor.commit();
    }

    /**
     * Stores the wall-clock time at the moment of the call, which can jump if the device clock
     * changes.
     */
    public static final void setLastTimeAd(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_LAST_TIME_AD, System.currentTimeMillis());
        editor.commit();
    }

    public static final void setLastTimeRemoveAdsDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_LAST_TIME_REMOVE_ADS_DIALOG, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Stores the current time, replacing the Long.MIN_VALUE default from then on.
     */
    public static final void setOtherGamesRotationTime(Context context) {
        SharedPreferences prefs = context
                .getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_OTHER_GAMES_ROTATION_TIME, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Writes true only; the rated time is kept under a separate key by setRatedTime.
     */
    public static final void setRated(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_RATED, true);
        editor.commit();
    }

    public static final void setRatedTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_RATED_TIME, System.currentTimeMillis());
        editor.commit();
    }

    // Sets that the app runs at least once
    public static final void setRunsAtLeastOnce(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_RUNS_AT_LEAST_ONCE, true);
        editor.commit();
    }

    /**
     * Writes false. isFirstTimeAppRun defaults to true, so it reports true until this is called.
     */
    public static final void clearFirstTimeAppRun(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_FIRST_TIME_APP_RUN, false);
        editor.commit();
    }

    public static final void setSignedInOnce(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_SIGN_ONCE_TOGOOGLEPLAYGAMES, true);
        editor.commit();
    }

    public static final boolean isSignedInOnce(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_SIGN_ONCE_TOGOOGLEPLAYGAMES, false);
    }

    /**
     * Read back by getCustomDelay, which returns 15 until this is called.
     */
    public static final void setCustomDelay(Context context, int delayTime) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_DELAY_CUSTOM, delayTime);
        editor.commit();
    }

    /**
     * Overwrites without comparing to the stored score, so a lower value replaces a higher one.
     */
    public static final void setTopScore(Context context, int topscore) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_TOP_SCORE, topscore);
        editor.commit();
    }

    /**
     * Unlike the other flag setters, this one can write either true or false.
     */
    public static final void setPressedStart(Context context, boolean value) {
        SharedPreferences prefs = context
                .getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_PRESSED_START, value);
        editor.commit();
    }

    public static final boolean isFirstTimeAppRun(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_FIRST_TIME_APP_RUN, true);
    }

    public static final int getTopScore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_TOP_SCORE, 0);
    }

    public static final void setSound(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_SOUND, status);
        editor.commit();
    }

    public static final void setTransparentIcon(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_TRANSPARENT_ICON, status);
        editor.commit();
    }

    /**
     * Defaults to true, so sound stays on until setSound(false) is stored.
     */
    public static final boolean isSound(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_SOUND, true);
    }

    public static final boolean isAlreadyTriedToCheckIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_ALREADY_TRIED_TO_CHECKIN, false);
    }

    public static final boolean isRemoveAnimalSet(Context context) {
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).getBoolean(KEY_REMOVE_ANIMAL, false);
    }

    public static final void setRemoveAnimal(Context context, boolean value) {
        context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_REMOVE_ANIMAL, value).commit();
    }
}
