/*
 * Provides the Android screen for adding a to-do note to the current well, storing it as a row in
 * the WellToDoList table through DataBaseHelper. onCreate first restores the shared static state
 * (database location, route, person, well numbers, mode and display flags) from the "UserData"
 * preferences in InitializeActivity, then fills the category spinner and the well label from that
 * state. onPause writes the same state back, so other screens that use these preference keys see
 * it. Saving a note runs checkValuesFromInputfields before the INSERT, which also sets the due
 * date that the INSERT uses. New categories can be added inline, and the spinner is then rebuilt.
 * Exit and back both return to gwWells and finish this screen.
 */
package com.gw.gwmobil;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class gwToDo extends Activity 
{
	static final String PREFS_NAME = "UserData";

	private DatePicker dpToDoUntil;
	private Spinner spinCat;	
	ArrayAdapter<String> adapter;
	private TextView lblWell_No, txtCategoryName,	
					 tvBemerkungToDo;
	

	/**
	 * These static fields are shared by every instance of this class: InitializeActivity loads
	 * them from preferences and onPause writes them back.
	 */
	static int 		EditID = -1, EditOID = -1;
	static String 	RouteID = "",RouteName = "",
					Well_ID = "", Well_No = "", Well_No2 = "",
					dbpath = "", dbname = "", BackupFolder = "", GraphicFolder = "";
	static String	ValuesMode = "NEW", Person = "";
	static int		listposition = -1,
					listposition_DoneOnly = -1;
	
	static boolean 	showPopup, showKeyboard, inputWaterOnly, showNotDoneWells;
	
  	/** Holds the path to the SD Card. */
  	public final static String EXTERNAL_BASE_PATH = Environment
  				.getExternalStorageDirectory().getAbsolutePath() + "/";
	
  	static String PIN = "";
	
	List<String> listItems = new ArrayList<String>();
	
	int clickCounter = 0;
	
	String iSpinCatID = "";
			
	/**
	 * Set by checkValuesFromInputfields and read by saveToDo, so validation must run before the
	 * INSERT is built.
	 */
	Date 	dtToDoUntil = null; 
	
	int iWell_ID = -1, iPerson_ID = -1;
	String strCatText = "";
	
	/**
	 * Parallel lists: index i of listCatID is the ID of the category shown at index i of
	 * listCatText, and index 0 of both holds the placeholder entry added in addItemsOnSpinnerCat.
	 */
	List<String>
	listCatID = new ArrayList<String>(), listCatText = new ArrayList<String>();
	
	int listpos = -1;
	boolean saveListPos = false;
		
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.todo);

        spinCat = (Spinner) findViewById(R.id.spinCategory);
        // Must run before the well label and the person lookup below, because Person, Well_No and
        // Well_No2 are only filled from preferences here.
        InitializeActivity();
        
        lblWell_No = (TextView) findViewById(R.id.lblWell_No);
        txtCategoryName = (TextView) findViewById(R.id.txtParam1);
		tvBemerkungToDo = (TextView) findViewById(R.id.tvBemerkungToDo);
        dpToDoUntil = (DatePicker) findViewById(R.id.dpToDoUntil);
        
        addItemsOnSpinnerCat();
         
        // iPerson_ID starts at -1 for each new instance, so this lookup runs on every onCreate.
        if (iPerson_ID == -1)
        	iPerson_ID = DataBaseHelper.getIDForPerson(Person);
        
        lblWell_No.setText(
        		Well_No + " " + Well_No2);        
                
		// ValuesMode comes from preferences. In "EDIT" mode saveToDo validates the input but
		// inserts nothing.
		if(ValuesMode.equals("EDIT"))
		{
			fillFieldsforEditMode();
		}
		
		CheckBox chkAutoFokus = (CheckBox) findViewById(R.id.chkAutoFokus);
		// The keyboard mode and the checkbox both follow the stored showKeyboard flag, so the
		// checkbox shows the current setting when the screen opens.
		if(showKeyboard)
		{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			
			chkAutoFokus.setChecked(true);
		}
		else
		{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			chkAutoFokus.setChecked(false);
		}
		
		
		// ToggleButton anzeigen bei CheckedChange in OnCreate
	 	final ToggleButton toggle = (ToggleButton) findViewById(R.id.toggleNewCategory);
	    // Only shows or hides the input area for a new category. The label text and the selected
	    // category ID are handled separately in onToggleClicked.
	    toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	    	{
			  @Override
			  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			  {        
				  if(isChecked)
				  {
					  findViewById(R.id.layoutNewCategory).setVisibility(LinearLayout.VISIBLE);
				  }
				  else if(!isChecked)
				  {
					  findViewById(R.id.layoutNewCategory).setVisibility(LinearLayout.GONE);
				  }        
			  }
			});
	    
		tvBemerkungToDo.setOnEditorActionListener(new DoneOnEditorActionListener());				   
	}	

	@Override
	protected void onResume() 
	{
		super.onResume();	
	}
		
	
	/**
	 * Each string key is copied into its static field only when InputChecker.isOk accepts it, and
	 * each list position only when it is zero or more. Otherwise the field keeps its current
	 * value. Any exception stops the loading at that point and is only logged.
	 */
	private void InitializeActivity()
	{
		// Restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) 
		{		   
		    try
		    {
		    	if( InputChecker.isOk(settings.getString("DBString", "")) )
		    	{
		    		dbpath = settings.getString("DBString", "");
		    	}
		    	if( InputChecker.isOk(settings.getString("DBName", "")) )
		    	{
		    		dbname = settings.getString("DBName", "");
		    	}
		    	if( InputChecker.isOk(settings.getString("BackupFolder", "")) )
		    	{
		    		BackupFolder = settings.getString("BackupFolder", "");
		    	}
		    	if( InputChecker.isOk(settings.getString("GraphicFolder", "")) )
		    	{
		    		GraphicFolder = settings.getString("GraphicFolder", "");
		    	}		    	
				if( InputChecker.isOk(settings.getString("ValuesMode", "")) )
				{
					ValuesMode = settings.getString("ValuesMode", "");
				}
				if(settings.getInt("ListPos", -1) >= 0)
				{
					listposition = settings.getInt("ListPos", -1);
				}
				if(settings.getInt("ListPosDoneOnly", -1) >= 0)
				{
					listposition_DoneOnly = settings.getInt("ListPosDoneOnly", -1);
				}				
				if( InputChecker.isOk(settings.getString("RouteID", "")) )
				{
					RouteID = settings.getString("RouteID", "");
				}
				if( InputChecker.isOk(settings.getString("RouteName", "")) )
				{
					RouteName = settings.getString("RouteName", "");
				}				
				if( InputChecker.isOk(settings.getString("Person", "")) )
				{
					Person = settings.getString("Person", "");
				}
				if( InputChecker.isOk(settings.getString("Well_ID", "")) )
				{
					Well_ID = settings.getString("Well_ID", "");
				}
				if( InputChecker.isOk(settings.getString("Well_No", "")) )
				{
					Well_No = settings.getString("Well_No", "");
				}
				if( InputChecker.isOk(settings.getString("Well_No2", "")) )
				{
					Well_No2 = settings.getString("Well_No2", "");
				}
			
				// The boolean flags are always overwritten, with false when the key is missing.
				showPopup = settings.getBoolean("showPopup", false);
				showKeyboard = settings.getBoolean("showKeyboard", false);
				inputWaterOnly = settings.getBoolean("inputWaterOnly", false);
				showNotDoneWells = settings.getBoolean("showNotDoneWells", false);
		    } 
		    catch (Exception ex)
		    {
		    	Log.e("InitializeActivity()", ex.getMessage());
		    }
		}	
	}
	
	/**
	 * Some keys are written only when their value passes the check, so the stored value from an
	 * earlier run stays in place. DBName and Well_No2 are always written, falling back to an empty
	 * string. BackupFolder falls back to the SD card root path.
	 */
	@Override
	protected void onPause() 
	{
	    // Need to call parent first
	    super.onPause();
	    
	    // Store user data in settings and save this
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
 	
    	try
    	{
    		if (editor != null) 
    		{
    			// dbpath - DB path String
    		    if( InputChecker.isOk(dbpath) )
    		    {
    		    	editor.putString("DBString", dbpath);
    		    }
    		    
    			// dbname - DB name String
    		    if( InputChecker.isOk(dbname) )
    		    {
    		    	editor.putString("DBName", dbname);
    		    }
    		    else
    		    {
    		    	editor.putString("DBName", "");
    		    }
    		    
    			// BackupFolder - BackupFolder path String
    		    if( InputChecker.isOk(BackupFolder) )
    		    {
    		    	editor.putString("BackupFolder", BackupFolder);
    		    }
    		    else
    		    {
    		    	editor.putString("BackupFolder", EXTERNAL_BASE_PATH);
    		    }
    		    
				if( InputChecker.isOk(Person) )
				{
					editor.putString("Person", Person);
				}
				if(listposition >= 0)
				{
					editor.putInt("ListPos", listposition);
				}
				if(InputChecker.isOk(PIN))
				{
					editor.putString("PIN", PIN);
				}
    			if( InputChecker.isOk(ValuesMode) )
    			{
    				editor.putString("ValuesMode", ValuesMode);
    			}
				if( InputChecker.isOk(Well_ID) )
				{
					editor.putString("Well_ID", Well_ID);
				}
				if( InputChecker.isOk(Well_No) )
				{
					editor.putString("Well_No", Well_No);
				}
				if( InputChecker.isOk(Well_No2) )
				{
					editor.putString("Well_No2", Well_No2);
				}
				else
				{
					editor.putString("Well_No2", "");
				}
				// Only the value -1 is skipped here, while InitializeActivity reads this key back
				// only when it is zero or more.
				if(listposition_DoneOnly != -1)
				{
					editor.putInt("ListPosDoneOnly", listposition_DoneOnly);
				}
				
				editor.putBoolean("showPopup", showPopup);
				editor.putBoolean("showKeyboard", showKeyboard);
				editor.putBoolean("inputWaterOnly", inputWaterOnly);
				editor.putBoolean("showNotDoneWells", showNotDoneWells);

			    // Commit the edits!
			    editor.commit();
    		}    
    	}
        catch (Exception ex)
        {
        	Log.e("onPause()", ex.getMessage());
        }	    
	}	
	
	/**
	 * Updates showKeyboard and commits it to preferences right away instead of waiting for
	 * onPause. The soft input mode itself only changes the next time onCreate runs.
	 */
	public void btnAutoFokus(View view)
	{
		CheckBox chkAutoFokus = (CheckBox) findViewById(R.id.chkAutoFokus);
		if(chkAutoFokus.isChecked())
		{
			showKeyboard = true;
			Toast.makeText(this, "Autofokus: AN", Toast.LENGTH_SHORT).show();
		}
		else
		{
			showKeyboard = false;
			Toast.makeText(this, "Autofokus: AUS", Toast.LENGTH_SHORT).show();
		}
					
		// Store preferences
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    
	    editor.putBoolean("showKeyboard", showKeyboard);
	    // Commit the edits!
	    editor.commit();				
	}

	
	/**
	 * Walks every row of the returned cursor and leaves EditID set to column 9 of the last row.
	 * The cursor is closed afterwards.
	 */
	private void fillFieldsforEditMode()
	{
		Cursor c = DataBaseHelper.executeSQLQuery("");
		
		if(c.moveToFirst())
		{
			do
			{
				c.getString(3);
				EditID = c.getInt(9);
				
			} while(c.moveToNext());
		}
		c.close();
	}

			
	/**
	 * Shows a dialog and returns false for the first failed check: no category selected, no note
	 * text, or a due date before today. Otherwise it returns true.
	 */
	private boolean checkValuesFromInputfields()
	{
		boolean valid = false;
		
		String strNoTitleSelected = getString(R.string.NoTitleSelected);
		String strNoText = getString(R.string.NoText);
		String strDateTooOld = getString(R.string.DateTooOld);
		
		// Checks on input fields
		if(spinCat.getSelectedItem() != null && InputChecker.isOk(spinCat.getSelectedItem().toString()))
		{			
			if(!InputChecker.isOk(tvBemerkungToDo.getText().toString()))
			{
				InputChecker.showDialogWithText(strNoText, false, this);
			}
			else
			{
				// todoUntil date is not allowed to be before the current date
				try {
					// DatePicker months count from 0, so 1 is added. A picker month of 0 becomes
					// "1" in the string and parses as January.
					SimpleDateFormat sf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
					// Date is: month-1 !!!
					dtToDoUntil = sf.parse(dpToDoUntil.getDayOfMonth() + "." + (dpToDoUntil.getMonth()+1) + "." + dpToDoUntil.getYear());
					
					String strNow = sf.format(new Date());
					Date dtNow = sf.parse(strNow);
					// Today is formatted and parsed again to drop the time of day, so both dates
					// sit at midnight. A due date of today gives compareTo 0 and is accepted. Only
					// earlier days are rejected.
					if(dtNow.compareTo(dtToDoUntil) > 0)
					{
						InputChecker.showDialogWithText(strDateTooOld, false, this);
						return valid;
					}
							
				} catch (ParseException e) {
					e.printStackTrace();
				}
				valid = true;
			}
		}
		else
		{
			InputChecker.showDialogWithText(strNoTitleSelected, false, this);
		}
		return valid;
	}		
	
	
	public void saveToDo(View v) throws IOException
	{
		// Runs validation first, because the INSERT below reads dtToDoUntil. The new row uses the
		// ID that DataBaseHelper.getRowID returns for the table. Single quotes in the note are
		// doubled so the text fits inside a quoted SQL literal, and the due date is stored as
		// yyyy-MM-dd.
		boolean checkFields = checkValuesFromInputfields();
		
		// Not in EDIT mode anymore. Only add NEW Notes
		if(checkFields && !ValuesMode.equals("EDIT"))
		{
			// Add new entry to table WellToDoList
			DataBaseHelper.updateSQLQuery(
					"INSERT INTO WellToDoList (" +
						"ID, " +			// 1
						"Well_ID, " +		// 2
						"Category_ID, " +	// 3
						"Description, " +	// 4
						"ToDoUntil, " +		// 5
						"Person_ID" +		// 6
						") " + 
						"VALUES (" +		
						DataBaseHelper.getRowID("WellToDoList", "ID") + 
						", " + Well_ID +
						"," + DataBaseHelper.getCategoryID(spinCat.getSelectedItem().toString()) +
						", '" + tvBemerkungToDo.getText().toString().replace("'", "''") + "'" +
						",'" + new SimpleDateFormat("yyyy-MM-dd",  Locale.getDefault()).format(dtToDoUntil) + "'" +
						", " + iPerson_ID +
						")"
					);
					
			Toast.makeText(this, "Neue Notiz aufgenommen!", Toast.LENGTH_SHORT).show();
			backTOgwWells();
		}
	}	
	
	/**
	 * Hides the keyboard and unchecks the checkbox before leaving. finish() then removes this
	 * screen from the back stack, so returning from gwWells does not come back to the finished
	 * note.
	 */
	private void backTOgwWells()
	{
		// Turn off AutoFokus in getWindow
		CheckBox chkAutoFokus = (CheckBox) findViewById(R.id.chkAutoFokus);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		chkAutoFokus.setChecked(false);
	    
		Intent myIntent = new Intent(this, gwWells.class);
    	myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwWells");
	    	
    	startActivity(myIntent);
    	finish();
	}
	
	public void btnNewCategory(View v)
	{
		ToggleButton toggleNewCategory = (ToggleButton) findViewById(R.id.toggleNewCategory);
	 	TextView lblNewCategory = (TextView) findViewById(R.id.lblNewCategory);

		if(!InputChecker.isOk(txtCategoryName.getText().toString()))
    	{
    		InputChecker.showDialogWithText("Bitte Titel eingeben!", false, this);
    	}
    	else
    	{
			// Add new entry to table ToDoCategories
			DataBaseHelper.updateSQLQuery(
					"INSERT INTO ToDoCategories (" +
						"Category_ID, " +			// 1
						"CategoryName" +			// 2
						") " + 
						"VALUES (" +		
						DataBaseHelper.getRowID("ToDoCategories", "Category_ID") +
						", '" + txtCategoryName.getText().toString().replace("'", "''") + "'" + ");");
			
			// UPDATE Spinner Cat
			addItemsOnSpinnerCat();
			
			// Reset Toggle button... and 
			txtCategoryName.setText("");
			toggleNewCategory.setChecked(false);
			lblNewCategory.setText("Neue Kategorie anlegen");
			
			Toast.makeText(this, "Kategorie hinzugefügt!", Toast.LENGTH_SHORT).show();
    	}
	}
				
		
	/**
	 * The local spinCat looks up the same view ID as the field, so it is the same widget. Both
	 * lists are created anew on each call, so onToggleClicked always matches against the current
	 * entries.
	 */
	private void addItemsOnSpinnerCat() 
	{
		Spinner spinCat = (Spinner) findViewById(R.id.spinCategory);
		
		listCatID = new ArrayList<String>();
		listCatText = new ArrayList<String>();

		// The placeholder is added before the rows so that it stays at index 0 ahead of the names,
		// which the query returns sorted by CategoryName.
		Cursor c = DataBaseHelper.executeSQLQuery(
				"SELECT Category_ID, CategoryName FROM ToDoCategories ORDER BY CategoryName;");
		
		// MUST: add the default entry as a placeholder!
		listCatID.add("");
		listCatText.add("");
		
		if(c != null)
	    { 
	        if(c.moveToFirst())
	        { 	        	
	            do
	            { 
	            	listCatID.add(c.getString(0));
	            	listCatText.add(c.getString(1));
	            	
	            }while(c.moveToNext());
	        }
	        c.close();
	    }		
		// The adapter shows listCatText. Selection positions therefore line up with both parallel
		// lists.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_values, listCatText);		
		
		dataAdapter.setDropDownViewResource(R.layout.spinner_drop);
		spinCat.setAdapter(dataAdapter);
	}	
	

	/**
	 * When the toggle is on, it records the ID of the currently selected category by matching its
	 * text. When it is off, it only restores the label.
	 */
	public void onToggleClicked(View view)
	{
        // Is the toggle on?
	    boolean on = ((ToggleButton) view).isChecked();
	    TextView lblNewCategory = (TextView) findViewById(R.id.lblNewCategory);
	    
	    if (on)
	    {
			lblNewCategory.setText("Kategorie Titel eingeben:");
			
			// The loop does not stop at the first match, so if two categories share a name,
			// iSpinCatID ends up with the ID of the later one in sorted order.
			for(int i=0 ; i<listCatText.size() ; i++)
			{
				if(spinCat.getSelectedItem().equals(listCatText.get(i)))
				{
					iSpinCatID = listCatID.get(i);
				}
			}			
	    } 
	    else 
	    {
			lblNewCategory.setText("Neue Kategorie anlegen");	    }
	}		
	
	
    /**
     * Opens gwWells and finishes this screen without saving anything. Both onBackPressed and
     * onKeyDown route the back key here.
     */
    public void btnExit_OnClick(View v)
	{
    	Intent myIntent = new Intent(this, gwWells.class);
    	listpos = -1;
    	myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwWells");
    	    	
    	startActivity(myIntent);
    	finish();
    
	}	
	@Override
	public void onBackPressed() 
	{
		btnExit_OnClick(null);
	}

	/**
	 * KEYCODE_BACK is consumed here and reported as handled. All other keys go to the default
	 * Activity handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        boolean handled;
		switch (keyCode) 
        {
            case KeyEvent.KEYCODE_BACK:
            	
        		btnExit_OnClick(null);
        		handled = true;
        		
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }	
}
