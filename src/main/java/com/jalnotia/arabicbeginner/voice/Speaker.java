package com.jalnotia.arabicbeginner.voice;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * The round speaker button: raised while listening, swells with the voice level, hidden between
 * questions.
 */
public class Speaker {
    private final View view;
    private final float moveUpDistance;
    private boolean voicing = false;

    public Speaker(Context context, View frSpeaker) {
        view = frSpeaker;
        moveUpDistance = 120 * context.getResources().getDisplayMetrics().density;
    }

    public void setColorDefault(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        view.setBackground(circle);
    }

    public void show() {
        view.animate().cancel();
        view.setTranslationY(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setAlpha(1);
        view.setVisibility(View.VISIBLE);
    }

    public void moveUp(long ms) {
        view.animate().translationY(-moveUpDistance).setDuration(ms).start();
    }

    public void moveDown(long ms) {
        view.animate().translationY(0).setDuration(ms).start();
    }

    // Level meter: dB from 0 to 10 scales the button from 1 to 1.5; quieter stays at 1.
    public void update(double level) {
        float scale = 1 + (float) Math.max(0, Math.min(level, 10)) / 20;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public boolean isVoicing() {
        return voicing;
    }

    public void setVoicing(boolean voicing) {
        this.voicing = voicing;
    }

    public void stop() {
        voicing = false;
        view.setScaleX(1);
        view.setScaleY(1);
    }

    // Fades out while going back down, then stays invisible until show().
    public void hideAnimation(long ms) {
        stop();
        if (ms <= 0) {
            view.animate().cancel();
            view.setTranslationY(0);
            view.setAlpha(0);
            view.setVisibility(View.INVISIBLE);
            return;
        }
        view.animate().translationY(0).alpha(0).setDuration(ms).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    // After the system recognizer screen the button never rose: it drops out of sight, then resets.
    public void hideAnimationForGgSpeak(long ms) {
        stop();
        view.animate().translationY(moveUpDistance).alpha(0).setDuration(ms).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
                view.setTranslationY(0);
            }
        }).start();
    }
}
