/*
 * Callback interface whose single method receives a word string through playSound.
 */
package com.jalnotia.arabicbeginner.interfaceobject;

public interface OnClickPhrase {
	public void playSound(String word);
}
