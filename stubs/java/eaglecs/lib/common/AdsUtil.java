// Stand-in for the maker's library class eaglecs.lib.common.AdsUtil (not served by any registry): ad stand-in that shows no banner.
package eaglecs.lib.common;

import android.app.Activity;
import android.view.ViewGroup;

public class AdsUtil {

    // There are no ads: the banner slot is left empty.
    public static void addAdMod(Activity activity, ViewGroup container) {
    }
}
