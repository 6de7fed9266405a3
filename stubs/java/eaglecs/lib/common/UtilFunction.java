// Stand-in for the maker's library class eaglecs.lib.common.UtilFunction (not served by any registry): view fades, screen checks, network check and store/mail/share intents.
package eaglecs.lib.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class UtilFunction {

    public static void fadein(Activity activity, int viewId, int durationMs) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            fadeInView(view, durationMs);
        }
    }

    public static void fadeInView(View view, int durationMs) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(durationMs);
        view.startAnimation(animation);
    }

    public static boolean isLandScape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    // ratio of the screen width in pixels, e.g. 0.9
    public static int getSreenWidth(Activity activity, double ratio) {
        return (int) (activity.getResources().getDisplayMetrics().widthPixels * ratio);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Opens the store page of the package, in the store app or else in the browser.
    public static void gotoAppMarket(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    // Opens a mail to the address with the subject; nothing happens when no mail app is installed.
    public static void sendFeedback(Context context, String subject, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void share(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
