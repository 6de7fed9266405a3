// Stand-in for the material-menu helper other.extras.toolbar.MaterialMenuIconToolbar (not served by any registry): puts a MaterialMenuDrawable on the activity's Toolbar as its navigation icon.
package other.extras.toolbar;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import eaglecs.lib.materialdesign.menu.MaterialMenuDrawable;

public abstract class MaterialMenuIconToolbar {

    private final MaterialMenuDrawable drawable;
    private boolean neverDrawTouch;

    public MaterialMenuIconToolbar(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        drawable = new MaterialMenuDrawable(activity, color, stroke);
        Toolbar toolbar = (Toolbar) activity.findViewById(getToolbarViewId());
        if (toolbar != null) {
            toolbar.setNavigationIcon(drawable);
        }
    }

    public abstract int getToolbarViewId();

    // kept for callers; this drawable draws no touch feedback either way
    public void setNeverDrawTouch(boolean neverDrawTouch) {
        this.neverDrawTouch = neverDrawTouch;
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }
}
