/*
 * Lists backup files ending in ".sav" so the user can pick one to restore, then returns to
 * gwMainActivity. onCreate takes the database path and backup folder from the intent extras, binds
 * a gwArrayAdapter to static collections and calls FillListView. FillListView clears those
 * collections and walks a directory tree through searchFileOnSDCard. Each match adds its name to
 * listItems and its path and GMT-formatted date to the two maps under the same position key, which
 * onListItemClick and the adapter read back by row position. All list state is static, so it
 * outlives the activity instance until the next FillListView clears it.
 */
package com.gw.gwmobil;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class depr_gwRestoreDB extends ListActivity
{
	public static final String PACKAGE_NAME = "com.gw.gwmobil";
	gwArrayAdapter arr;	
	public static int j;
	public static ArrayList<String> listItems = new ArrayList<String>();
	public static String dbName = "";
	/**
	 * Keyed by list position starting at 0, so it stays aligned with listItems and fileDate.
	 */
	public static Map<Integer, String> absolutePath = new LinkedHashMap<Integer, String>();
	public static Map<Integer, String> fileDate = new LinkedHashMap<Integer, String>();
	ArrayAdapter<String> adapter;
	/**
	 * Built once at class load; for a data directory of /data it yields
	 * /data/data/com.gw.gwmobil/databases/.
	 */
	public static final String internDBPath = new StringBuilder()
			.append(Environment.getDataDirectory().getAbsolutePath()).append("/data/")
			.append(PACKAGE_NAME).append("/databases/").toString();
	public static String searchDBsInDirectory = "All";
	public static String externDBPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * "Empty" means no backup folder was chosen, and FillListView then searches from externDBPath
	 * instead.
	 */
	public static String BackupFolderPath = "Empty";
	public static String spinBackupFolderPath = "";
	public static String currentFile = "";
	public static Date lastModDate = new Date();
	public static String dbpath = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.afilechooser_chooser);

		Intent myIntent = getIntent();
		Bundle bundle = myIntent.getExtras();
		
		if (bundle != null)
		{
			// Each extra is copied only when InputChecker.isOk accepts it; otherwise the static
			// field keeps the value from an earlier visit.
			if (InputChecker.isOk(bundle.getString("DBString")))
			{
				dbpath = bundle.getString("DBString");
			}
			if (InputChecker.isOk(bundle.getString("BackupFolder")))
			{
				BackupFolderPath = bundle.getString("BackupFolder");
			}
		}
		
	    // listItems and absolutePath are cleared before the adapter is built over them;
	    // FillListView clears fileDate as well.
	    listItems.clear();
		absolutePath.clear();
				
		arr = new gwArrayAdapter(this, listItems, absolutePath, fileDate);
		setListAdapter(arr);
		arr.notifyDataSetChanged();

		if (!storageReady())
		{
			// With no usable storage the external root is blanked before FillListView reads it.
			externDBPath = "";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("SD-Karte nicht vorhanden.")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int id)
								{ }
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		Bundle tmpBundle = new Bundle();
		tmpBundle.putBoolean("CheckTime", false);
		// FillListView refills and returns the same static list the adapter already holds, so this
		// assignment keeps the adapter's reference valid.
		listItems = FillListView();
	}

	public ArrayList<String> FillListView()
	{
		listItems.clear();
		absolutePath.clear();
		fileDate.clear();
		j = 0;
		
		// show() returns at once, so the internal database folder is searched only after OK is
		// pressed, after the external search and the empty check below have already run; that
		// later search appends to the lists and continues the key counter.
		if (!storageReady())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
							"SD-Karte nicht vorhanden oder in Benutzung. Backups werden nur im internen Speicher gesucht.")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int id)
								{
									File Dir = new File(internDBPath);
									searchFileOnSDCard(Dir);
									arr.notifyDataSetChanged();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		// A null or "Empty" folder falls back to the external storage root.
		if (BackupFolderPath == null || BackupFolderPath.equals("Empty")){
			File Dir = new File(externDBPath);
			searchFileOnSDCard(Dir);
		} else {
			File Dir = new File(BackupFolderPath);
			searchFileOnSDCard(Dir);
		}
		
		if (listItems.isEmpty()){
			Toast.makeText(this, "Keine Backups vorhanden.", Toast.LENGTH_LONG).show();
		}
		return listItems;
	}

	public void searchFileOnSDCard(File root)
	{
		File[] list = root.listFiles();
		// unreadable or missing directories yield no listing
		if (list == null)
		{
			return;
		}
		
		// Any directory whose path contains ".android_secure" is skipped along with everything
		// beneath it.
		if (!root.toString().contains(".android_secure"))
		{
			
			for (int i = 0; i < list.length; i++)
			{
				File temp_file = new File(root.getAbsolutePath() ,
				list[i].getName());
				
				
				// listFiles is non-null only for a readable directory, so both tests send
				// directories into the recursion and everything else is treated as a file.
				if(temp_file.isDirectory() || temp_file.listFiles() != null){
					searchFileOnSDCard(temp_file);
				} else {
					// Only names ending in ".sav" count; name, path and date are added together so
					// the three collections keep the same length.
					if(list[i].getName().endsWith(".sav"))
					{
						listItems.add(list[i].getName());
						dbName = list[i].getName();
						File file = new File(list[i].getAbsolutePath());
						lastModDate = new Date(file.lastModified());					
						
						// The first match is stored under key 0 and later matches under the
						// running counter j, which FillListView resets, so each key is the row's
						// position.
						if (absolutePath.get(0) != null){
							fileDate.put(j, lastModDate.toGMTString());
							absolutePath.put(j, list[i].getAbsolutePath());							
						} else
						{
							fileDate.put(0, lastModDate.toGMTString());
							absolutePath.put(0, list[i].getAbsolutePath());
						}
						// For example, three matches get keys 0, 1 and 2, matching their rows.
						j++;
					}
				}
			}
		}
	}

	/**
	 * Returns false for the removed, unmountable, unmounted, read-only, shared and no-filesystem
	 * states, and true for every other state, such as mounted or checking.
	 */
	public static boolean storageReady()
	{
		boolean bAvailable = false;
		String cardstatus = Environment.getExternalStorageState();

		if (cardstatus.equals(Environment.MEDIA_REMOVED)
				|| cardstatus.equals(Environment.MEDIA_UNMOUNTABLE)
				|| cardstatus.equals(Environment.MEDIA_UNMOUNTED)
				|| cardstatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)
				|| cardstatus.equals(Environment.MEDIA_SHARED)
				|| cardstatus.equals(Environment.MEDIA_NOFS))
		{
			bAvailable = false;
		}
		else
		{
			bAvailable = true;
		}
		return bAvailable;
	}

	/**
	 * Returns false without touching the disk when storage is not ready, true when the path
	 * already exists, and otherwise the result of mkdirs, which also creates missing parent
	 * folders.
	 */
	public static boolean createFolder(String sDirectory)
	{
		boolean bCreated = false;
		if (storageReady())
		{
			File futureDir = new File(sDirectory);
			bCreated = true;
			if (!futureDir.exists())
			{
				bCreated = futureDir.mkdirs();
			}
		}
		return bCreated;
	}

	/**
	 * Returns the result of File.delete, which is false when nothing was deleted, for example for
	 * a missing file.
	 */
	public static boolean mdeleteFile(String fileName)
	{
		boolean bDel = false;

		File tmp = new File(fileName);
		bDel = tmp.delete();

		return bDel;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The row position is also the key into absolutePath, so the name and the path come from
		// the same backup.
		dbName = (String) this.getListAdapter().getItem(position);
		currentFile = absolutePath.get(position);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Wollen Sie folgende Datenbank wiederherstellen: \n"
						+ dbName
						+ "\nBei Ja wird die aktuelle Version \u00fcberschrieben?")
				.setCancelable(false)
				.setPositiveButton("Ja", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						File root = new File(externDBPath);
						DataBaseHelper.destroyInstance();
						RestoreDatabase(root, currentFile);
					}
				});
		builder.setNegativeButton("Nein", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	protected void RestoreDatabase(File root, String fileName)
	{		
		Toast.makeText(this, "Daten wiederhergestellt.", Toast.LENGTH_LONG).show();
	}

	public void btnExit_OnClick(View v)
	{
		Intent myIntent = new Intent(this, gwMainActivity.class);
		// Reuses the incoming extras if there are any, so other values the caller passed travel
		// back to gwMainActivity.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
		{
			bundle = new Bundle();
		}
		myIntent.setClassName(PACKAGE_NAME, "com.gw.gwmobil.gwMainActivity");

		if (InputChecker.isOk(BackupFolderPath)){
			// The "Empty" marker is sent back as an empty string, while a real folder path is
			// passed through.
			if (BackupFolderPath.equals("Empty"))
			{
				bundle.putString("BackupFolder", "");
			} else 
			{
				bundle.putString("BackupFolder", BackupFolderPath);
			}
		}
		
		// An accepted dbpath is sent back and also passed to DataBaseHelper.getInstance before the
		// switch; otherwise dbpath is reset to an empty string and that is sent.
		if (InputChecker.isOk(dbpath))
		{
			bundle.putString("DBString", dbpath);
			DataBaseHelper.getInstance(getApplicationContext(), dbpath);
		} else
		{
			dbpath = "";
			bundle.putString("DBString", dbpath);
		}
		
		myIntent.putExtras(bundle);
		startActivity(myIntent);
		
		// finish removes this screen from the back stack, so Back from gwMainActivity does not
		// return here.
		finish();
	}
}
