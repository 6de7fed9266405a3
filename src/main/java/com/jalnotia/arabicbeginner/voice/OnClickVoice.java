/*
 * Callback interface whose single method receives a question number.
 */
package com.jalnotia.arabicbeginner.voice;

public interface OnClickVoice {
	public void startVoice(int questionNumber);
}
