/*
 * Static helpers that read and write the tables NewsSQLiteOpenHelper creates: a saved-news table
 * (my_collect) and a three-level province, city and county hierarchy. Callers pass in an open
 * SQLiteDatabase. insertCollect and deleteCollect close it when done, while the region methods
 * leave it open, so a handle must be reopened after either collect write. Region reads walk a
 * cursor sorted by the matching *_order column, highest first, into lists of maps keyed by column
 * name plus a spinner_img drawable id. Bulk inserts run in one transaction, and the delete methods
 * count matching rows first to judge the delete result.
 */
package com.obmerex.tianyibao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obmerex.tianyibao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBUtils {

	// True when the database file is already there; it is then opened (or created) and closed again.
	public static boolean dbExist(String dbName,Context context)
	{
		boolean exist=false;
		SQLiteDatabase db=null;
		try {
			// The file check comes before openOrCreateDatabase because opening would create a
			// missing file, which would make the check true every time.
			exist=context.getDatabasePath(dbName).exists();
			db=context.openOrCreateDatabase(dbName, 0, null);
			if (db==null) {
				exist=false;
			}
		} catch (Exception e) {
			exist=false;
		}finally{
			if (db!=null) {
				db.close();
			}
		}
		return exist;
	}
	
	/**
	 * An empty or null newsTypeCode passes a null selection, so every saved row is returned. The
	 * cursor is returned open and is not closed here.
	 */
	public static Cursor getCollect(Context context,SQLiteDatabase db,String newsTypeCode)
	{
		String[] columns={"myid","news_id","news_title","news_type","label","news_area"};

		String whereClause=null;
		String[] whereArgs=null;
		if (newsTypeCode!=null&&!newsTypeCode.equals("")) {
			whereClause="news_type=?";
			whereArgs=new String[]{newsTypeCode};
		}
		
		return db.query("my_collect", columns, whereClause, whereArgs, null, null, null);
	}
	
	/**
	 * myid is left out so the AUTOINCREMENT key assigns it, and the database is closed after the
	 * insert.
	 */
	public static void insertCollect(SQLiteDatabase db,String news_id,String news_title,String news_type,String label,String news_area)
	{
		ContentValues values=new ContentValues();
		values.put("news_id", news_id);
		values.put("news_title", news_title);
		values.put("news_type", news_type);
		values.put("label", label);
		values.put("news_area", news_area);
		db.insert("my_collect", null, values);
		db.close();
	}
	
	/**
	 * delIds holds myid values joined by semicolons, bound as arguments rather than pasted into
	 * SQL. For example, "3;7;9" builds "myid in(?,?,?)" with args {"3","7","9"}.
	 */
	public static void deleteCollect(SQLiteDatabase db,String delIds)
	{
		String[] strs=delIds.split(";");
		String whereClause="";
		String[] whereArgs=null;
		if (strs!=null&&strs.length>0) {
			whereArgs=new String[strs.length];
			whereClause="myid in(";
			for (int i = 0; i < strs.length; i++) {
				// Only the last placeholder goes without a trailing comma, so the list closes
				// cleanly at the ")" added after the loop.
				if (i<strs.length-1) {
					whereClause+="?,";
				}else {
					whereClause+="?";
				}
				whereArgs[i]=strs[i];
			}
			whereClause+=")";
		}
		db.delete("my_collect", whereClause, whereArgs);
		db.close();
	}
	
	/**
	 * Returns every province, highest province_order first. An empty table or a query error yields
	 * an empty list, never null, and the cursor is closed in finally either way.
	 */
	public static List<Map<String,Object>> getProvince(SQLiteDatabase db)
	{
		List<Map<String,Object>> mlst=new ArrayList<Map<String,Object>>();
		Cursor cursor=null;
		final String[] columns = {"myid","province_id", "province_name"};
		try {
			cursor = db.query("province", columns, null, null, null, null, "province_order desc");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.getColumnIndex("myid");
				int province_id_Idx=cursor.getColumnIndex("province_id");
				int province_name_Idx=cursor.getColumnIndex("province_name");
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					Map<String,Object> address_map=new HashMap<String,Object>();
					address_map.put("province_id", cursor.getString(province_id_Idx));
					address_map.put("province_name", cursor.getString(province_name_Idx));
					address_map.put("spinner_img", R.drawable.area);
					mlst.add(address_map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null)
				cursor.close();
		}
		return mlst;
	}
	
	/**
	 * Works like the overload above, filtered by province_id. A null or empty id leaves the
	 * selection empty, which adds no WHERE clause, so all provinces come back.
	 */
	public static List<Map<String,Object>> getProvince(SQLiteDatabase db,String province_id)
	{
		List<Map<String,Object>> mlst=new ArrayList<Map<String,Object>>();
		Cursor cursor=null;
		final String[] columns = {"myid","province_id", "province_name"};

		String whereClause="";
		String[] whereArgs=null;
		if (province_id!=null&&!province_id.equals("")) {
			whereClause="province_id=?";
			whereArgs=new String[]{province_id};
		}
		try {
			cursor = db.query("province", columns, whereClause, whereArgs, null, null, "province_order desc");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.getColumnIndex("myid");
				int province_id_Idx=cursor.getColumnIndex("province_id");
				int province_name_Idx=cursor.getColumnIndex("province_name");
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					Map<String,Object> address_map=new HashMap<String,Object>();
					address_map.put("province_id", cursor.getString(province_id_Idx));
					address_map.put("province_name", cursor.getString(province_name_Idx));
					address_map.put("spinner_img", R.drawable.area);
					mlst.add(address_map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null)
				cursor.close();
		}
		return mlst;
	}

	/**
	 * All rows go in one transaction. endTransaction in finally commits only if
	 * setTransactionSuccessful was reached, so an exception on any row rolls back the whole batch
	 * and returns false. A null or empty list returns false without touching the database.
	 */
	public static boolean insertProvinces(SQLiteDatabase db,List<Map<String,Object>> provinces)
	{
		boolean insertSuc=false;
		if (provinces!=null&&provinces.size()!=0) {
			try {
				db.beginTransaction();
				ContentValues values=null;
				for (Map<String,Object> province : provinces) {
					values=new ContentValues();
					values.put("province_id", (String)province.get("province_id"));
					values.put("province_name", (String)province.get("province_name"));
					// province_order must be an Integer in the map: a Long or String there throws
					// ClassCastException, which lands in the catch and rolls back the batch.
					values.put("province_order", (Integer)province.get("province_order"));
					db.insert("province", null, values);
				}
				db.setTransactionSuccessful();
				insertSuc=true;
			} catch (Exception e) {
				insertSuc=false;
				e.printStackTrace();
			}finally{
				db.endTransaction();
			}
		}
		return insertSuc;
	}
	
	/**
	 * Matching rows are counted before the delete so the result can separate "nothing to delete"
	 * from "nothing deleted". If matches existed, success needs at least one deleted row; if none
	 * existed, a count of 0 is success. For example, procode "11" with 2 rows needs delnum 2 (any
	 * value above 0), while an unknown procode gives 0 rows and delnum 0, which returns true. A
	 * null or empty procode gives an empty whereClause, which deletes every province.
	 */
	public static boolean deleteProvince(SQLiteDatabase db,String procode)
	{
		String whereClause="";
		String[] whereArgs=null;
		if (procode!=null&&!procode.equals("")) {
			whereClause="province_id=?";
			whereArgs=new String[]{procode};
		}
		
		List<Map<String,Object>> clst=getProvince(db,procode);
		int delnum=db.delete("province", whereClause, whereArgs);
		
		boolean delSuc=false;
		if (clst.size()>0) {
			if (delnum>0) {
				delSuc=true;
			}
		}else {
			if (delnum>=0) {
				delSuc=true;
			}
		}
		
		return delSuc;
	}
	
	/**
	 * Lists the cities whose province_id equals pro_code, highest city_order first. An empty or
	 * null code lists every city; errors yield an empty list.
	 */
	public static List<Map<String,Object>> getCity(SQLiteDatabase db,String pro_code)
	{
		List<Map<String,Object>> mlst=new ArrayList<Map<String,Object>>();
		Cursor cursor=null;
		String[] columns = { "myid", "city_id", "city_name" };

		String whereClause="";
		String[] whereArgs=null;
		if (pro_code!=null&&!pro_code.equals("")) {
			whereClause="province_id=?";
			whereArgs=new String[]{pro_code};
		}
		try {
			cursor = db.query("city", columns, whereClause, whereArgs, null, null, "city_order desc");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.getColumnIndex("myid");
				int city_id_Idx=cursor.getColumnIndex("city_id");
				int city_name_Idx=cursor.getColumnIndex("city_name");
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					Map<String,Object> address_map=new HashMap<String,Object>();
					address_map.put("city_id", cursor.getString(city_id_Idx));
					address_map.put("city_name", cursor.getString(city_name_Idx));
					address_map.put("spinner_img", R.drawable.area);
					mlst.add(address_map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null)
				cursor.close();
		}
		return mlst;
	}
	
	/**
	 * Each map must carry province_id to link the city to its parent, and city_order must be an
	 * Integer. Transaction and return rules match insertProvinces.
	 */
	public static boolean insertCitys(SQLiteDatabase db,List<Map<String,Object>> citys)
	{
		boolean insertSuc=false;
		if (citys!=null&&citys.size()!=0) {
			try {
				db.beginTransaction();
				ContentValues values=null;
				for (Map<String,Object> city : citys) {
					values=new ContentValues();
					values.put("city_id", (String)city.get("city_id"));
					values.put("city_name", (String)city.get("city_name"));
					values.put("city_order", (Integer)city.get("city_order"));
					values.put("province_id", (String)city.get("province_id"));
					db.insert("city", null, values);
				}
				db.setTransactionSuccessful();
				insertSuc=true;
			} catch (Exception e) {
				insertSuc=false;
				e.printStackTrace();
			}finally{
				db.endTransaction();
			}
		}
		return insertSuc;
	}
	
	/**
	 * Removes every city of one province, with the same before-and-after count rule as
	 * deleteProvince. A null or empty procode deletes every city.
	 */
	public static boolean deleteCitys(SQLiteDatabase db,String procode)
	{
		String whereClause="";
		String[] whereArgs=null;
		if (procode!=null&&!procode.equals("")) {
			whereClause="province_id=?";
			whereArgs=new String[]{procode};
		}
		
		List<Map<String,Object>> clst=getCity(db,procode);
		int delnum=db.delete("city", whereClause, whereArgs);
		boolean delSuc=false;
		if (clst.size()>0) {
			if (delnum>0) {
				delSuc=true;
			}
		}else {
			if (delnum>=0) {
				delSuc=true;
			}
		}
		return delSuc;
	}
	
	/**
	 * Lists the counties whose city_id equals city_code, highest county_order first. An empty or
	 * null code lists every county.
	 */
	public static List<Map<String,Object>> getCounty(SQLiteDatabase db,String city_code)
	{
		List<Map<String,Object>> mlst=new ArrayList<Map<String,Object>>();
		Cursor cursor=null;
		String[] columns = { "myid", "county_id", "county_name" };

		String whereClause="";
		String[] whereArgs=null;
		if (city_code!=null&&!city_code.equals("")) {
			whereClause="city_id=?";
			whereArgs=new String[]{city_code};
		}
		try {
			cursor = db.query("county", columns, whereClause, whereArgs, null, null, "county_order desc");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.getColumnIndex("myid");
				int county_id_Idx=cursor.getColumnIndex("county_id");
				int county_name_Idx=cursor.getColumnIndex("county_name");
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					Map<String,Object> address_map=new HashMap<String,Object>();
					address_map.put("county_id", cursor.getString(county_id_Idx));
					address_map.put("county_name", cursor.getString(county_name_Idx));
					address_map.put("spinner_img", R.drawable.area);
					mlst.add(address_map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null)
				cursor.close();
		}
		return mlst;
	}
	
	/**
	 * city_id links each county to its parent city. Transaction, cast and return rules match
	 * insertProvinces.
	 */
	public static boolean insertCountys(SQLiteDatabase db,List<Map<String,Object>> countys)
	{
		boolean insertSuc=false;
		if (countys!=null&&countys.size()!=0) {
			try {
				db.beginTransaction();
				ContentValues values=null;
				for (Map<String,Object> county : countys) {
					values=new ContentValues();
					values.put("city_id", (String)county.get("city_id"));
					values.put("county_id", (String)county.get("county_id"));
					values.put("county_name", (String)county.get("county_name"));
					values.put("county_order", (Integer)county.get("county_order"));
					db.insert("county", null, values);
				}
				db.setTransactionSuccessful();
				insertSuc=true;
			} catch (Exception e) {
				insertSuc=false;
				e.printStackTrace();
			}finally{
				db.endTransaction();
			}
		}
		return insertSuc;
	}
}
