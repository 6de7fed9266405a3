// Stand-in for the material-menu drawable eaglecs.lib.materialdesign.menu.MaterialMenuDrawable (not served by any registry): a menu icon drawn as a burger or a back arrow.
package eaglecs.lib.materialdesign.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum Stroke {
        THIN(2);

        final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    public enum IconState {
        BURGER, ARROW
    }

    private static final int SIZE_DP = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState state = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (SIZE_DP * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.dp * density);
    }

    public IconState getIconState() {
        return state;
    }

    public void setIconState(IconState state) {
        this.state = state;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float unit = Math.min(b.width(), b.height()) / (float) SIZE_DP;
        float left = b.centerX() - 9 * unit;
        float right = b.centerX() + 9 * unit;
        float cy = b.centerY();
        if (state == IconState.ARROW) {
            canvas.drawLine(left, cy, right, cy, paint);
            canvas.drawLine(left, cy, left + 7 * unit, cy - 7 * unit, paint);
            canvas.drawLine(left, cy, left + 7 * unit, cy + 7 * unit, paint);
        } else {
            for (int i = -1; i <= 1; i++) {
                canvas.drawLine(left, cy + i * 6 * unit, right, cy + i * 6 * unit, paint);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
