// Stand-in for the maker's library class eaglecs.lib.common.UtilToast (not served by any registry): short toasts.
package eaglecs.lib.common;

import android.content.Context;
import android.widget.Toast;

public class UtilToast {

    public static void showMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
