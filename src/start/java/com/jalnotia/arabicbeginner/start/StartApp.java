package com.jalnotia.arabicbeginner.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnotia.arabicbeginner.AppTestSupport;
import com.jalnotia.arabicbeginner.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs the app in its host, Robolectric, as a device would. It starts the
 * content-server stand-in, launches SplashActivity, grants permission prompts, starts each activity
 * the app asks for, lets time pass, and delivers the taps given in -Dtaps ("|"-separated: a view id
 * name, "id:N" for item N of a list or grid, "navigation" for the toolbar button, "back", "wait",
 * or a text shown on screen, such as a dialog item). After each step it prints the activity on top
 * with its visible texts and writes a PNG of the screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private int step = 0;
    private int toasts = 0;
    private ShadowActivity.PermissionsRequest answered;
    private Bitmap frame;

    @Test
    public void start() throws Exception {
        AppTestSupport.startContentServer();
        stack.add(open(Robolectric.buildActivity(SplashActivity.class)));
        report("launch");
        settle();
        report("start-up");
        String taps = System.getProperty("taps", "");
        for (String tap : taps.split("\\|")) {
            if (tap.trim().isEmpty()) continue;
            tap(tap.trim());
            settle();
            report(tap.trim());
        }
    }

    /** Sets the activity up and, as the device's system does, tells its window the status bar's height. */
    private <T extends Activity> ActivityController<T> open(ActivityController<T> controller) {
        controller.setup();
        View decor = controller.get().getWindow().getDecorView();
        int id = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = id == 0 ? 0 : app.getResources().getDimensionPixelSize(id);
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(android.graphics.Insets.of(0, statusBar, 0, 0)).build());
        decor.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Lets about four seconds pass, doing the host's part on the way. */
    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                System.out.println("   (permission granted: " + String.join(", ", request.requestedPermissions) + ")");
                top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    stack.get(stack.size() - 1).pause().stop();
                    stack.add(open(Robolectric.buildActivity(type, next)));
                    report("opens " + type.getSimpleName());
                } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    System.out.println("   (the app sends an intent to another app: " + next + ")");
                }
            }
            for (int k = stack.size() - 1; k >= 0; k--) {
                if (stack.get(k).get().isFinishing() && stack.size() > 1) {
                    boolean wasTop = k == stack.size() - 1;
                    System.out.println("   (" + stack.get(k).get().getClass().getSimpleName() + " finishes)");
                    stack.remove(k).pause().stop().destroy();
                    if (wasTop) stack.get(stack.size() - 1).restart().resume();
                }
            }
            // a frame, as the device's renderer draws one: view animations such as the side menu's advance on draws
            View decor = top().getWindow().getDecorView();
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
                    frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                }
                decor.draw(new Canvas(frame));
            }
            Thread.sleep(100);
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private void tap(String tap) {
        System.out.println("-> tap " + tap);
        if (tap.equals("back")) {
            top().onBackPressed();
            return;
        }
        if (tap.equals("wait")) return;
        String name = tap;
        int position = -1;
        if (tap.matches(".*:\\d+")) {
            name = tap.substring(0, tap.lastIndexOf(':'));
            position = Integer.parseInt(tap.substring(tap.lastIndexOf(':') + 1));
        }
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View root : roots()) {
            View view = tap.equals("navigation") ? find(root, null) : id != 0 ? root.findViewById(id) : null;
            if (view instanceof AdapterView && position >= 0) {
                AdapterView<?> list = (AdapterView<?>) view;
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
                return;
            }
            if (view == null) view = find(root, tap);
            if (view != null) {
                click(view);
                return;
            }
        }
        System.out.println("   (nothing on screen answers to " + tap + ")");
    }

    /** The shown view with the given text, or the toolbar's navigation button when text is null. */
    private View find(View view, String text) {
        if (!view.isShown()) return null;
        if (text == null ? view instanceof ImageButton && view.getParent() instanceof android.support.v7.widget.Toolbar
                : view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        view.performClick();
    }

    private void texts(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private void report(String what) throws Exception {
        step++;
        Activity activity = top();
        System.out.println("== step " + step + " (" + what + "): " + activity.getClass().getSimpleName());
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println("   texts: " + texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            List<String> dialogTexts = new ArrayList<>();
            texts(dialogView, dialogTexts);
            System.out.println("   dialog: " + dialogTexts);
            canvas.drawColor(0x88000000);
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", step, what.replaceAll("[^A-Za-z0-9_]", "_")));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + png.getPath());
    }
}
