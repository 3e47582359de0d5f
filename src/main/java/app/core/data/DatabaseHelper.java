/*
 * Opens prayertime.db at version 1 and keeps its key_value_pairs table. put and query each try
 * their statement once. If it throws, recover prints the error and reruns the table's CREATE IF
 * NOT EXISTS, then the statement is tried once more, and a second failure goes to the caller.
 */
package app.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's settings store: one table of key/value text pairs.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	public static final String DATABASE_NAME = "prayertime.db";
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS key_value_pairs (keyname TEXT PRIMARY KEY, value TEXT)";

	public DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// An upgrade only makes sure the table exists; no rows are dropped.
		onCreate(db);
	}

	/** Inserts the pair or replaces the value stored under the key. */
	public void put(String key, String value)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("keyname", key);
		values.put("value", value);
		try
		{
			// keyname is the primary key, so CONFLICT_REPLACE replaces the row for an existing
			// key.
			db.insertWithOnConflict("key_value_pairs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e)
		{
			recover(db, e);
			db.insertWithOnConflict("key_value_pairs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor query(String sql)
	{
		SQLiteDatabase db = getWritableDatabase();
		try
		{
			return db.rawQuery(sql, null);
		} catch (Exception e)
		{
			recover(db, e);
			return db.rawQuery(sql, null);
		}
	}

	/** Called after a failed statement: brings back the table, so that the statement can be retried. */
	public void recover(SQLiteDatabase db, Exception e)
	{
		e.printStackTrace();
		// IF NOT EXISTS leaves an existing table and its rows untouched.
		db.execSQL(CREATE_TABLE);
	}
}
