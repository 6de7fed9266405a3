// Stand-in for the maker's library class eaglecs.lib.common.UtilLanguage (not served by any registry): the display (native) language, kept in preferences.
package eaglecs.lib.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import java.util.Arrays;
import java.util.Locale;

public class UtilLanguage {

    private static final String PREF = "UtilLanguage";
    private static final String KEY_LANGUAGE_CODE = "LANGUAGE_CODE";
    // the content DB's language columns
    private static final String[] CODES = {"ar", "en"};

    // The stored code, or the device's language when supported, else "en".
    public static String getLanguageCode(Context context) {
        String device = Locale.getDefault().getLanguage();
        String fallback = Arrays.asList(CODES).contains(device) ? device : "en";
        return context.getSharedPreferences(PREF, 0).getString(KEY_LANGUAGE_CODE, fallback);
    }

    // The language's name in itself, e.g. "English".
    public static String getLanguage(Context context) {
        return getName(getLanguageCode(context));
    }

    private static String getName(String code) {
        Locale locale = new Locale(code);
        return locale.getDisplayLanguage(locale);
    }

    // Applies the stored language to the resources of the context and of the app.
    public static void setLanguageCode(Context context) {
        Locale locale = new Locale(getLanguageCode(context));
        for (Resources res : new Resources[] {context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    // Single-choice dialog of the languages; a choice is saved and applied, then onCommit.onClick(null) runs.
    public static void chooseLanguage(final Context context, final View.OnClickListener onCommit, boolean cancelable) {
        String[] names = new String[CODES.length];
        for (int i = 0; i < CODES.length; i++) {
            names[i] = getName(CODES[i]);
        }
        int checked = Arrays.asList(CODES).indexOf(getLanguageCode(context));
        new AlertDialog.Builder(context)
                .setTitle("Language")
                .setCancelable(cancelable)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.getSharedPreferences(PREF, 0).edit().putString(KEY_LANGUAGE_CODE, CODES[which]).commit();
                        setLanguageCode(context);
                        dialog.dismiss();
                        if (onCommit != null) {
                            onCommit.onClick(null);
                        }
                    }
                })
                .show();
    }
}
