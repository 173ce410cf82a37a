/*
 * SQLite helper for the ZM.db database. onCreate builds a message table and a collection table,
 * and the message methods insert, delete and list rows of the message table. Each public method
 * opens the database through the helper, runs its statement or query and closes the database
 * before returning, so no connection is held between calls. Listed rows come back as MessageInfo
 * objects, newest first.
 */
package com.zalrorix.portals_package1376.messbase.message;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrorix.portals_package1376.messbase.message.contact.MessageInfo;

import java.util.Vector;

public class DatabaseManager extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseManager";

	private static final String NAME = "ZM.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops both
	 * tables and so loses every stored row.
	 */
	private static final int VERSION = 3;

	private void sysout(Object msg) {
	}

	private static final String TBL_MSG = "message";

	private final String TBL_COLLECTION = "collection";
	private final String CHAINSTOREID = "chainStoreId"; 
	private final String CHAINSTORENAME = "chainStoreName"; 
	private final String CHAINSTOREADDRESS = "chainStoreAddress"; 
	private final String CHAINSTORECOMMENT = "chainStoreComment"; 
	private final String CHAINSTOREIMGURL = "chainStoreImgUrl"; 

	/**
	 * @param context
	 * @override SQLiteOpenHelper(context, String, CursorFactory, int)
	 */
	public DatabaseManager(Context context) {
		super(context, NAME, null, VERSION);
	}

	/**
	 * @param db
	 * @override SQLiteOpenHelper#onCreate(SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// message table
		db.execSQL("CREATE TABLE message (" +
				"id integer primary key autoincrement, " +
				"content varchar(300)," +
				"datetime varchar(15)," +
				"imgUrl varchar(300), " +
			    "isRead int)");
		// collection table
		db.execSQL("CREATE TABLE collection (" +
				"id integer primary key autoincrement, " +
				"chainStoreId varchar, " +
				"chainStoreName varchar, " +
				"chainStoreAddress varchar, " +
				"chainStoreComment varchar, " +
				"chainStoreImgUrl varchar)");
	}

	/**
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 * @override SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The old and new version numbers are not looked at: every upgrade is a full drop and
		// recreate through onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + TBL_MSG);
		db.execSQL("DROP TABLE IF EXISTS " + TBL_COLLECTION);
		onCreate(db);
	}

	/**
	 * save a message to the db.
	 * @param msg the message to save.
	 */
	public void saveMessage(MessageInfo msg) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(
				"insert into " + TBL_MSG + "(content, datetime, imgUrl, isRead) values(?,?,?,?)",
				new Object[] {msg.getContent(), msg.getDatetime(), msg.getImgUrl()});
		db.close();
	}

	/**
	 * delete message item.
	 * @param id the item's id.
	 */
	public void delete(int id) {
		SQLiteDatabase db = getReadableDatabase();
		db.execSQL("delete from " + TBL_MSG + " where id=?",
				new Integer[] {id});
		db.close();
	}

	/**
	 * delete all messages.
	 */
	public void deleteAll() {
		SQLiteDatabase db = getReadableDatabase();
		db.execSQL("delete from " + TBL_MSG);
		db.close();
	}

	/**
	 * get the messages.
	 * @param firstResult
	 * @param maxResult
	 * @return messages.
	 */
	public Vector<MessageInfo> getListMsg(int firstResult, int maxResult) {
		Vector<MessageInfo> vector = new Vector<MessageInfo>(3);
		
		SQLiteDatabase db = getReadableDatabase();
		// Every row is read and ordered by descending id, so the most recently inserted message
		// comes first.
		Cursor cursor = db.rawQuery(
				"select * from " + TBL_MSG + " order by id desc",null);
		while(cursor.moveToNext()) {
			MessageInfo msg = new MessageInfo();
			// Columns are read by position and match the CREATE TABLE order: 0 id, 1 content, 2
			// datetime, 3 imgUrl. The integer id is turned into a String for MessageInfo, and
			// column 4, isRead, is not copied.
			msg.setId(String.valueOf(cursor.getInt(0)));
			msg.setContent(cursor.getString(1));
			msg.setDatetime(cursor.getString(2));
			msg.setImgUrl(cursor.getString(3));
			vector.add(msg);
		}
		cursor.close();
		db.close();
		
		return vector;
	}
	
}
