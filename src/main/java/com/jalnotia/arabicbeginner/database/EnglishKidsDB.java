/*
 * Reads topics and vocabulary from a prebuilt SQLite file at the path given by
 * Util.getDatabasePath. Each public query opens its own connection, reads every matching row into
 * GeneralEntry objects and closes it again, so no connection is held between calls. Text columns
 * are picked by language code: the learning language fixed at construction and the device language
 * from UtilLanguage at each row. Stored values pass through Util.decryption with the row id; the
 * image name gets Def.TYPE_IMAGE_NAME appended and the mp3 name is made by swapping that suffix
 * for Def.TYPE_MP3_NAME. If the file cannot be opened, a query returns an empty list.
 */
package com.jalnotia.arabicbeginner.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.common.Util;
import com.jalnotia.arabicbeginner.controller.ReferenceControl;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;

import eaglecs.lib.common.UtilLanguage;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class EnglishKidsDB {

	protected SQLiteDatabase sqlLiteDB = null;
	protected String filePath;
	protected Context context;
	/**
	 * Replaced in the constructor and read only once, so a change of learning language needs a new
	 * instance.
	 */
	private String LANGUAGE_CODE_LEARNING = "en";

	public EnglishKidsDB(Context context) {
		this.filePath = Util.getDatabasePath(context);
		this.context = context;
		LANGUAGE_CODE_LEARNING = ReferenceControl.getLanguageCodeLearning(context);
	}

	/**
	 * Returns null when there is no path, the file does not exist or opening throws.
	 * NO_LOCALIZED_COLLATORS means the file needs no locale metadata table.
	 */
	private SQLiteDatabase getWritableDatabase() {
		if (filePath == null) {
			return null;
		}
		File f = new File(filePath);
		try {
			if (!f.exists()) {
				return null;
			}
		} catch (Exception ex) {
			return null;
		}

		SQLiteDatabase sqliteDatabase = null;
		String dbName = Util.getDatabaseName();
		// Locks on the same value from Util.getDatabaseName that the query methods lock on.
		synchronized (dbName) {
			try {
				sqliteDatabase = SQLiteDatabase.openDatabase(filePath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			} catch (Exception ex) {

			}
		}
		return sqliteDatabase;
	}

	/**
	 * Returns the rows of the topic table in _id order, each with its goal score.
	 */
	public ArrayList<GeneralEntry> getListCategory() {
		ArrayList<GeneralEntry> listCategory = new ArrayList<GeneralEntry>();

		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		if (sqliteDatabase == null) {
			return listCategory;
		}
		String sql = String.format(Locale.ENGLISH,
				"SELECT * FROM topic order by _id asc");

		String dbName = Util.getDatabaseName();
		synchronized (dbName) {
			Cursor cursor = null;
			try {
				cursor = sqliteDatabase.rawQuery(sql, null);
			} catch (Exception ex) {

			}

			if (cursor != null) {
				while (cursor.moveToNext()) {
					GeneralEntry category = new GeneralEntry();
					category.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					// the first topic is left out for these learning languages
					if(LANGUAGE_CODE_LEARNING.equals("ko") || LANGUAGE_CODE_LEARNING.equals("ja") || LANGUAGE_CODE_LEARNING.equals("ar")
							|| LANGUAGE_CODE_LEARNING.equals("zh") || LANGUAGE_CODE_LEARNING.equals("ru") || LANGUAGE_CODE_LEARNING.equals("th")){
						// For example, with learning code "ar" the row with id 1 is skipped before
						// anything else is read from it.
						if(category.getId() == 1)
							continue;
					}

					// image and mp3
					category.setImage(Util.decryption(
							cursor.getString(cursor.getColumnIndex("image")),
							category.getId()) + Def.TYPE_IMAGE_NAME);

					// word in the learning language
					category.setLanguageLearning(Util.decryption(
							cursor.getString(cursor
									.getColumnIndex(LANGUAGE_CODE_LEARNING)),
							category.getId()));

					// word in the native language
					if(!LANGUAGE_CODE_LEARNING.equals(UtilLanguage.getLanguageCode(context))){
						// Not every device language may have a column; a failed lookup falls back
						// to an empty native text.
						try{
							category.setLanguageNative(Util.decryption(
									cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))),
									category.getId()));
						}catch(Exception ex){
							category.setLanguageNative("");
						}
					}
					else
						category.setLanguageNative("");

					// Works because the image name was built with the suffix just above; replace
					// swaps every occurrence of that suffix.
					category.setMp3(category.getImage().replace(Def.TYPE_IMAGE_NAME, Def.TYPE_MP3_NAME));
					category.setGoalScore(cursor.getInt(cursor.getColumnIndex("goal")));
					listCategory.add(category);
				}

			}
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {

				}
			}
			try {
				// Closed on every call, so each list is fully built before returning and the
				// caller holds no cursor.
				sqliteDatabase.close();
			} catch (Exception ex) {

			}
		}

		return listCategory;
	}

	/**
	 * Returns the vocabulary rows of one topic in _id order; topicId goes into the SQL through %d,
	 * so only an integer can appear there.
	 */
	public ArrayList<GeneralEntry> getListPharse(int topicId) {
		ArrayList<GeneralEntry> listPharse = new ArrayList<GeneralEntry>();

		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		if (sqliteDatabase == null) {
			return listPharse;
		}
		String sql = String.format(Locale.ENGLISH,
				"SELECT * FROM vocabulary WHERE topic = %d order by _id asc",
				topicId);

		String dbName = Util.getDatabaseName();
		synchronized (dbName) {
			Cursor cursor = null;
			try {
				cursor = sqliteDatabase.rawQuery(sql, null);
			} catch (Exception ex) {

			}

			if (cursor != null) {
				while (cursor.moveToNext()) {
					GeneralEntry pharse = new GeneralEntry();
					pharse.setId(cursor.getInt(cursor.getColumnIndex("_id")));

					// word in the learning language
					pharse.setLanguageLearning(Util.decryption(
							cursor.getString(cursor
									.getColumnIndex(LANGUAGE_CODE_LEARNING)),
							pharse.getId()));

					// image and mp3
					pharse.setImage(Util.decryption(
							cursor.getString(cursor.getColumnIndex("image")),
							pharse.getId()) + Def.TYPE_IMAGE_NAME);
					pharse.setMp3(pharse.getImage().replace(Def.TYPE_IMAGE_NAME, Def.TYPE_MP3_NAME));

					// word in the native language
					if (topicId == 1 || LANGUAGE_CODE_LEARNING.equals(UtilLanguage.getLanguageCode(context))) {
						pharse.setLanguageNative("");
					} else {
						try{
							pharse.setLanguageNative(Util.decryption(
									cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))),
									pharse.getId()));
						}catch(Exception ex){
							pharse.setLanguageNative("");
						}
					}

					listPharse.add(pharse);
				}

			}
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {

				}
			}
			try {
				sqliteDatabase.close();
			} catch (Exception ex) {

			}
		}
		return listPharse;
	}

	/**
	 * Returns vocabulary from all topics; unlike getListPharse it always tries the device-language
	 * column, with no exception for topic 1 or a shared language.
	 */
	public ArrayList<GeneralEntry> getAllListPharse() {
		ArrayList<GeneralEntry> listPharse = new ArrayList<GeneralEntry>();

		SQLiteDatabase sqliteDatabase = getWritableDatabase();
		if (sqliteDatabase == null) {
			return listPharse;
		}
		String sql = String.format(Locale.ENGLISH,
				"SELECT * FROM vocabulary order by _id asc");

		String dbName = Util.getDatabaseName();
		synchronized (dbName) {
			Cursor cursor = null;
			try {
				cursor = sqliteDatabase.rawQuery(sql, null);
			} catch (Exception ex) {

			}

			if (cursor != null) {
				while (cursor.moveToNext()) {
					GeneralEntry pharse = new GeneralEntry();
					pharse.setId(cursor.getInt(cursor.getColumnIndex("_id")));

					// word in the learning language
					pharse.setLanguageLearning(Util.decryption(
							cursor.getString(cursor
									.getColumnIndex(LANGUAGE_CODE_LEARNING)),
							pharse.getId()));

					// image and mp3
					pharse.setImage(Util.decryption(
							cursor.getString(cursor.getColumnIndex("image")),
							pharse.getId()) + Def.TYPE_IMAGE_NAME);
					pharse.setMp3(pharse.getImage().replace(Def.TYPE_IMAGE_NAME, Def.TYPE_MP3_NAME));

					try{
						pharse.setLanguageNative(Util.decryption(
								cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))),
								pharse.getId()));
					}catch(Exception ex){
						// An absent device-language column gives an empty string instead of
						// dropping the row.
						pharse.setLanguageNative("");
					}

					listPharse.add(pharse);
				}

			}
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {

				}
			}
			try {
				sqliteDatabase.close();
			} catch (Exception ex) {

			}
		}

		return listPharse;
	}
}
