package com.jalnotia.arabicbeginner.common;

import android.content.Context;

import com.jalnotia.arabicbeginner.R;
import com.jalnotia.arabicbeginner.controller.ReferenceControl;

import java.io.File;

/**
 * Shared constants for storage paths, result codes, message ids and test types.
 */
public class Def {

	public final static String SDCARD_RECORD_FOLDER_NAME = "recorder";

	/**
	 * Result codes set on a WebserviceMess by ServerDataController, and OK or FAIL as the result of
	 * DownloadAudioActivity; RST_CODE_FAIL_SDCARD means no storage directory had the required free
	 * space.
	 */
	public final static int RST_CODE_OK = 200;
	public final static int RST_CODE_FAIL = 1;
	public final static int RST_CODE_FAIL_SDCARD = 300;

	/**
	 * Used as Message.what and as the switch key in ServerDataController.doInBackground, so each
	 * id must stay distinct.
	 */
	public final static int MESS_ID_CHECK_DB_ON_START_UP = 0;
	public final static int MESS_ID_GET_LIST_CATEGORY = 2;
	public final static int MESS_ID_GET_LIST_TOPIC = 3;
	public final static int MESS_ID_GET_ALL_LIST_PHRASE = 4;

	public final static int MAX_TYPE = 5;
	public final static int MAX_TYPE_WITH_NATIVE =7;

	// the scores to update to fav words
	public static final int NUM_SCORE_CORRECT = 7;
	public static final int NUM_SCORE_INCORRECT = -3;
	public static final int NUM_SCORE_NEXT = 4;

	public final static int TYPE_TEST_LISTENING_CHOOSE_WORD = 0; // listener and choose read word
	public final static int TYPE_TEST_IMAGE_CHOOSE_WORD = 1; // choose read word belongs to the image
	public final static int TYPE_TEST_WORD_CHOOSE_IMAGE = 2; // choose image belongs to the word
	public final static int TYPE_TEST_LISTENING_CHOOSE_IMAGE = 3; // listening and choose image
	public final static int TYPE_TEST_NATIVE_CHOOSE_WORD = 6;
	public final static int TYPE_TEST_WORD_CHOOSE_NATIVE = 7; // nearly like native learning
	public final static int TYPE_TEST_LEARN_PHRASE = 10;

	// for change from fragment home to other
	public final static int TYPE_CHANGE_FRAGMENT_FAV = 2;
	public final static int TYPE_CHANGE_FRAGMENT_TEST = 5;
	public final static int TYPE_CHANGE_FRAGMENT_SETTING = 4;

	// the number of days for remind the user learn daily
	public static final int NUM_DAY_ALARM_LEARN_DAILY = 1;

	public final static String SDCARD_FOLDER = ".jalnotia.languagesbeginner";
	public final static String SDCARD_AUDIO_FOLDER = "audio";
	public final static String SDCARD_DATA_FOLDER = "data";
	/**
	 * Active database file; ServerDataController deletes SDCARD_DB_OLD after copying the assets.
	 */
	public final static String SDCARD_DB_NEW = "languagesbeginner_v4.db";
	public final static String SDCARD_DB_OLD = "languagesbeginner_v3.db";
	public final static String AUDIO_ZIP_FILENAME = "audio";
	public final static String TYPE_IMAGE_NAME = ".png";
	public final static String TYPE_MP3_NAME = ".mp3";
	public final static String TYPE_ZIP_NAME = ".zip";

	/**
	 * The filename is appended as given, so it must already carry its extension.
	 */
	public static String getUrlImage(Context context, String filename) {
		return context.getString(R.string.hosturl) + context.getString(R.string.keyurl) + "/image/" + filename;
	}

	/**
	 * With the default language code "ar" this ends in "/mp3/ar.zip".
	 */
	public static String getUrlMp3Zip(Context context) {
		return context.getString(R.string.hosturl) + context.getString(R.string.keyurl) + "/mp3/" + ReferenceControl.getLanguageCodeLearning(context) + TYPE_ZIP_NAME;
	}

	/**
	 * Relative path, e.g. ".jalnotia.languagesbeginner/audio/ar" with the default code; the caller
	 * resolves it against a storage root.
	 */
	public static String getAudioFolder(Context mContext) {
			return SDCARD_FOLDER + File.separator + AUDIO_ZIP_FILENAME + File.separator + ReferenceControl.getLanguageCodeLearning(mContext);
	}


	// for Extra info
	//////////////////////////////////////////////////////////////////////////
	public final static String EXTRA_CATEFORY_ENTRY = "EXTRA_CATEFORY_ENTRY";
	public final static String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";
	//////////////////////////////////////////////////////////////////////////
}
