/*
 * Holds the table names and the SQL that creates and drops the two tables of the bookmark
 * database; BookMarkDB implements this interface to use the names unqualified.
 */
package com.jalnotia.arabicbeginner.database;

public interface DefDataName {
	
	public static final String REMIND_TABLE = "remind_tbl_v2";
	public static final String CATEGORY_TABLE = "category_tbl_v0";
	
	/**
	 * The autoincrement id is what the readers sort on to get insertion order.
	 */
	public static final String STR_CREATE_REMIND_TABLE = "CREATE TABLE IF NOT EXISTS " +
			REMIND_TABLE + "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, " +
			"word_id INTEGER, name TEXT, trans TEXT, pinyin TEXT, lang_code TEXT, star INTEGER, is_remind INTEGER, is_record INTEGER, " +
			"is_passed INTEGER, type INTEGER, image TEXT, mp3 TEXT );";
	
	public static final String STR_CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " +
			CATEGORY_TABLE + "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, " +
			"category_id INTEGER, name TEXT, trans TEXT, lang_code TEXT, star INTEGER, percent INTEGER, " +
			"num_correct INTEGER, pos_passed INTEGER, is_passed INTEGER, type INTEGER);";
	
	
	/**
	 * IF EXISTS lets an upgrade run even when a table was never created.
	 */
	public static final String STR_DROP_REMIND_TABLE = "DROP TABLE IF EXISTS " + REMIND_TABLE;
	public static final String STR_DROP_CATEGORY_TABLE = "DROP TABLE IF EXISTS " + CATEGORY_TABLE;
	
}
