package com.galleren.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseConnection extends SQLiteOpenHelper{

	//The Android's default system path of your application database.
	private static String DB_PATH = "/data/data/com.rifluxyss/databases/";
	public static String DB_NAME = "rifluxyss.s3db";
	private SQLiteDatabase myDataBase;
	private final Context myContext;

	public String errorMsg;

	/**
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 */
	public DatabaseConnection(Context context) {
		// Version 1 with empty onCreate and onUpgrade, so the schema comes only from the bundled
		// asset file.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}

	private static DatabaseConnection dbConnect;

	/**
	 * Lazily created on the application context without locking, so the first call should happen
	 * on one thread.
	 */
	public static DatabaseConnection getConnection(){
		if (dbConnect == null)
			dbConnect = new DatabaseConnection(SchoolApplication.getContext());
		return dbConnect;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException{

		boolean dbExist = checkDataBase();
		SQLiteDatabase db_Read = null;
		if(dbExist){
			//do nothing - database already exist
		}else{
			//By calling this method and empty database will be created into the default system path of your application so we are gonna be able to overwrite that database with our database.
			db_Read = this.getReadableDatabase();
			db_Read.close();

			try {
				copyDataBase();
			} catch (Exception e) {
				e.printStackTrace();
				// A copy failure is raised as an Error, which stops the app rather than leaving a
				// partial database in use.
				throw new Error("Error creating database");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	public boolean checkDataBase(){
		// The check uses the fixed DB_PATH, so it only matches when that path is where the helper
		// keeps its files.
		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 * */
	void copyDataBase() throws IOException {

		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		//transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		int length;
		// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		//Close the streams
		myInput.close();
		myOutput.flush();
		myOutput.close();
	}

	void createNewDataBase() {
		try {
			myContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			openDataBase();
			executeUpdate("CREATE TABLE user("
					+ "id INT(11), "
					+ "name varchar(50))");
			Log.i("LOG", "DB Created!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be called before any query or update method, or myDataBase is null.
	 */
	public void openDataBase() throws SQLException {
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	/**
	 * Returns null on failure, with the reason left in errorMsg.
	 */
	public Cursor executeQuery(String sql) throws SQLException {

		Cursor resultSet = null;
		try {
			errorMsg = "";
			resultSet = myDataBase.rawQuery(sql, null);
		} catch (Exception e) {
			errorMsg = "" + e.toString();
			e.printStackTrace();

		}
		return resultSet;
	}

	/**
	 * Returns false instead of throwing, with the exception text kept in errorMsg.
	 */
	public boolean executeUpdate(String sql) throws SQLException {
		Log.i("Update qry = ", sql);
		boolean ret = false;
		try {
			errorMsg = "";
			myDataBase.execSQL(sql);
			ret = true;
		} catch (Exception e) {
			errorMsg = "" + e.toString();
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	@Override
	public synchronized void close() {
		if (myDataBase != null)
			myDataBase.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	public void insertUserDetails( ContentValues val) {

		myDataBase.insert ("tbl_user_detail", null, val);

	}
	public void updateUserDetails( ContentValues val,String id) {

		myDataBase.update("tbl_user_detail", val, "user_id=?", new String[]{id});

	}
	/**
	 * The query returns an open cursor, which the caller must close.
	 */
	public Cursor getUserDetails(final String userId){
		return myDataBase.query("tbl_user_detail", null,"user_id = ?", new String[]{String.valueOf(userId)}, null, null, null);
	}

	/**
	 * Removes every row of tbl_user_detail.
	 */
	public void deleteuserDetails(){
		myDataBase.delete("tbl_user_detail",  null, null);
	}

}
