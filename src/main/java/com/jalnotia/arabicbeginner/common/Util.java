/*
 * Static helpers shared by the app: they find the bundled database on storage, tint the status
 * bar, shift coded text back into characters, schedule the daily-learning and favourite-word
 * reminders, pick random indexes for quiz choices, and look up the display name of the language
 * being learned. Both alarm methods cancel any earlier schedule for their receiver before setting
 * a new repeating one, so calling them again replaces the alarm rather than adding one. Language
 * lookups read the code stored by the app's own ReferenceControl.
 */
package com.jalnotia.arabicbeginner.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.jalnotia.arabicbeginner.R;
import com.jalnotia.arabicbeginner.receiver.AlarmLearnDailyReceiver;
import com.jalnotia.arabicbeginner.receiver.AlarmReceiver;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.controler.ReferenceControl;

import java.io.File;

public class Util {

    public static String getDatabaseName() {
        return Def.SDCARD_DB_NEW;
    }

    /**
     * Returns the absolute path of the current database file in the data folder of a storage
     * directory with at least 5 MB (5,242,880 bytes) free, or null when no such directory exists
     * or the file is not there yet.
     */
    public static String getDatabasePath(Context mContext) {

        // get path database
        File dirHidenResource = UtilStorage.getStorageDirByMinFreeSpace(mContext, Def.SDCARD_FOLDER, 1024L * 1024 * 5, true);
        if (dirHidenResource == null) return null;

        File dataDir = new File(dirHidenResource, Def.SDCARD_DATA_FOLDER + File.separator + Def.SDCARD_DB_NEW);
        if (!dataDir.exists()) return null;

        return dataDir.getAbsolutePath();
    }

    /**
     * On KitKat and later the status bar is made translucent first, so the colour view that
     * SystemBarTintManager draws behind it shows through; id is the colour resource for that tint.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void changeSystemStatusBar(int id, Activity mActivity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = mActivity.getWindow();
            WindowManager.LayoutParams winParams = w.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            w.setAttributes(winParams);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(mActivity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(id);
    }

    // decrypt
    public static String decryption(String text, int numdiff) {
        // Null or empty input yields an empty string rather than an exception.
        if (text == null || text.equals("")) return "";
        String result = "";
        char[] cArray = text.toCharArray();
        double collum = numdiff;
        // Each character is shifted down by (numdiff % 10) + 49, so numdiff 13 subtracts 52; a
        // shifted value equal to '@' becomes a space.
        collum = (collum % 10) + 49;

        for (char c : cArray) {
            int ch = c - (int) collum;
            if (ch == '@') {
                ch = ' ';
            }
            result += Character.toString((char) ch);
        }

        return result;
    }

    public static void setAlarmLearnDaily(Context mContext, int day){
        Intent alarmIntent = new Intent(mContext, AlarmLearnDailyReceiver.class);
        // Request code 0 is also used by setAlarmLearnWordFav, but the Intents name different
        // receivers, so the two PendingIntents stay distinct and cancelling one leaves the other
        // alone.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // remove alarm if it's setted before
        alarmManager.cancel(pendingIntent);

        // 24L makes the product long; day 1 gives 86,400,000 ms.
        long dayInMilliseconds = day*24L*60*60*1000;

        // first time to remind
        long currentMillis = System.currentTimeMillis();
        long checkremind = currentMillis + dayInMilliseconds;

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, checkremind , dayInMilliseconds, pendingIntent);
    }

    public static void setAlarmLearnWordFav(Context mContext){
        Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // remove alarm if it's setted before
        alarmManager.cancel(pendingIntent);

        // half hours -> multiply by 30 minutes
        long halfHoursTimes = ReferenceControl.getIntervalHaftHourReminder(mContext);
        // The stored count is a long, so the product does not overflow int; a count of 2 gives
        // 3,600,000 ms, and the first reminder comes one interval from now.
        long halfHoursInMilliseconds = halfHoursTimes*30*60*1000;

        // first time to remind
        long currentMillis = System.currentTimeMillis();
        long checkremind = currentMillis + halfHoursInMilliseconds;

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, checkremind , halfHoursInMilliseconds, pendingIntent);
    }

    /**
     * Returns an int in [from, to] inclusive: for from 1 and to 4, Math.random() * 4 + 1 lies in
     * [1, 5) and truncation gives 1 to 4, with the clamps holding the range. First it discards 0
     * to 99 values, depending on the current millisecond.
     */
    public static int random(int from, int to) {
        // avoid get the same random value if the time between method called is faster
        for (long i =0; i < System.currentTimeMillis() % 100; i++) {
            Math.random();
        }
        double val = (Math.random() * (to - from + 1)) + from;
        int finalrandom = (int) val;
        if (finalrandom > to) {
            finalrandom = to; // avoid equals(max + 1)
        }
        if (finalrandom < from) {
            finalrandom = from; // avoid equals(min -1)
        }
        return finalrandom;
    }

    /**
     * Draws from [min, max] until the value differs from previousIndex, so the range must hold
     * some other value for the loop to end.
     */
    public static int getRandomIndex(int previousIndex, int min, int max) {
        while(true) {
            int random = random(min, max);
            if (random != previousIndex) {
                //set current correct index
                return random;
            }
        }
    }

    /**
     * Like getRandomIndex(previousIndex, min, max), unlike both given indexes.
     */
    public static int getRandomIndex(int index1, int index2, int min, int max) {
        while(true) {
            int random = random(min, max);
            if (random != index1 && random != index2) {
                return random;
            }
        }
    }

    /**
     * Like getRandomIndex(previousIndex, min, max), unlike all three given indexes.
     */
    public static int getRandomIndex(int index1, int index2, int index3, int min, int max) {
        while(true) {
            int random = random(min, max);
            if (random != index1 && random != index2 && random != index3) {
                return random;
            }
        }
    }

    /**
     * Each array entry is "name,code"; the first entry whose trimmed code matches the stored
     * learning code (default "ar") gives the returned name. An entry without a comma has code "",
     * and no match returns "".
     */
    public static String getLanguageLearning(Context mContext){
        String[] arrayLanguages = mContext.getResources().getStringArray(R.array.language_learning_array);
        String[] languages = new String[arrayLanguages.length];
        String[] languageCodes = new String[arrayLanguages.length];
        int select = -1;
        for (int i = 0; i < arrayLanguages.length; i++) {
            String[] lang = arrayLanguages[i].split(",");
            languages[i] = lang[0].trim();
            if (lang.length > 1) {
                languageCodes[i] = lang[1].trim();
            } else {
                languageCodes[i] = "";
            }
            // Fully qualified because the imported ReferenceControl is a different class from the
            // library package.
            if (languageCodes[i].equals(com.jalnotia.arabicbeginner.controller.ReferenceControl.getLanguageCodeLearning(mContext))) {
                select = i;
                break;
            }
        }
        if (select != -1) {
            return languages[select];
        } else {
            return "";
        }
    }
}
