/*
 * Thin wrapper that builds a BaseVoiceRecognizer with the given listener, forwarding
 * listen(language) to its start and stop to its stop.
 */
package com.jalnotia.arabicbeginner.voice;

import android.content.Context;

public class NoPopupVoiceRecognizer{
    private BaseVoiceRecognizer voiceRecognizer;
    public NoPopupVoiceRecognizer(Context context, VoiceRecognitionListener listener){
        voiceRecognizer = new BaseVoiceRecognizer(context,listener);
    }
    public void listen(String language){
        voiceRecognizer.start(language);
    }
    public void stop(){
        voiceRecognizer.stop();
    }
}
