/*
 * Reads and writes app settings in the private SharedPreferences file "MY_REF": a generic int per
 * key, the code of the language being learned, and whether first-run setup has finished. Each
 * setter calls commit, so the value is written before it returns and the next getter sees it.
 */
package com.jalnotia.arabicbeginner.controller;

import android.content.Context;
import android.content.SharedPreferences;

public class ReferenceControl {

	private final static String MY_REF = "MY_REF";
	private static final String IS_GET_STARTED = "IS_GET_STARTED";
	private static final String LANGUAGE_CODE_LEARNING = "LANGUAGE_CODE_LEARNING";

	
	public static int getIntValue(Context context, String table){
		SharedPreferences pref = context.getSharedPreferences(MY_REF, 0);
		// A key that was never stored reads as 0.
		return pref.getInt(table, 0);
	}

	public static void putIntValue(Context context, String table, int value) {		
		SharedPreferences pref = context.getSharedPreferences(MY_REF, 0);
		SharedPreferences.Editor editor = pref.edit(); 
		editor.putInt(table, value); 
		editor.commit();
	}

	public static void setLanguageCodeLearning(Context mContext, String languageCode) {
		SharedPreferences pref = mContext.getSharedPreferences(MY_REF, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(LANGUAGE_CODE_LEARNING, languageCode);
		editor.commit();
	}

	public static String getLanguageCodeLearning(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences(MY_REF, 0);
		// Defaults to "ar" until setLanguageCodeLearning stores a code; Def and Util build audio
		// paths, download URLs and the language name from this value.
		return pref.getString(LANGUAGE_CODE_LEARNING, "ar");
	}

	public static void setGetStarted(Context mContext, Boolean isGetStarted) {
		SharedPreferences pref = mContext.getSharedPreferences(MY_REF, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(IS_GET_STARTED, isGetStarted);
		editor.commit();
	}

	public static Boolean isGetStarted(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences(MY_REF, 0);
		// Defaults to false until the first-run screen saves it, so the first launch shows the
		// language choice and later launches go straight to Home.
		return pref.getBoolean(IS_GET_STARTED, false);
	}
}
