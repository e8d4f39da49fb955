/*
 * Lets the user browse device storage and pick either a file or a folder, behaving according to
 * the mode string FileMode: picture files, .db3 databases, .sav backups, or choosing a backup or
 * picture folder. onCreate loads stored settings, picks a start directory and shows a
 * FileListFragment for it. Each opened directory pushes a new fragment whose back-stack entry name
 * is its path, so going back restores the previous path. onFileSelected checks the choice against
 * the mode and calls finishWithResult, which starts the next screen. The static fields outlive the
 * activity and are written back to shared preferences in onPause.
 */
package com.ipaulpro.afilechooser;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.gw.gwmobil.DataBaseHelper;
import com.gw.gwmobil.R;
import com.gw.gwmobil.gwCamera;
import com.gw.gwmobil.gwExportImport;
import com.gw.gwmobil.gwMainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileChooserActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener {
	public static final String PATH = "path";
	static final String PREFS_NAME = "UserData";
	static boolean showKeyboard, showPopup;
	static String RouteID = "", RouteName = "";
	static String Well_ID = "", Well_No = "", Well_No2 = "";
	/**
	 * Path and file name of the chosen database; loaded from and saved to the "DBString" and
	 * "DBName" preferences.
	 */
	static String dbpath = "", dbname = "";
	static String BackupFolder = "", GraphicFolder = "";
	static String PicMode = "Graphic2";
	/**
	 * Decides which extensions onFileSelected accepts, which buttons onCreate shows, and which
	 * screen finishWithResult and btnExit_OnClick start. The default is replaced by the stored
	 * "FileMode" preference in InitializeActivity.
	 */
	static String FileMode = "JPEG";
	static String FileName = "";
	static String Person = "";
	/**
	 * Entries of the storage spinner. Because the list is static, checkAppPath clears it before
	 * refilling; without that, each new activity instance would append duplicate entries.
	 */
	static List<String> list = new ArrayList<String>();
	public final static String APP_HOME_PATH_INTERN = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GW-Mobil-Data" + File.separator;
	/**
	 * Starts empty and is filled at runtime by GetValid_SDPath, as is ROOT_PATH_EXTERN below.
	 */
	public static String APP_HOME_PATH_EXTERN = "";
	public final static String ROOT_PATH_INTERN = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	public static String ROOT_PATH_EXTERN = "";
	public final static String PIC_PATH_INTERN = APP_HOME_PATH_INTERN + File.separator + "Pictures" + File.separator;
	public final static String BACKUP_PATH_INTERN = APP_HOME_PATH_INTERN + File.separator + "Backup" + File.separator;
	/**
	 * Relative to the removable card root, unlike the absolute _INTERN paths above.
	 */
	public final static String PIC_PATH_EXTERN = "Pictures" + File.separator;
	public final static String BACKUP_PATH_EXTERN = "Backup" + File.separator;
	
	private FragmentManager mFragmentManager;
	/**
	 * Directory currently shown, or the path of the selected file. It is also used as the window
	 * title and as the back-stack entry name.
	 */
	private String mPath;
	/**
	 * Localized spinner labels, set in checkAppPath.
	 */
	String intern = "", extern = "";
	String gwDataStorageIntern = "", gwDataStorageExtern = "";
	public String spinText = "";
	
	/**
	 * Only active between onResume and onPause. finishWithResult ignores its argument, so the null
	 * still leads to the usual mode-dependent next step; in SAV mode that step is the restore
	 * dialog.
	 */
	private BroadcastReceiver mStorageListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(context, R.string.storage_removed, Toast.LENGTH_LONG).show();
			finishWithResult(null);
		}
	};
	
	Spinner spinSource = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.afilechooser_chooser);
		
		// Must run before the start path is chosen, because FileMode and BackupFolder come from
		// preferences.
		InitializeActivity();
		
		spinSource = (Spinner) findViewById(R.id.spinSource);
				
		mFragmentManager = getSupportFragmentManager();
		// Registered before the first fragment is pushed, so every push, including the first,
		// updates mPath and the title.
		mFragmentManager.addOnBackStackChangedListener(this);
		try {
			File BackupPath = new File(BackupFolder);
			// In SAV mode, an existing backup folder is opened directly and the spinner list is
			// left as it is. Otherwise checkAppPath only sets mPath; the fragment for it is pushed
			// by the spinner's initial selection callback below.
			if(FileMode.equals("SAV") && BackupPath.exists()){
				mPath = BackupFolder +"/";
				replaceFragment(mPath);
			}
			else{
				checkAppPath();
			}
		} catch (Exception e) {
			Log.e("Pfadaufbau - FileChooser",e.getMessage());
		}
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text2, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_drop);
        spinSource.setAdapter(dataAdapter);
        
        spinSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
    	    @Override
    	    public void onItemSelected(AdapterView<?> parent, View view,
    	    int position, long id) 
    	    {
    	        // Both entries record the chosen storage in spinText and push a fresh fragment for
    	        // the unchanged mPath.
    	        if((spinSource.getSelectedItem().toString()) == intern)
    	        {
    	        	spinText = "intern";
    	        	replaceFragment(mPath);
    	        }
    	        else if((spinSource.getSelectedItem().toString()) == extern)
    	        {
    	        	spinText = "extern";
    	        	replaceFragment(mPath);
    	        }
    	    }

    	    @Override
    	    public void onNothingSelected(AdapterView<?> parent) 
    	    {

    	    }
    	});	
		
		// Across the modes, Abort is always shown, Done only in the two folder modes, and the
		// demo-database button only in DB3 mode.
		if (FileMode.equals("JPEG") || FileMode.equals("SAV")) 
		{
		    Button btnFileDone = (Button) findViewById(R.id.btnFileDone);
		    Button btnFileAbort = (Button) findViewById(R.id.btnFileAbort);
		    Button btnDemoDB = (Button) findViewById(R.id.btnDemoDB);
		    btnDemoDB.setVisibility(View.GONE);
		    btnFileDone.setVisibility(View.GONE);
		    btnFileAbort.setVisibility(View.VISIBLE);
		} 
		
		if (FileMode.equals("DB3")) 
		{
		    Button btnFileDone = (Button) findViewById(R.id.btnFileDone);
		    Button btnFileAbort = (Button) findViewById(R.id.btnFileAbort);
		    Button btnDemoDB = (Button) findViewById(R.id.btnDemoDB);
		    btnDemoDB.setVisibility(View.VISIBLE);
		    btnFileDone.setVisibility(View.GONE);
		    btnFileAbort.setVisibility(View.VISIBLE);
		} 
		
		if (FileMode.equals("BackupFolder") || FileMode.equals("GraphicFolder")) 
		{
		    Button btnFileDone = (Button) findViewById(R.id.btnFileDone);
		    Button btnFileAbort = (Button) findViewById(R.id.btnFileAbort);
		    Button btnDemoDB = (Button) findViewById(R.id.btnDemoDB);
		    btnDemoDB.setVisibility(View.GONE);
		    btnFileDone.setVisibility(View.VISIBLE);
		    btnFileAbort.setVisibility(View.VISIBLE);
		    
		    // The start directory counts as the chosen folder, so pressing Done without navigating
		    // keeps it.
		    if(FileMode.equals("BackupFolder"))
		    	BackupFolder = mPath;
		    
		    if(FileMode.equals("GraphicFolder"))
		    	GraphicFolder = mPath;
		} 
	
		setTitle(mPath);
	}
	
	/**
	 * Picks the start directory. If the internal home folder holds a regular file named
	 * GWMOBIL_PATH, a removable card is searched: a found card home is used and an extern spinner
	 * entry is added, otherwise internal home is used. If home exists without that file, internal
	 * home is used. If home is missing, the storage root is used. Only the last two cases force
	 * the spinner visible.
	 */
	private void checkAppPath(){
		intern = getString(R.string.internStorage);
		extern = getString(R.string.externStorage);
		
		list.clear();
		list.add(intern);
		
        File APPHOME_INTERN = new File(FileChooserActivity.APP_HOME_PATH_INTERN);
        File GWMOBIL_PATH_INTERN = new File(FileChooserActivity.APP_HOME_PATH_INTERN + "GWMOBIL_PATH");

        if (APPHOME_INTERN.exists()) {
        	if(GWMOBIL_PATH_INTERN.exists() && GWMOBIL_PATH_INTERN.isFile())
        	{
        		GetValid_SDPath();
    		
        		if(com.gw.gwmobil.InputChecker.isOk(FileChooserActivity.ROOT_PATH_EXTERN)){
        			mPath = FileChooserActivity.ROOT_PATH_EXTERN;
        			list.add(extern);
        		}
        		else
        			mPath = FileChooserActivity.APP_HOME_PATH_INTERN;
        	}
        	else
        	{
        		mPath = FileChooserActivity.APP_HOME_PATH_INTERN;
        		spinSource.setVisibility(View.VISIBLE);
        	}
        }
        else
        {
        	mPath = FileChooserActivity.ROOT_PATH_INTERN;		
            spinSource.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Fills ROOT_PATH_EXTERN only while storageReady holds. It keeps the card root only if the app
	 * folder exists on it, and replaces it with that folder's path, which has no trailing
	 * separator. Otherwise it clears the root so checkAppPath falls back to internal storage.
	 */
	private void GetValid_SDPath(){
		if(storageReady()){
			try{
	            String firstStorage = getRemovableSDCardPath();
	            // Only the first of several comma-separated mounts is kept, e.g. "/mnt/a,/mnt/b"
	            // becomes "/mnt/a". An empty result still yields the separator alone on the next
	            // line.
	            if (firstStorage.contains(","))  firstStorage = firstStorage.substring(0, firstStorage.indexOf(','));
	            FileChooserActivity.ROOT_PATH_EXTERN = firstStorage + File.separator;
			}catch(Exception e){
				// Log error 
	            Log.e("File Manager - Searching SD-Card path", "Problem finding SD-Card.");
	        }
			if(com.gw.gwmobil.InputChecker.isOk(FileChooserActivity.ROOT_PATH_EXTERN)){
				FileChooserActivity.APP_HOME_PATH_EXTERN = FileChooserActivity.ROOT_PATH_EXTERN + "GW-Mobil-Data";
				File APPHOME_EXTERN = new File(FileChooserActivity.APP_HOME_PATH_EXTERN);

		  		if(APPHOME_EXTERN.exists()){
		  			FileChooserActivity.ROOT_PATH_EXTERN = APP_HOME_PATH_EXTERN;
				}
		  		else{
		  			FileChooserActivity.ROOT_PATH_EXTERN = "";
		  		}
			}
		}
	}
	
	/**
	 * Only the six listed states count as not ready, so read-only media is rejected. Any other
	 * state, such as MEDIA_MOUNTED or MEDIA_CHECKING, counts as ready.
	 */
	private static boolean storageReady(){
		String cardstatus=Environment.getExternalStorageState();
		if (cardstatus.equals(Environment.MEDIA_REMOVED)
				|| cardstatus.equals(Environment.MEDIA_UNMOUNTABLE)
				|| cardstatus.equals(Environment.MEDIA_UNMOUNTED)
				|| cardstatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)
				|| cardstatus.equals(Environment.MEDIA_SHARED)
				|| cardstatus.equals(Environment.MEDIA_NOFS)) {
			
			return false;
		}
		return true;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. It closes neither stream; the caller does.
	 */
	private void copyFile(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
          out.write(buffer, 0, read);
        }
    }
	
	/**
	 * Copies the bundled demo database asset into the app's private files directory and selects it
	 * as if the user had picked it. Any exception is only logged and the activity stays open.
	 */
	public void btnTestDB(View v)
	{
		OutputStream out = null;
		InputStream in = null;
		DataBaseHelper.destroyInstance();
		AssetManager mg = getResources().getAssets();
		File file = new File(getFilesDir(), "demoroute.db3");
		dbpath = file.getAbsolutePath();
		try 
		{
		    in = mg.open("demoroute.db3");
		    // openFileOutput writes into getFilesDir under the same name, so the stream targets
		    // exactly the file that dbpath points to. MODE_PRIVATE replaces an existing copy.
		    out = openFileOutput(file.getName(), Context.MODE_PRIVATE);
		    copyFile(in, out);
		    in.close();
		    out.flush();
		    out.close();
		    if (mg != null ) 
		    {
		    	mPath = dbpath;
		    	// Takes the text after the last '/', here "demoroute.db3".
		    	dbname = mPath.substring(mPath.lastIndexOf("/") + 1);
		    	finishWithResult(file);
		    }
		} catch (Exception e) { Log.e("DEMODB!", e.getMessage()); }
	}
	
	/**
	 * Scans the mount table for lines starting with "dev_mount" and takes the third
	 * whitespace-separated token as the mount point. It stops at the first mount point that
	 * differs from the primary external storage. If the file is missing or has no such line, it
	 * returns "". If every mount equals the primary path, it returns that path.
	 */
	public String getRemovableSDCardPath() {
        File storage = new File("/system/etc/vold.fstab");
        String path = "";
        FileReader fr = null;
        BufferedReader br = null;
        
        try {
			fr = new FileReader(storage);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
        
        if (fr != null) 
        {
            try {
                br = new BufferedReader(fr);
                String s = br.readLine();
                while (s != null) 
                {
                    if (s.startsWith("dev_mount")) 
                    {
                        // Splits on each single whitespace character, so index 2 is the mount
                        // point only when fields are separated by one character, e.g. "dev_mount
                        // sdcard /mnt/ext auto" gives "/mnt/ext".
                        String[] tokens = s.split("\\s");
                        path = tokens[2]; //mount_point
                        if (!Environment.getExternalStorageDirectory().getAbsolutePath().equals(path)) 
                        {
                            break;
                        }
                    }
                    s = br.readLine();
                }
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            } 
            finally 
            {
                try {
                    if (fr != null) 
                    fr.close();                  
                    if (br != null) 
                    br.close();
                } catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// Paired with unregisterStorageListener in onPause, so the receiver is never registered
		// twice.
		registerStorageListener();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PATH, mPath);
		outState.putString("FileMode", FileMode);
	}

	@Override
	public void onBackStackChanged() {
		// The entry name is the path given to addToBackStack in replaceFragment, so the top entry
		// names the directory now shown. With an empty stack, mPath is kept.
		int count = mFragmentManager.getBackStackEntryCount();
		if (count > 0) {
			FragmentManager.BackStackEntry fragment = mFragmentManager
					.getBackStackEntryAt(count - 1);
			mPath = fragment.getName();
		}

		setTitle(mPath);
	}

	/**
	 * Every call adds a back-stack entry, even when the path equals the current one.
	 */
	private void replaceFragment(String path) {
		FileListFragment explorerFragment = FileListFragment
				.newInstance(path, FileMode);

		mFragmentManager.beginTransaction()
				.replace(R.id.explorer_fragment, explorerFragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.addToBackStack(path).commit();
	}

	/**
	 * The file argument is not read. SAV mode asks before restoring. DB3 and the folder modes
	 * return to the main screen. JPEG and any other mode open the camera screen.
	 */
	private void finishWithResult(File file) {
		String RestoreDB = getString(R.string.RestoreDB);
		String Yes = getString(R.string.Yes);
		String No = getString(R.string.No);
	    
		if(FileMode.equals("SAV"))
	    {
	    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	        alertDialog.setTitle("Info");
			alertDialog.setMessage(RestoreDB);
			alertDialog.setPositiveButton(Yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				
				Intent myIntent = new Intent();
				File src = new File(mPath);
				// The .sav file at mPath is restored under the current database name dbname inside
				// the internal home folder.
				String strDst = APP_HOME_PATH_INTERN + File.separator + dbname;
				File dst = new File(strDst);
		        
				if(gwExportImport.restoreDb(src, dst))
			    {
					myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwMainActivity");
					startActivity(myIntent);
					finish();
					Toast.makeText(FileChooserActivity.this, "Datenbank wiederhergestellt.", Toast.LENGTH_LONG).show();
			    }
				else
				{
					Toast.makeText(FileChooserActivity.this, "Fehler bei Wiederherstellung der Datenbanksicherung!!.", Toast.LENGTH_LONG).show();
				}
		    }
		});
		alertDialog.setNegativeButton(No, new DialogInterface.OnClickListener() {
		    public void onClick(final DialogInterface dialog,final int which) {
		        // Declining only closes the dialog; the chooser stays open.
		        dialog.cancel();
		    }
	    });

		alertDialog.show();
	    }
	    else if(FileMode.equals("DB3") || FileMode.equals("GraphicFolder") || FileMode.equals("BackupFolder"))
	    {
	    	Intent myIntent = new Intent(FileChooserActivity.this, gwMainActivity.class);
	         myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwMainActivity");
	         startActivity(myIntent);
	         finish();
	    }
	    else{
			Intent myIntent = new Intent(this, gwCamera.class);
	    	myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwCamera");	    
	        startActivity(myIntent);
	        finish();
	    }		
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    
	    // Unregistering here keeps the receiver from outliving the foreground state.
	    unregisterStorageListener();
	    
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        if (editor != null) {
           	// An empty dbpath leaves the stored "DBString" untouched, while an empty dbname clears
           	// "DBName". Empty folders fall back to defaults under the storage root. commit writes
           	// synchronously.
           	if(com.gw.gwmobil.InputChecker.isOk(dbpath))
           		editor.putString("DBString", dbpath);
        	if(com.gw.gwmobil.InputChecker.isOk(dbname))
           		editor.putString("DBName", dbname);
        	else
        		editor.putString("DBName", "");
           	if(com.gw.gwmobil.InputChecker.isOk(BackupFolder))
           		editor.putString("BackupFolder", BackupFolder);
           	else
           		editor.putString("BackupFolder", ROOT_PATH_INTERN);
           	if(com.gw.gwmobil.InputChecker.isOk(GraphicFolder))
           		editor.putString("GraphicFolder", GraphicFolder);
           	else
           		editor.putString("GraphicFolder", ROOT_PATH_INTERN + "/Pictures/");
           	
           	editor.commit();
        }
	}
	
	/**
	 * Adopts each stored value only if InputChecker accepts it. Otherwise the static field keeps
	 * its current value, which may come from an earlier instance, since the fields are static.
	 */
	private void InitializeActivity() 
    {
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE); 
        
        if (settings != null) 
        {
        	try{
    			if(com.gw.gwmobil.InputChecker.isOk(settings.getString("DBString", "")))
        			dbpath = settings.getString("DBString", "");
    			if(com.gw.gwmobil.InputChecker.isOk(settings.getString("DBName", "")))
        			dbname = settings.getString("DBName", "");
           		if(com.gw.gwmobil.InputChecker.isOk(settings.getString("BackupFolder", ROOT_PATH_INTERN)))
           			BackupFolder = settings.getString("BackupFolder", ROOT_PATH_INTERN);
           		if(com.gw.gwmobil.InputChecker.isOk(settings.getString("GraphicFolder", ROOT_PATH_INTERN + "/Pictures/")))
        			GraphicFolder = settings.getString("GraphicFolder", ROOT_PATH_INTERN + "/Pictures/");
        		if(com.gw.gwmobil.InputChecker.isOk(settings.getString("PicMode", "Graphic2")))
        			PicMode = settings.getString("PicMode", "Graphic2");
        		if(com.gw.gwmobil.InputChecker.isOk(settings.getString("FileMode", "JPEG")))
        			FileMode = settings.getString("FileMode", "JPEG");
           	}catch(Exception e){
           		Log.e("InitializeActivity()",e.getMessage());
           	}
        }
    }

	/**
	 * Directories are pushed as a new fragment; files are checked against FileMode. FileExt is the
	 * text after the last '.'; with no dot, lastIndexOf gives -1 and the whole path is used.
	 * Matching is case-sensitive, e.g. "route.DB3" and "route.db3" pass in DB3 mode but
	 * "route.Db3" does not.
	 */
	protected void onFileSelected(File file) {
		if (file != null) {
			mPath = file.getAbsolutePath();
			String FileExt = mPath.substring(mPath.lastIndexOf(".") + 1);
			
			if (file.isDirectory()) {
				
				// set global path->backupfolder / graphicfolder
				if(FileMode.equals("BackupFolder")){
					// Stored with a trailing separator, matching the default folder values used in
					// onPause.
					BackupFolder = mPath + File.separator;
				}
				else if(FileMode.equals("GraphicFolder")){
					GraphicFolder = mPath + File.separator;
				}
				
				replaceFragment(mPath);
			}
			else{
				if (FileMode.equals("DB3")) 
				{
					if(FileExt.equals("db3") || FileExt.equals("DB3"))
					{
						dbpath = mPath;
						// dbname is the text after the last '/', e.g. "/x/route.db3" gives
						// "route.db3".
						dbname = mPath.substring(mPath.lastIndexOf("/") + 1);
						finishWithResult(file);
					}
					else
					{
						Toast.makeText(this, "Format wird nicht unterstützt.", Toast.LENGTH_LONG).show();
					}
				}
				else if(FileMode.equals("SAV"))
				{
					if(FileExt.equals("sav") || FileExt.equals("SAV"))
					{
						finishWithResult(file);
					}
					else
					{
						Toast.makeText(this, "Format wird nicht unterstützt.", Toast.LENGTH_LONG).show();
					}
				}
				else if (FileMode.equals("JPEG")) 
				{
					// Only these exact spellings pass; any other case or extension falls to the
					// toast below.
					if(FileExt.equals("jpg") || FileExt.equals("jpeg") || FileExt.equals("JPG") || FileExt.equals("png") || FileExt.equals("PNG") || FileExt.equals("bmp")) {
						FileName = file.getName().toString();
						finishWithResult(file);
					}
					else
					{
						Toast.makeText(this, "Format wird nicht unterstützt.", Toast.LENGTH_LONG).show();
					}			
				}
				else{
					// In the two folder modes, selecting a file always lands here, since only
					// directories are accepted.
					Toast.makeText(this, "Format wird nicht unterstützt.", Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Toast.makeText(this, R.string.error_selecting_file, Toast.LENGTH_SHORT).show();
		}
	}
	
	 /**
	  * Done button in the folder modes. The folder is already in BackupFolder or GraphicFolder and
	  * is saved by onPause as the activity finishes.
	  */
	 public void btnActionDone(View v) {
	    	Intent myIntent = new Intent(this, gwMainActivity.class);
	         myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwMainActivity");
	         startActivity(myIntent);
	         finish();
	 }
	 
	 /**
	  * The view is not read, so onBackPressed can pass null. In DB3 and SAV modes, clearing dbpath
	  * means onPause leaves the stored "DBString" as it was. Any mode not listed does nothing.
	  */
	 public void btnExit_OnClick(View v) {
		    
			if(FileMode.equals("DB3") || FileMode.equals("SAV"))
			{
				Intent myIntent = new Intent(this, gwMainActivity.class);
				dbpath = "";
		        myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwMainActivity");
		        startActivity(myIntent);
		        finish();
			}
			else if(FileMode.equals("JPEG"))
			{
				Intent myIntent = new Intent(this, gwCamera.class);
		    	myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwCamera");	    
		        startActivity(myIntent);
		        finish();
			}
			else if(FileMode.equals("BackupFolder") || FileMode.equals("GraphicFolder"))
			{
				Intent myIntent = new Intent(this, gwMainActivity.class);
		         myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwMainActivity");
		         startActivity(myIntent);
		         finish();
			}
		}
	 
	@Override
	public void onBackPressed() {

		// The first entry is the starting directory; popping it would leave the container empty,
		// so backing out of it leaves the activity instead.
		if (mFragmentManager.getBackStackEntryCount() > 1) {
			mFragmentManager.popBackStackImmediate();
		} else {
			btnExit_OnClick(null);
		}
	}
	
	private void registerStorageListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media intents carry a file: URI, and a filter without a data scheme would not match
		// them.
		filter.addDataScheme("file");
		registerReceiver(mStorageListener, filter);
	}

	private void unregisterStorageListener() {
		unregisterReceiver(mStorageListener);
	}
	
	/**
	 * Forwards a selection only when its position differs from the previous one. lastPosition
	 * starts at 0, so an initial selection of position 0 is not forwarded.
	 */
	public class OnItemSelectedListenerWrapper implements AdapterView.OnItemSelectedListener {
	    private AdapterView.OnItemSelectedListener listener;
	    private int                                   lastPosition = 0;

	    public OnItemSelectedListenerWrapper (AdapterView.OnItemSelectedListener aListener) {
	        listener = aListener;
	    }

	    @Override
	    public void onItemSelected(AdapterView<?> aParentView, View aView, int aPosition, long anId) {
	        if (lastPosition != aPosition)
	        	listener.onItemSelected(aParentView, aView, aPosition, anId);
	            
	        lastPosition = aPosition;
	    }

	    // Forward call.
	    @Override
	    public void onNothingSelected(AdapterView<?> aParentView) {
	        // onNothingSelected is forwarded unconditionally.
	        listener.onNothingSelected(aParentView);
	    }
	}

}
