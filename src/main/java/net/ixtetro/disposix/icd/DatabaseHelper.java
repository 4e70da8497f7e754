/*
 * Ships a prebuilt SQLite database as an app asset, copies it into the app's database directory on
 * first run, and then keeps one read-write handle in myDatabase, which getDatabase exposes. On
 * later runs createDatabase compares the version stored in CONFIG with the dbver string resource.
 * If the stored version is older, it shows a dialog whose button recopies the asset on a worker
 * thread while a progress dialog counts the copied chunks. SQLiteOpenHelper serves only to create
 * the empty file, since onCreate and onUpgrade do nothing. Failures are reported by building a
 * problem dialog from mErrMsg.
 */
package net.ixtetro.disposix.icd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
* Database Structure
* table CONFIG
* 	- KEY
*	- VALUE
* table ICD
*	- NODE_NAME
*	- NODE_TYPE
*	- FAVOURITE
**/

public class DatabaseHelper extends SQLiteOpenHelper{

	private final Context myContext;
	/**
	 * Static and shared by all instances; each constructor call overwrites it with the directory
	 * the platform reports for DB_NAME.
	 */
	private static String DB_PATH = "/data/data/net.ixtetro.disposix.icd/databases/";

	private static String DB_NAME_SRC = "icdcodes_pl.jpg";
    private static String DB_NAME = "icdcodes_pl.db";
	private SQLiteDatabase myDatabase; 
	/**
	 * Starting maximum of the progress bar; upgradeDatabase raises it to count 1024-byte chunks of
	 * the copy.
	 */
	private static final int MAX_PROGRESS = 1;
	private static final int DIALOG_MIGRATE_FAVOURITIES = 1;
	private static final int DIALOG_PROBLEM = 3;
	/**
	 * Read by the DIALOG_PROBLEM case when that dialog is built, so it must be set before the
	 * dialog is created.
	 */
	String mErrMsg = "";
	private static final int DIALOG_PROGRESS = 2;
	private ProgressDialog mProgressDialog;
	/**
	 * Number of chunks copied since startUpgradeProgress reset it to 0.
	 */
	private int mProgress;
	// Dialog work that the upgrade thread hands to the UI thread
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Builds a new dialog on each call and returns it unshown, except that DIALOG_PROGRESS also
	 * stores its dialog in mProgressDialog for the progress methods. Unknown ids return null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		
		switch(id) {
		case DIALOG_MIGRATE_FAVOURITIES:
			builder = new AlertDialog.Builder(myContext);
			builder.setTitle(R.string.dialog_upgrade_title)
				   .setMessage(R.string.dialog_upgrade_info)
				   .setPositiveButton(R.string.dialog_upgrade_btn_yes,
		               new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) {
		            	   // Accepting the upgrade starts the background recopy; without this tap
		            	   // the older file stays in use.
		            	   updateDatabaseInBackground(false);
		               }
		           });
			
			dialog = builder.create();
		    break;
		case DIALOG_PROGRESS:
			 mProgressDialog = new ProgressDialog(myContext);
		     mProgressDialog.setTitle(R.string.dialog_upgrade_title);
		     mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		     mProgressDialog.setMax(MAX_PROGRESS);
		     dialog = mProgressDialog;
		     break;
		case DIALOG_PROBLEM:
			builder = new AlertDialog.Builder(myContext);
			builder.setTitle(R.string.dialog_upgrade_title)
				   .setMessage(mErrMsg)
			       .setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				            	dialog.dismiss();
				        }
				   });
		     dialog = builder.create();
			 break;
		default:
			dialog = null;
			break;
		}
		
		return dialog;
	}
	/**
	* Constructor
	* Keeps the context so that we can access assets
	*/
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		// Replaces the static path so that the copy and open use the directory this context
		// reports.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * On first run the empty file is created first, then overwritten by the asset, and only then
	 * opened, so myDatabase is open when either branch returns normally.
	 */
	public void createDatabase() throws IOException{

		boolean dbExist = checkDatabase();
		
		if(dbExist){
			openDatabase();
			// For example, an installed version of 3 against a dbver of 4 shows the upgrade
			// dialog; equal or newer versions open without asking.
			int dbVer = this.getInstalledDatabaseVersion();
			if (dbVer < getActualDatabaseVersion()) {
				onCreateDialog(DIALOG_MIGRATE_FAVOURITIES).show();
			}
		}else{
			try {
				this.getReadableDatabase(); //creates the empty database file first
				copyDatabase();
				openDatabase();

			} catch (IOException e) {
				this.mErrMsg = myContext.getResources().getString(R.string.err_copy_database_problem);
				throw new Error("Error copying database");
			}
		}
	}

	/**
	* Check if the database already exist to avoid re-copying the file each time you open the application.
	* @return true if it exists, false if it doesn't
	*/
	private boolean checkDatabase(){

		// Existence is tested by opening read-write, so a file that fails to open for any
		// SQLiteException counts as missing and is later overwritten by the copy.
		SQLiteDatabase checkDB = null;

		try{
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		}catch(SQLiteException e){
			//database doesn't exist yet.
		}

		if(checkDB != null){
			checkDB.close();
		}

		return checkDB != null ? true : false;
	}
	
	private int getActualDatabaseVersion(){
		return Integer.parseInt(myContext.getString(R.string.dbver));
	}
	
	/**
	 * Needs myDatabase open. With no CONFIG table the result is 2. With CONFIG but no DATABASE
	 * VERSION row it is 3. Otherwise the stored value is parsed as an int.
	 */
	private int getInstalledDatabaseVersion(){
		String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'CONFIG'";
		Cursor cursor = myDatabase.rawQuery(query, null);
		String r = "2";
		String dbVer;
		if(cursor != null){
			if (cursor.getCount() > 0) {
				cursor.close();
				dbVer = "select VALUE from CONFIG where [KEY] = 'DATABASE VERSION'";
				cursor = myDatabase.rawQuery(dbVer, null);
				if (cursor != null && cursor.getCount()>0) {
					cursor.moveToFirst();
					r = cursor.getString(0);
				} else {
					r = "3";
				}
			}
			cursor.close();
		}		
		return Integer.parseInt(r);
	}

	/**
	 * Must run before the worker starts, because stepUpdateProgress and stopUpgradeProgress use
	 * the mProgressDialog created here.
	 */
	private void startUpgradeProgress(){

		onCreateDialog(DIALOG_PROGRESS);

		if(mProgressDialog != null){
		     if(!mProgressDialog.isShowing()){
		    	 mProgressDialog.show();
		     }
		     mProgress = 0;
			 mProgressDialog.setProgress(mProgress);
		}
		
	}
		
	/**
	 * Redraws on the final step, and otherwise every 100 steps when max is above 100 or every 20
	 * steps when it is not. With a max of 3500 that gives 100, 200 and so on up to 3500. During
	 * the first-run copy no progress dialog exists yet, so this does nothing.
	 */
	private void stepUpdateProgress(){

		if(mProgressDialog != null){
			mProgress++;
			int max = mProgressDialog.getMax();
			if(max == mProgress || (max > 100 && mProgress % 100 == 0) || (max <= 100 && mProgress % 20 == 0)){
				mProgressDialog.setProgress(mProgress);
			}
		}
	}
	
	/**
	 * Assumes startUpgradeProgress has already created mProgressDialog.
	 */
	private void stopUpgradeProgress(){
		if(mProgressDialog.isShowing()){
		     mProgressDialog.dismiss();
		}
	}

	/**
	* Update database in separate Thread
	*/
	private void updateDatabaseInBackground(final boolean withFavouriteMigration) {
		startUpgradeProgress();
		new Thread(new Runnable() {
			public void run() {
				boolean databaseUpgraded = upgradeDatabase(withFavouriteMigration);
				if(!databaseUpgraded){
					mUiHandler.post(new Runnable() {
						public void run() {
							onCreateDialog(DIALOG_PROBLEM).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	* copy database
	*/
	private boolean upgradeDatabase(boolean applyMigration) {
		boolean result = false;
		try {
			//copy db
			// setMax, setProgress and dismiss may be called from this thread; setMessage may not.
			this.mProgressDialog.setMax(3500);
			mUiHandler.post(new Runnable() {
				public void run() {
					mProgressDialog.setMessage(myContext.getString(R.string.dialog_progress_upgrade_db));
				}
			});
			// The handle opened at start is closed before its file is overwritten.
			myDatabase.close();
			copyDatabase();
			
			openDatabase();
			
			result = true;
			
		} catch (IOException e){
			e.printStackTrace();
			this.mErrMsg = myContext.getString(R.string.err_copy_database_problem);
		} catch (Exception e){
			e.printStackTrace();
			this.mErrMsg = myContext.getString(R.string.err_upgrade_database_problem);
		}finally{
			stopUpgradeProgress();
		}		

		return result;
	}
	
	/**
	 * Streams the asset DB_NAME_SRC over DB_PATH plus DB_NAME in 1024-byte reads, replacing any
	 * existing file and stepping the progress once per chunk. The loop ends when read returns 0 or
	 * -1.
	 */
	private void copyDatabase() throws IOException {
		InputStream myInput;
		myInput = myContext.getAssets().open(DB_NAME_SRC);
		
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(outFileName);
			
			//transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
				stepUpdateProgress();
			}
			myOutput.flush();
		} finally {
			//Close the streams, also after a failed read or write
			if (myOutput != null)
				myOutput.close();
			myInput.close();
		}
	}

	/**
	 * Replaces myDatabase with a new handle, so a caller holding an open handle closes it first,
	 * as upgradeDatabase does.
	 */
	public void openDatabase() throws SQLException {
		String myPath = DB_PATH + DB_NAME;
		myDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	public SQLiteDatabase getDatabase() {
		return myDatabase;
	}

	@Override
	public synchronized void close() {
		if(myDatabase != null) {
			myDatabase.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
