// Stand-in for the maker's library class eaglecs.lib.base.BaseSplashActivity (not served by any registry): a plain Activity.
package eaglecs.lib.base;

import android.app.Activity;

public class BaseSplashActivity extends Activity {
}
