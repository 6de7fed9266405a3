// Stand-in for the maker's library class eaglecs.lib.base.BaseActionBarActivity (not served by any registry): AppCompatActivity with image loading, ad and billing stand-ins.
package eaglecs.lib.base;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseActionBarActivity extends AppCompatActivity {

    // Ad stand-in: there are no ads, so nothing is set up.
    public void initAds(boolean a, boolean b, boolean c) {
    }

    public void initImageLoader(Context context) {
        initLoader(context);
    }

    private static void initLoader(Context context) {
        if (ImageLoader.getInstance().isInited()) return;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build());
    }

    public static void mDisplayImage(String url, ImageView imageView) {
        // Screens other than Home may show images first; the loader is then set up from the view's context.
        initLoader(imageView.getContext());
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    // Billing stand-in: nothing can be bought, so the app is never paid.
    public boolean isPurchased() {
        return false;
    }

    // Billing stand-in: tells the user the purchase is not available; the app stays unpaid.
    public void purchaseApp() {
        showToast("Purchase is not available in this version.");
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
