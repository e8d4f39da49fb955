/*
 * Copies the app's SQLite database file between its private databases folder and a backup folder
 * on external storage, and opens a backup read-only. exportDb copies the private file out, and
 * restoreDb copies a given source over a destination and then deletes the source. importIntoDb
 * opens IMPORT_FILE and walks its Levels table. Each method checks storageReady first, and the two
 * copying methods do the byte copy through copyFile.
 */
package com.gw.gwmobil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class gwExportImport {

    public static final String TAG = gwExportImport.class.getName();
    public static final String PACKAGE_NAME = "com.gw.gwmobil";
    public static final String DATABASE_TABLE = "Levels";
    public static final String DATABASE_NAME = "gw-mobil.db3";
    protected static final File DATABASE_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "GW-MOBIL//BACKUP//");
    protected static final File IMPORT_FILE = new File(DATABASE_DIRECTORY, DATABASE_NAME);

    /**
     * Absolute path of the private database, built from the data directory, the package name and
     * DATABASE_NAME.
     */
    private static final File DATA_DIRECTORY_DATABASE = new File(Environment.getDataDirectory() + "/data/" + PACKAGE_NAME + "/databases/" + DATABASE_NAME);
    
    /**
     * Writes to gw-mobil-test.db3 rather than DATABASE_NAME, so IMPORT_FILE in the same folder is
     * not overwritten. The result of mkdirs is not checked; true is returned only when the copy
     * finishes without an IOException.
     */
    public boolean exportDb(){
    	
		boolean export_ok = false;

	    if (storageReady()) {
	    	
	        File dbFile = DATA_DIRECTORY_DATABASE;
	        File exportDir = gwExportImport.DATABASE_DIRECTORY;
	        File file = new File(exportDir, "gw-mobil-test.db3");

	        if (!exportDir.exists()) {
	            exportDir.mkdirs();
	        }
	        try {
	            file.createNewFile();
	            copyFile(dbFile, file);
	            export_ok = true;
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
    	}
	    return export_ok;
    }
    
    /**
     * The source is deleted only after copyFile returns; if the copy throws, the source is kept
     * and false is returned. The result of delete is not checked.
     */
    public static boolean restoreDb(File src, File dst){
    	
    	boolean import_ok = false;
    	
	    if (storageReady() && src.exists()) {
	    	try{
		        dst.createNewFile();
		        copyFile(src, dst);
	
		        src.delete();
		        import_ok = true;
			} catch(Exception e){
				Log.e("gwExportImport.restoreDb()", e.getMessage());
		    }
	    }
	    return import_ok;
    }

    /**
     * Returns true once the backup opens read-only and a distinct query over all columns of Levels
     * can be iterated. Storage that isn't ready, or any exception such as a missing file or table,
     * gives false.
     */
    protected static boolean importIntoDb(Context context) {
    	boolean import_ok = false;
        if (!storageReady()) {
        	import_ok = false;
        } else {
            File importedDB = IMPORT_FILE;
            SQLiteDatabase sqlDb = null;
            try {
                /* This is the database we want to import */
                sqlDb = SQLiteDatabase.openDatabase(importedDB.getPath(), null, SQLiteDatabase.OPEN_READONLY);

                /* Get all of the values from the imported database */
                Cursor cursor = sqlDb.query(true, DATABASE_TABLE, null, null, 
                        null, null, null, null, null);

                /* Move to beginning of the cursor before we start pulling rows from it */
                cursor.moveToPosition(-1);

                while (cursor.moveToNext()) {
                }
                
                /* Need to close the databases */
                sqlDb.close();
                cursor.close();
                import_ok = true;
                
        	    return import_ok;

            } 
            catch (Exception e) {                
                e.printStackTrace();
                if (sqlDb != null) sqlDb.close();
                return false;
            } 
        }
        return false;
    }

    /**
     * FileOutputStream creates or truncates dst before the copy from position 0; both channels are
     * closed in finally, and an IOException is printed and rethrown to the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {

    	FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Rejects only removed, unmountable, unmounted and read-only states, so shared or
     * no-filesystem storage still counts as ready here.
     */
    public static boolean storageReady() {
    	String cardstatus = Environment.getExternalStorageState();
    	return !cardstatus.equals(Environment.MEDIA_REMOVED)
    			&& !cardstatus.equals(Environment.MEDIA_UNMOUNTABLE)
    			&& !cardstatus.equals(Environment.MEDIA_UNMOUNTED)
    			&& !cardstatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }
}
