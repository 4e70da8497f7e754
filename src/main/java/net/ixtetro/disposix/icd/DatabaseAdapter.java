/*
 * Keeps a single process-wide adapter over DatabaseHelper so that activities share one database
 * handle. Init builds it once, and construction already copies or checks the database and leaves
 * it open. Later callers reach it through Instance. Select reopens a closed handle on demand,
 * getConfigValue opens and closes around its own lookup, and Update runs on whatever handle is
 * current. SQL failures are turned into Error rather than returned.
 */
package net.ixtetro.disposix.icd;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.io.IOException;

/**
 * Database access layer: Singleton design pattern
 *
 */
public class DatabaseAdapter {	
	
	/**
	 * Set only by Init, so Instance returns null until Init has run once.
	 */
	private static DatabaseAdapter theInstance = null;
	private static DatabaseHelper dbHelper = null;
	private static Context context = null;

	/**
	 * Only the first call's context is used; later calls ignore the argument and return the
	 * existing adapter.
	 */
	public static DatabaseAdapter Init(Context activeContext) {
		if (theInstance == null)
			theInstance = new DatabaseAdapter(activeContext);

		return theInstance;
	}

	public static DatabaseAdapter Instance() {
		return theInstance;
	}

	/**
	 * A failed copy or open ends the caller with an Error instead of leaving an adapter without a
	 * usable database.
	 */
	DatabaseAdapter(Context activeContext) {
		context = activeContext;
		dbHelper = new DatabaseHelper(context);
		try { 
			dbHelper.createDatabase();
		} catch (IOException ioe) {
			throw new Error("Unable to copy db file to app folder");
		} catch(SQLException sqle) {
			throw new Error("Database problem");
		}

	}

	void Open() 
	{
		dbHelper.openDatabase();
	}

	void Close() 
	{
		dbHelper.close();
	}

	/**
	 * Reopens the handle when Close or getConfigValue has closed it; the caller must close the
	 * returned cursor.
	 */
	Cursor Select(String query) {
		try {
			if (!dbHelper.getDatabase().isOpen()) {
				dbHelper.openDatabase();
			}
			return dbHelper.getDatabase().rawQuery(query, null);
		} catch (SQLException sqle) {
			throw new Error("Database problem");
		}
	}
	
	/**
	 * Opens and closes the database around one lookup, also when it fails. Returns an empty string
	 * when the key has no row or any exception is thrown.
	 */
	public String getConfigValue(String key){
		String value = "";
		try {
			Open();
			Cursor cursor = dbHelper.getDatabase().rawQuery("select VALUE from CONFIG where [KEY] = ?", new String[] { key });
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				value = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			Close();
		}
		return value;
	}

	/**
	 * Does not reopen a closed handle; it returns true or throws Error, never false.
	 */
	boolean Update(String query) {
		try {
			dbHelper.getDatabase().execSQL(query);
			return true;
		} catch(SQLException sqle) {
			throw new Error("Database problem: "+sqle.toString());	
		}
	}
}
