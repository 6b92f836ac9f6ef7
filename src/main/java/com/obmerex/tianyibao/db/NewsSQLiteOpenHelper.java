/*
 * Creates and versions the SQLite file tianyibao_news.db that holds the tables DBUtils reads and
 * writes. getInstance lazily builds one static helper from the first Context passed and reuses it
 * afterwards. onCreate builds four tables, each keyed by an AUTOINCREMENT myid. onUpgrade drops
 * all four and rebuilds them empty.
 */
package com.obmerex.tianyibao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NewsSQLiteOpenHelper extends SQLiteOpenHelper {
	
	private static NewsSQLiteOpenHelper instance=null;
	
	/**
	 * Schema version 1 is passed here. Raising it makes the framework call onUpgrade, which
	 * discards saved collections and all region data.
	 */
	public NewsSQLiteOpenHelper(Context context) {
		super(context, "tianyibao_news.db", null, 1);
	}
	
	public static NewsSQLiteOpenHelper getInstance(Context context)
	{
		if (instance==null) {
			instance=new NewsSQLiteOpenHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE my_collect (myid INTEGER PRIMARY KEY AUTOINCREMENT,news_id NTEXT,news_title NTEXT,news_type NTEXT,label NTEXT,news_area NTEXT);");
		db.execSQL("CREATE TABLE province (myid INTEGER PRIMARY KEY AUTOINCREMENT,province_id NTEXT,province_name NTEXT,province_order INTEGER);");
		// province_id is a plain text column with no foreign key, so the link from city to
		// province is kept only by what callers insert.
		db.execSQL("CREATE TABLE city (myid INTEGER PRIMARY KEY AUTOINCREMENT,city_id NTEXT,city_name NTEXT,city_order INTEGER,province_id NTEXT);");
		db.execSQL("CREATE TABLE county (myid INTEGER PRIMARY KEY AUTOINCREMENT,county_id NTEXT,county_name NTEXT,county_order INTEGER,city_id NTEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("newsDB", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS my_collect");
		db.execSQL("DROP TABLE IF EXISTS province");
		db.execSQL("DROP TABLE IF EXISTS city");
		db.execSQL("DROP TABLE IF EXISTS county");
		onCreate(db);
	}
}
