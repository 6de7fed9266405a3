/*
 * Base for quiz fragments that forwards sound playback to an OnClickPhrase listener set by the
 * host; without a listener, every play call does nothing. Subclasses may override playCorrect.
 */
package com.jalnotia.arabicbeginner.fragment.test;

import android.app.Fragment;

import com.jalnotia.arabicbeginner.interfaceobject.OnClickPhrase;

public class BaseTestFragment extends Fragment {
    OnClickPhrase onClickPhrase;

    public void setOnClickPhrase(OnClickPhrase onClickPhrase) {
        this.onClickPhrase = onClickPhrase;
    }

    public void playSound(String fileName) {
        if(onClickPhrase != null)
        onClickPhrase.playSound(fileName);
    }
    public void playincorrect() {
        playSound("incorrect.mp3");
    }

    public void playCorrect() {
        playSound("correct.mp3");
    }
}
