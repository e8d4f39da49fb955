/*
 * Keeps one process-wide SQLite connection to a database file that is opened by its absolute path.
 * It offers static helpers that build and run SQL against the Wells, Levels, LevelAttributes,
 * Routes, Persons and related tables. initialize (or getInstance) must run first: it creates the
 * single helper and stores a writable connection in sqliteDb, which the other methods either use
 * directly or refresh from the helper before querying. Many helpers catch SQLiteException and
 * return null, an empty string, false or -1 instead. insertNewValues ties the pieces together: it
 * stamps a reading with getTime, maps attribute text to an ID, inserts into Levels and then copies
 * the value and date onto Wells.
 */
package com.gw.gwmobil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * Passed as the schema version; onCreate and onUpgrade are empty, so the helper never builds
	 * or migrates tables and relies on the file already holding them.
	 */
	private static final int DATABASE_VERSION = 1;

	// Reference to owning context
	private Context context;

	// Database objects
	public static SQLiteDatabase sqliteDb;

	// Most instances only need one database helper instance, therefore you can apply singleton pattern
	private static DataBaseHelper instance = null;

	// Constructor for this class
	public DataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
		this.context = context;
	}

	// Initialize one instance of the DataBaseHelper class with the specified database
	public static void initialize(Context context, String absoluteDBPath) {
		// Only initialize database helper if not instantiated before
		if (instance == null) {
			// A second call with a different path keeps the first helper, so switching to another
			// file needs destroyInstance first.
			instance = new DataBaseHelper(context, absoluteDBPath, null, DATABASE_VERSION);
			// Opening writable creates the file if it is missing, and with the empty onCreate such
			// a file then has no tables.
			sqliteDb = instance.getWritableDatabase();
		}
	}

	// Get instance of the DataBaseHelper
	public static DataBaseHelper getInstance(Context context, String absoluteDBPath) {
		initialize(context, absoluteDBPath);
		return instance;
	}

	// Returns the opened SQLiteDatabase object
	public SQLiteDatabase getDatabase() {
		return sqliteDb;
	}

	// This method will be called only when the database is created the first time
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	// Square one: null this helper
	public static void destroyInstance() {
		// Only drops the reference; neither the helper nor sqliteDb is closed, and sqliteDb keeps
		// its old connection until a helper reassigns it.
		if (instance != null) {
			instance = null;
		}
	}

	// This method gets called when the database is created with a higher
	// version number than the current one
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	// Checks if the database exists already
	public boolean checkDatabase(String databaseName) {
		// Delegates with the stored context; the argument is treated as a full path, not a bare
		// name.
		return checkDatabase(context, databaseName);
	}

	// Checks if the database exists already
	private static boolean checkDatabase(Context aContext, String absoluteDBPath) {
		// An existence test made by trying a read-only open: openDatabase throws SQLiteException
		// for a file it cannot open, which leaves checkDB null and the result false; on success
		// the handle is closed at once.
		SQLiteDatabase checkDB = null;

		String myPath = absoluteDBPath;

		try {
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			checkDB.close();
		} catch (SQLiteException e) {
			// database doesn't exist yet
		}

		return checkDB == null ? false : true;
	}

	// Queries the database with the given query
	public static Cursor executeSQLQuery(String query) {
		// Returns null when the query fails; callers such as getRowID and getCountDoneWells test
		// for that, and the caller must close a non-null cursor.
		Cursor cursor = null;

		try {			
			sqliteDb = instance.getReadableDatabase();
			cursor = sqliteDb.rawQuery(query, null);
		} catch (SQLiteException e) {

		}

		return cursor;
	}
	
	// Query the database with the given query update
	public static void updateSQLQuery(String query){
		// Errors are caught and dropped, so the caller cannot tell that a statement failed;
		// updateSQLQuery_bool reports the outcome instead.
		try {			
			sqliteDb = instance.getWritableDatabase();
			sqliteDb.execSQL(query);
		} catch (SQLiteException e) {
			 e.getMessage();
		}
	}
	
	// Query the database with the given query update, its ? placeholders bound to args
	public static void updateSQLQuery(String query, Object[] args){
		try {			
			sqliteDb = instance.getWritableDatabase();
			// execSQL binds args to the ? placeholders, so these values need no quoting, unlike
			// the string-built queries elsewhere.
			sqliteDb.execSQL(query, args);
		} catch (SQLiteException e) {
			 e.getMessage();
		}
	}
	
	// Query the database with the given query update
	public static boolean updateSQLQuery_bool(String query){
		// True only when execSQL finished without SQLiteException; insertNewValues uses this to
		// decide whether to update Wells.
		boolean blOk = false;
		try {			
			sqliteDb = instance.getWritableDatabase();
			sqliteDb.execSQL(query);
			blOk = true;
		} catch (SQLiteException e) {
		}
		
		return blOk;
	}
	
	public static String getTime() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		Date currentLocalTime = cal.getTime();
		// Same pattern that convertDate parses; zero-padded fields make these strings sort in time
		// order.
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// on the next line, you got your timezone
		date.setTimeZone(TimeZone.getDefault());

		String localTime = date.format(currentLocalTime);	

		return localTime;
	}
	
	public static String getDate() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		Date currentLocalTime = cal.getTime();

		// Date-only form of getTime, in the default time zone.
		SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd");

		// on the next line, you got your timezone
		simpleformat.setTimeZone(TimeZone.getDefault());
		String localDate = simpleformat.format(currentLocalTime);	

		return localDate;
	}
	
	public static String convertDate(String date, String s){
		SimpleDateFormat inputformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat outputFormat = null;

		// s must be non-null. Graph gives day and short month name, so an input with day 07 and
		// month 03 becomes 07.Mar under an English locale; any other s gives dd.MM.yyyy HH:mm:ss.
		if(s.equals("Graph")){
			outputFormat = new SimpleDateFormat("dd.MMM");
		}else{
			outputFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		}
		
		// Falls back to the current time if the input can't be parsed
		Date parsed = new Date();
		try {
			parsed = inputformat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String outputText = outputFormat.format(parsed);
		
		return outputText;
	}
	
	public static String getLastEditTime(String well_ID){
		// Joins the well to its Levels rows and keeps the LastDate of the last row the cursor
		// visits; it returns an empty string when no row matches or the SQL fails. well_ID goes
		// into the SQL text as is, so it must be the numeric ID text.
		String lastDate ="";
		
		try {
			sqliteDb = instance.getReadableDatabase();
			Cursor c = sqliteDb.rawQuery("SELECT LastDate FROM WELLS w, LEVELS l " +
										 "WHERE w.ID=" + well_ID + " AND w.ID=l.Well_ID;", null);
			while (c.moveToNext()) {
				lastDate = c.getString(0);
			}
			c.close();
		} catch (SQLiteException e) {
		}
		return lastDate;
		
	}
	
	public static void insertNewValues(int iWell_ID, float LevelVal, String LevelQuality, String AttributeText, String LevelComment, int Person_ID, float WellDepth, String WellOpenState, double lng_x, double lat_y, boolean hasLevelVal){
		// Column and value lists grow in step, and a column is added only when its value counts as
		// present. Example: well 5 with level 1.5, Person_ID, WellDepth and coordinates at their
		// missing markers, and text fields rejected by InputChecker.isOk gives INSERT INTO Levels
		// (Well_ID, LevelVal, LevelDate, WellOpenState) VALUES(5, 1.5, the getTime stamp, 'x');
		String query = "INSERT INTO Levels (";
		String queryValues = " VALUES(";
		String ldate = getTime();
		
		if(iWell_ID > -1) {
			query = query + "Well_ID, ";
			queryValues = queryValues + iWell_ID + ", ";
		}
		
		if(hasLevelVal){
			query = query + "LevelVal, ";
			queryValues = queryValues + LevelVal + ", ";
		}
		
		if(InputChecker.isOk(LevelQuality)){
			query = query + "LevelQuality, ";
			// Doubling single quotes keeps free text from ending the SQL string literal.
			queryValues = queryValues + "'" + LevelQuality.replace("'", "''") + "', ";
		}
		
		if(InputChecker.isOk(ldate)){
			query = query + "LevelDate, ";
			queryValues = queryValues + "'" + ldate + "', ";
		}
		
		if(InputChecker.isOk(AttributeText)){
			// An attribute text with no match yields an empty ID, which is written as ''.
			String LevelAttrib_ID = getAttrIDfromAttrText(AttributeText);
			query = query + "LevelAttrib_ID, ";
			queryValues = queryValues + "'" + LevelAttrib_ID + "', ";
		}
		
		if(InputChecker.isOk(LevelComment)){
			query = query + "LevelComment, ";
			queryValues = queryValues + "'" + LevelComment.replace("'", "''") + "', ";
		}
		
		if(Person_ID > -1){
			query = query + "Person_ID, ";
			queryValues = queryValues + Person_ID + ", ";
		}
		
		// -9999 marks a missing coordinate
		if(lng_x != -9999){
			query = query + "x, ";
			queryValues = queryValues + lng_x + ", ";
		}
		
		if(lat_y != -9999){
			query = query + "y, ";
			queryValues = queryValues + lat_y + ", ";
		}
		
		if(WellDepth > -1){
			query = query + "WellDepth, ";
			queryValues = queryValues + "'"+ WellDepth + "', ";
		}
		
		// Always last and never skipped, so the ", " left by each optional column is always
		// followed by a name and the two lists stay balanced.
		query = query + "WellOpenState";
		
		if(InputChecker.isOk(WellOpenState)){
			queryValues = queryValues + "'"+ WellOpenState.replace("'", "''") + "'";
		}else{
			queryValues = queryValues + "'x'";
		}
		
		try{
		// LastValue and LastDate on Wells mirror this reading, once it is stored. getLastEditTime
		// reads LastDate back.
		if(updateSQLQuery_bool(query + ")" + queryValues + ");")){
			updateSQLQuery("UPDATE Wells SET LastValue='" + String.valueOf(LevelVal) + "' WHERE ID=" + iWell_ID + ";");
			updateSQLQuery("UPDATE Wells SET LastDate='" + ldate + "' WHERE ID=" + iWell_ID + ";");
		}
		}catch(Exception e){
			 Log.e("DataBaseHelper: ", e.getMessage());
		}
	}
	
	public static String getAttrIDfromAttrText(String AttrText){
		// Exact text match through a bound parameter; the first row wins, and an unmatched text
		// gives an empty string.
		String attrId = "";
		
		if(AttrText != ""){

			sqliteDb = instance.getWritableDatabase();
			 Cursor cursor = sqliteDb
					 .rawQuery("SELECT Attribute_ID FROM LevelAttributes WHERE AttributeText = ? ORDER BY AttributeText ASC;", new String[] { AttrText });
			 if (cursor.moveToFirst()) {
				 attrId = cursor.getString(cursor.getColumnIndex("Attribute_ID"));
			 }
			 cursor.close();
		}
		 return attrId;
	}
	
	public static String getAtttTextfromAttrID(int AttrID){
		String attrText = "";
		// -1 means no attribute and returns an empty string without querying.
		if(AttrID != -1){
			sqliteDb = instance.getWritableDatabase();
			 Cursor cursor = sqliteDb
					 .rawQuery("SELECT AttributeText FROM LevelAttributes WHERE Attribute_ID = "+ AttrID + " ORDER BY AttributeText ASC;", null);
			 if (cursor.moveToFirst()) {
				 attrText = cursor.getString(cursor.getColumnIndex("AttributeText"));
			 }
			 cursor.close();
		}
		 return attrText;
	}
	
	public static Cursor getAttributeForSpinner() {
		Cursor cursor = null;
		try {
			// Rows with ID and text sorted by text, for filling a spinner; null on error.
			cursor = sqliteDb.query("LevelAttributes", new String[] { "Attribute_ID", "AttributeText"}, null, null, null, null, "AttributeText ASC");
		} catch (SQLiteException e) {
			
		}

		return cursor;
	}
	
	public static Cursor getMarkerForSpinner() {
		Cursor cursor = null;
		try {
			// Marker codes with their display text, in table order; null on error.
			cursor = sqliteDb.query("ValueMarkers", new String[] { "Marker", "MarkerText"}, null, null, null, null, null);
		} catch (SQLiteException e) {
			
		}

		return cursor;
	}
	
	public static Cursor getRoutesForSpinner() {
		Cursor cursor = null;
		try {
			// Route IDs and names in table order; null on error.
			cursor = sqliteDb.query("Routes", new String[] { "Route_ID", "Route_Name"}, null, null, null, null, null);
		} catch (SQLiteException e) {
			
		}

		return cursor;
	}
	
	public Cursor getWellOpenStateIDsForRadioButtons(){
		Cursor cursor = null;
		try {		
			// Only the Marker codes from ValueMarkers, in table order; null on error.
			cursor = sqliteDb.query("ValueMarkers", new String[] { "Marker" }, null, null,
					null, null, null);
		} catch (SQLiteException e) {
			
		}

		return cursor;
	}
	
	
	public static Cursor getAllValues() {
		Cursor cursor = null;
		try {		
			// Every Levels row, with no filter or ordering; Person_ID, x and y are not among the
			// columns read.
			cursor = sqliteDb.query("Levels", new String[] { "Well_ID", "LevelDate", "LevelVal", "LevelQuality","LevelAttrib_ID","LevelComment", "WellDepth", "WellOpenState" }, null, null,
					null, null, null);
		} catch (SQLiteException e) {
			
		}

		return cursor;
	}
	
	public static void checkColumnsTblLevels(){
		// Adds any of the eleven Levels columns that the table lacks, one ALTER TABLE each, so
		// repeated calls add nothing. If Levels itself is missing, every check is false and each
		// ALTER fails inside updateSQLQuery.
		if (existsColumnInTable(sqliteDb, "Levels", "Well_ID") == false){
			updateSQLQuery("ALTER TABLE Levels ADD Well_ID integer");
		}
		if (existsColumnInTable(sqliteDb, "Levels", "LevelDate") == false){
			updateSQLQuery("ALTER TABLE Levels ADD LevelDate datetime");
		}
		if (existsColumnInTable(sqliteDb, "Levels", "LevelVal") == false){
			updateSQLQuery("ALTER TABLE Levels ADD LevelVal float");
		}
		if (existsColumnInTable(sqliteDb, "Levels", "LevelQuality") == false){
			updateSQLQuery("ALTER TABLE Levels ADD LevelQuality varchar(1)");
		}
		if (existsColumnInTable(sqliteDb, "Levels", "LevelAttrib_ID") == false){
			updateSQLQuery("ALTER TABLE Levels ADD LevelAttrib_ID integer");
		}
		if (existsColumnInTable(sqliteDb, "Levels", "LevelComment") == false){
			updateSQLQuery("ALTER TABLE Levels ADD LevelComment varchar(250)");
		}
		if (existsColumnInTable(sqliteDb, "Levels", "Person_ID") == false){
			updateSQLQuery("ALTER TABLE Levels ADD Person_ID integer");
		}
		if (existsColumnInTable(sqliteDb, "Levels", "WellDepth") == false){
			updateSQLQuery("ALTER TABLE Levels ADD WellDepth float");
		}
		if (existsColumnInTable(sqliteDb, "Levels", "x") == false){
			updateSQLQuery("ALTER TABLE Levels ADD x double");
		}
		if (existsColumnInTable(sqliteDb, "Levels", "y") == false){
			updateSQLQuery("ALTER TABLE Levels ADD y double");
		}
		if (existsColumnInTable(sqliteDb, "Levels", "WellOpenState") == false){
			updateSQLQuery("ALTER TABLE Levels ADD WellOpenState varchar(1)");
		}
	}
	
	public static boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck)
	    {
		 boolean exists = false;
	        Cursor mCursor = null;
	        try
	        {
	            // LIMIT 0 returns no rows but still carries the column names.
	            // getColumnIndexOrThrow throws for an unknown name, which lands in the catch and
	            // leaves false.
	            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
	            if (mCursor.getColumnIndexOrThrow(columnToCheck) != -1) exists = true;
	        }
	        catch (Exception Exp)
	        {
	            // Some error occurred: probably no such column exists => exists = false;
	        Log.d("... - existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
	        }
	        finally
	        {
	            if (mCursor != null) mCursor.close();
	        }
	        return exists;
	    }
	
	public void ImportInDB(String fileName, String filePath){
		
	}
	
	public static ArrayList<String> getWellsSearch(String query, String RouteID) {
		
		// RouteID goes into the SQL text as is and must be numeric. The join and route test repeat
		// in each OR branch because AND binds tighter than OR.
		ArrayList<String> wells = new ArrayList<String>();

		sqliteDb = instance.getReadableDatabase();
		Cursor c = sqliteDb
				.rawQuery(
						"SELECT DISTINCT Well_No, Well_No2 FROM Wells w, Routes_Wells rw WHERE " +
						"w.ID = rw.Well_ID AND rw.Route_ID =" + RouteID + " AND Well_No LIKE ? "+
						"OR " +
						"w.ID = rw.Well_ID AND rw.Route_ID =" + RouteID + " AND Well_No2 LIKE ?",
						new String[] { "%" + query + "%", "%" + query + "%" });
		while (c.moveToNext()) {
			// Only column 1, Well_No2, is collected from each distinct pair.
			String result = c.getString(1);
			wells.add(result);
		}
		c.close();

		return wells;
	}
	
	 public static int getIDForPerson(String Person_Name){
		 
		 sqliteDb = instance.getWritableDatabase();
		 Cursor cursor = sqliteDb
				 .rawQuery("SELECT Person_ID FROM Persons WHERE Person_Name = ?;", new String[] { Person_Name });
		 // Stays -1 when no person has exactly this name; with duplicates the first row wins.
		 int personId = -1;
		 if (cursor.moveToFirst()) {
			 personId = cursor.getInt(cursor.getColumnIndex("Person_ID"));
		 }
		 cursor.close();
		 return personId;
	 }
	 
		public static int getRowID(String tablename, String ID_Field){
			int rowID = -1;
			
			// In SQLite a bare column beside max() takes its value from the row holding the
			// maximum, so IDs 3, 7 and 9 read 9 and give 10; the result stays -1 if the query
			// fails.
			Cursor c = executeSQLQuery("SELECT max("+ID_Field+"), "+ID_Field + " FROM " + tablename +" ORDER BY "+ID_Field + " DESC LIMIT 1");
			if(c != null) {
				if (c.moveToFirst()) {
					do {
						rowID = c.getInt(1) + 1;
					} while(c.moveToNext());
				}
				c.close();
			}
			
			return rowID;
		}
		
		public static int getCountDoneWells(){
			int rowID = -1;
			
			// count returns a single row, so the loop runs once; -1 means the query failed.
			Cursor c = executeSQLQuery("SELECT count(Done) FROM Wells WHERE Done = 1");
			if(c != null) {
				if (c.moveToFirst()) {
					do {
						rowID = c.getInt(0);
					} while(c.moveToNext());
				}
				c.close();
			}
			
			return rowID;
		}
		
		public static int getCategoryID(String CategoryName){
			sqliteDb = instance.getWritableDatabase();
			 Cursor cursor = sqliteDb
					 .rawQuery("SELECT Category_ID FROM ToDoCategories WHERE CategoryName = ?;", new String[] { CategoryName });
			 if (cursor != null) {
				 cursor.moveToFirst();
			 }
			 return cursor.getInt(cursor.getColumnIndex("Category_ID"));
		}
}
