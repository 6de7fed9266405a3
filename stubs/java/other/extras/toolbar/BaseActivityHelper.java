// Stand-in for the material-menu helper other.extras.toolbar.BaseActivityHelper (not served by any registry): opens and closes the side menu (a DrawerLayout) and keeps the toolbar icon in step.
package other.extras.toolbar;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import eaglecs.lib.materialdesign.menu.MaterialMenuDrawable;

public class BaseActivityHelper {

    private DrawerLayout drawer;

    // Finds the DrawerLayout under root; the icon shows an arrow while the menu is open.
    public void init(View root, final MaterialMenuIconToolbar icon) {
        drawer = findDrawer(root);
        if (drawer == null) return;
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                icon.setState(MaterialMenuDrawable.IconState.ARROW);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                icon.setState(MaterialMenuDrawable.IconState.BURGER);
            }
        });
    }

    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) return (DrawerLayout) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout found = findDrawer(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // true while the side menu is open
    public boolean getState() {
        return drawer != null && drawer.isDrawerOpen(GravityCompat.START);
    }

    // Closes the menu when the given state is open, otherwise opens it.
    public void changeStatus(boolean open) {
        if (drawer == null) return;
        if (open) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }
}
