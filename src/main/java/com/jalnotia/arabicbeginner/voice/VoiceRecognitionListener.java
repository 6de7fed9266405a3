package com.jalnotia.arabicbeginner.voice;

/**
 * Callbacks of BaseVoiceRecognizer; all arrive on the main thread.
 */
public interface VoiceRecognitionListener {
    // The recognizer is ready and listening.
    void onStartOfSpeech();
    // Input level in dB (RMS), roughly -2 to 10.
    void onSpeeching(double level);
    // Best candidate and its similarity (0..1) to the phrase asked for.
    void onResultOfSpeech(double score, String speech);
    void onErrorOfSpeech(String error);
}
