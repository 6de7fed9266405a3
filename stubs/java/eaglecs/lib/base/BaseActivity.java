// Stand-in for the maker's library class eaglecs.lib.base.BaseActivity (not served by any registry): an Activity with an ad stand-in that shows no ads.
package eaglecs.lib.base;

import android.app.Activity;

public class BaseActivity extends Activity {

    // Ad stand-in: there are no ads, so nothing is set up.
    public void initAds(boolean a, boolean b, boolean c, boolean d) {
    }

    // Ad stand-in: no interstitial to show, so the "ad shown" hook runs at once.
    public void displayInterstitial() {
        onAdShowed();
    }

    protected void onAdShowed() {
    }
}
