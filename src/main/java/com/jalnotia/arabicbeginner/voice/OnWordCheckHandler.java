/*
 * Callback interface that receives a result string through updateUI.
 */
package com.jalnotia.arabicbeginner.voice;

public interface OnWordCheckHandler {
	public void updateUI(String result);
}
