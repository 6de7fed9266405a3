/*
 * Keeps per-word bookmark state and per-category progress in a local SQLite database, with each
 * row tagged by the learning language code from ReferenceControl. The constructor opens one
 * writable connection into the db field and makes sure both tables exist; every later method uses
 * that field and returns an empty list, -1 or nothing when it is null. Writes replace a row by
 * deleting the matching id and language pair and then inserting, so each saved word or category
 * keeps one row per language. The two set methods copy stored state onto lists of entries loaded
 * elsewhere, and every database call locks on TAG.
 */
package com.jalnotia.arabicbeginner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnotia.arabicbeginner.controller.ReferenceControl;
import com.jalnotia.arabicbeginner.entry.GeneralEntry;

import java.util.ArrayList;

public class BookMarkDB extends SQLiteOpenHelper implements DefDataName {
	/**
	 * Besides naming the class, this string is the monitor that every synchronized block in this
	 * class locks on.
	 */
	public static final String TAG = BookMarkDB.class.getName();
	Context context;
	/**
	 * Single shared connection; it stays null if opening fails or after closeDatabase, and that is
	 * what makes the data methods return early.
	 */
	SQLiteDatabase db = null;

	public static final String DATABASE_NAME = "bookmark.db";
	public static final int DATABASE_VERSION = 1;

	public BookMarkDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;

		synchronized (TAG) {
			try{
				// Opening the first time creates the file and triggers onCreate; any failure is
				// swallowed and leaves db null.
				db = this.getWritableDatabase();
			}catch(Exception ex){
			}
			// Both create statements use IF NOT EXISTS, so running them again on an existing
			// database is harmless and still guarantees the tables exist.
			this.onCreate(db);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if(db == null)
			return;
		synchronized(TAG){
			db.execSQL(STR_CREATE_REMIND_TABLE);
			db.execSQL(STR_CREATE_CATEGORY_TABLE);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(db == null)
			return;
		synchronized(TAG){
			// Dropping both tables discards all saved bookmarks and progress; they are then
			// recreated empty.
			db.execSQL(STR_DROP_REMIND_TABLE);
			db.execSQL(STR_DROP_CATEGORY_TABLE);
		}
		this.onCreate(db);
	}

	/**
	 * Close database before exit
	 */
	public void closeDatabase() {
		try {
			if(db != null && db.isOpen())
				db.close();
		} catch (Exception e) {
		}
		// Later calls on this instance see null and return early; nothing reopens the connection.
		db = null;
	}

	/**
	 * Get Current Version
	 */
	public int getCurrentVertion(){
		// Returns the schema constant, not a value read from the database file.
		return DATABASE_VERSION;
	}

	/**
	 * Returns 0 for a null entry, -1 without a connection, otherwise the result of insert, which
	 * is the new row id or -1 on failure.
	 */
	public long addBookmarkEntry(GeneralEntry remindEntry){
		if(remindEntry == null)
			return 0L;
		if(db == null)
			return -1L;
		ContentValues cv = new ContentValues();
		cv.put("word_id", remindEntry.getId());
		cv.put("name", remindEntry.getLanguageLearning());
		cv.put("trans", remindEntry.getLanguageNative());
		cv.put("pinyin", remindEntry.getPinyin());
		cv.put("mp3", remindEntry.getMp3());
		cv.put("image", remindEntry.getImage());
		cv.put("star", remindEntry.getStar());
		// The boolean is stored as 1 or 0, which the readers compare against 1.
		cv.put("is_remind", remindEntry.isRemind());
		cv.put("lang_code", ReferenceControl.getLanguageCodeLearning(context));

		synchronized (TAG) {
			// Delete and insert run under one lock so the word id and language pair keeps one row;
			// the new row gets a fresh autoincrement id, so saving word 7 again moves it to the
			// end of id order.
			db.delete(REMIND_TABLE, "word_id = " + remindEntry.getId() + " and lang_code = '" + ReferenceControl.getLanguageCodeLearning(context) +"'", null);
			return db.insert(REMIND_TABLE, null, cv);
		}
	}

	/**
	 * Saves quiz progress for a category with the same delete-then-insert replacement, keyed by
	 * category_id and lang_code.
	 */
	public long addCategoryBookmark(GeneralEntry remindEntry){
		if(db == null)
			return -1L;

		ContentValues cv = new ContentValues();
		cv.put("category_id", remindEntry.getId());
		cv.put("num_correct", remindEntry.getScore());
		cv.put("star", remindEntry.getStar());
		cv.put("is_passed", remindEntry.isPassed());
		cv.put("pos_passed", remindEntry.getPositionPassed());
		cv.put("lang_code", ReferenceControl.getLanguageCodeLearning(context));
		synchronized (TAG) {
			db.delete(CATEGORY_TABLE, "category_id = " + remindEntry.getId() + " and lang_code = '" + ReferenceControl.getLanguageCodeLearning(context) +"'", null);
			return db.insert(CATEGORY_TABLE, null, cv);
		}
	}

	/**
	 * Marks each entry in arr with its stored bookmark flag and star for the current language; the
	 * cost is stored rows times entries.
	 */
	public void setBookmark(ArrayList<GeneralEntry> arr){
		if(arr == null || arr.size() == 0)
			return;

		ArrayList<GeneralEntry> listBookMark = getAllBookMarkEntry();

		for(GeneralEntry entry : arr){
			// Cleared first so an entry with no stored row ends up not bookmarked, while its star
			// is left as it was.
			entry.setRemind(false);
		}

		for(GeneralEntry bookMarks : listBookMark){
			for(GeneralEntry entry : arr){
				if(entry.getId() == bookMarks.getId() && bookMarks.getLangCode().equals(ReferenceControl.getLanguageCodeLearning(context))){
					entry.setRemind(bookMarks.isRemind());
					entry.setStar(bookMarks.getStar());
				}
			}
		}
	}

	/**
	 * Unlike setBookmark there is no reset step, so entries without a stored row keep whatever
	 * values they already had.
	 */
	public void setCategoryBookMark(ArrayList<GeneralEntry> arr){
		if(arr == null || arr.size() == 0)
			return;

		ArrayList<GeneralEntry> listCategoryBookMark = getAllCategoryBookMark();
		for(GeneralEntry category : listCategoryBookMark){
			for(GeneralEntry entry : arr){
				if(entry.getId() == category.getId() && category.getLangCode().equals(ReferenceControl.getLanguageCodeLearning(context))){
					entry.setStar(category.getStar());
					entry.setScore(category.getScore());
					entry.setPassed(category.isPassed());
					entry.setPositionPassed(category.getPositionPassed());
				}
			}
		}
	}

	/**
	 * Reads all progress rows for the current language in insertion order; is_passed is true only
	 * when the stored value is exactly 1.
	 */
	public ArrayList<GeneralEntry> getAllCategoryBookMark(){
		ArrayList<GeneralEntry> listRemind = new ArrayList<GeneralEntry>();
		if(db == null)
			return listRemind;

		synchronized(TAG){
			Cursor cursor = db.rawQuery("select * from " + CATEGORY_TABLE + " where lang_code = '" + ReferenceControl.getLanguageCodeLearning(context) + "' order by id ASC", null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					GeneralEntry remindEntry = new GeneralEntry();
					remindEntry.setId(cursor.getInt(cursor.getColumnIndex("category_id")));
					remindEntry.setStar(cursor.getInt(cursor.getColumnIndex("star")));
					remindEntry.setScore(cursor.getInt(cursor.getColumnIndex("num_correct")));
					remindEntry.setPositionPassed(cursor.getInt(cursor.getColumnIndex("pos_passed")));
					remindEntry.setLangCode(cursor.getString(cursor.getColumnIndex("lang_code")));

					if(cursor.getInt(cursor.getColumnIndex("is_passed")) == 1)
						remindEntry.setPassed(true);
					else
						remindEntry.setPassed(false);
					listRemind.add(remindEntry);
				} while (cursor.moveToNext());
			}

			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			return listRemind;
		}
	}

	/**
	 * Only rows with is_remind=1 are returned, lowest star first and, within a star, the most
	 * recently saved first.
	 */
	public ArrayList<GeneralEntry> getAllRemindEntry(){
		ArrayList<GeneralEntry> listRemind = new ArrayList<GeneralEntry>();
		if(db == null)
			return listRemind;

		synchronized(TAG){
			Cursor cursor = db.rawQuery("select * from " + REMIND_TABLE + " where is_remind=1 and lang_code = '" + ReferenceControl.getLanguageCodeLearning(context) + "' order by star ASC, id DESC", null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					GeneralEntry remindEntry = new GeneralEntry();
					remindEntry.setId(cursor.getInt(cursor.getColumnIndex("word_id")));
					remindEntry.setLanguageLearning(cursor.getString(cursor.getColumnIndex("name")));
					remindEntry.setLanguageNative(cursor.getString(cursor.getColumnIndex("trans")));
					remindEntry.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
					remindEntry.setMp3(cursor.getString(cursor.getColumnIndex("mp3")));
					remindEntry.setStar(cursor.getInt(cursor.getColumnIndex("star")));
					remindEntry.setImage(cursor.getString(cursor.getColumnIndex("image")));
					remindEntry.setLangCode(cursor.getString(cursor.getColumnIndex("lang_code")));
					// The query already filters on is_remind=1, so the flag is set directly.
					remindEntry.setRemind(true);
					listRemind.add(remindEntry);
				} while (cursor.moveToNext());
			}

			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			return listRemind;
		}
	}

	/**
	 * Returns every stored word row for the current language, including ones whose bookmark was
	 * turned off; setBookmark relies on this to restore stars.
	 */
	public ArrayList<GeneralEntry> getAllBookMarkEntry(){
		ArrayList<GeneralEntry> listRemind = new ArrayList<GeneralEntry>();
		if(db == null)
			return listRemind;

		synchronized(TAG){
			Cursor cursor = db.rawQuery("select * from " + REMIND_TABLE + " where lang_code = '" + ReferenceControl.getLanguageCodeLearning(context) + "' order by id ASC", null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					GeneralEntry remindEntry = new GeneralEntry();
					remindEntry.setId(cursor.getInt(cursor.getColumnIndex("word_id")));
					remindEntry.setLanguageLearning(cursor.getString(cursor.getColumnIndex("name")));
					remindEntry.setLanguageNative(cursor.getString(cursor.getColumnIndex("trans")));
					remindEntry.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
					remindEntry.setMp3(cursor.getString(cursor.getColumnIndex("mp3")));
					remindEntry.setStar(cursor.getInt(cursor.getColumnIndex("star")));
					remindEntry.setImage(cursor.getString(cursor.getColumnIndex("image")));
					remindEntry.setLangCode(cursor.getString(cursor.getColumnIndex("lang_code")));
					if(cursor.getInt(cursor.getColumnIndex("is_remind")) == 1)
						remindEntry.setRemind(true);
					else
						remindEntry.setRemind(false);
					listRemind.add(remindEntry);
				} while (cursor.moveToNext());
			}

			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			return listRemind;
		}
	}

	/**
	 * Does not delete the row: it rewrites it with the flag off, so the star survives and the word
	 * drops out of getAllRemindEntry only. The caller's entry is changed too.
	 */
	public long removeRemindEntry(GeneralEntry remindEntry){
		if(remindEntry == null)
			return 0L;
		remindEntry.setRemind(false);
		return addBookmarkEntry(remindEntry);
	}

}
