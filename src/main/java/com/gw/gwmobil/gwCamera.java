/*
 * Shows, captures and records a photo for the currently selected well. On create, values saved in
 * shared preferences are loaded into static fields. Any saved image path is shown as a thumbnail
 * and its file name is written into the Wells row's column named by PicMode. The stored name from
 * that column is then joined to GraphicFolder and displayed small or enlarged, depending on isBig.
 * A new capture creates a file in GraphicFolder, hands its URI to the system camera, and on
 * success writes the file name into the same column; onPause writes the static fields back to the
 * same preferences.
 */
package com.gw.gwmobil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ipaulpro.afilechooser.FileChooserActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class gwCamera extends Activity {
	static boolean inputWaterOnly, showPopup, showKeyboard;
	static int targetW, targetH, bigTargetH, bigTargetW;
	static boolean showNotDoneWells;
	/**
	 * Request codes for startActivityForResult; onActivityResult handles only ACTION_TAKE_PHOTO_S,
	 * so a result for any other code is ignored.
	 */
	private static final int ACTION_TAKE_PHOTO_B = 1;
	private static final int ACTION_TAKE_PHOTO_S = 2;
	private static final int ACTION_TAKE_VIDEO = 3;
	/**
	 * Absolute path of the photo being shown or captured; null means no photo, which the display
	 * methods render as the nopic drawable. It is nulled when file creation or thumbnail decoding
	 * throws, and before leaving through backTOgwInfo.
	 */
	static String mCurrentPhotoPath;
	
	static int PICKER = 222;

	static String RouteID = "";
	static String RouteName = "";
	/**
	 * Key of the Wells row that every SELECT and UPDATE here targets; the preference read defaults
	 * it to "-1".
	 */
	static String Well_ID = "";
	static String Well_No = "";
	static String Well_No2 = "";
	static String dbpath	= "";
	static String dbname	= "";
	/**
	 * Folder that new photos are created in; the column holds names relative to it and
	 * getPhotoPathFromDB appends them directly, so the stored folder must end with a path
	 * separator.
	 */
	static String GraphicFolder	= "";
	/**
	 * Name of the Wells column that holds the photo file name; "Graphic2" hides the capture
	 * button, so new photos can only be taken in the other modes.
	 */
	static String PicMode = "Graphic1";
	/**
	 * Name of the most recently created capture file; it is stored in the column after a
	 * successful capture and persisted as "FileName".
	 */
	static String ImageName = "";
	static String ImagePath = "";
	
	static String Person = "";	
	static int listposition				= -1;  //position of selected Well
	/**
	 * True while the enlarged view is shown; handleBigCameraPhoto toggles it, and every exit path
	 * resets it to false.
	 */
	static boolean isBig = false;
	static int listposition_DoneOnly	= -1;  //position of selected Well

	static final String PREFS_NAME ="UserData"; // save Userdata
	public static final String EXTERNAL_BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	static String PIN = "";

	private ImageView mImageView;
	private Bitmap mImageBitmap;

	List<String> listPicPath;
	Intent takePictureIntent;
	Button btnTakeNewPicture= null;
	TextView lblCamera	= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameramenu);
    		    	
    	// Views are looked up before InitializeActivity because that method may call
    	// handleSmallCameraPhoto, which draws into mImageView.
    	mImageView = (ImageView) findViewById(R.id.ImageThumb);
		btnTakeNewPicture = (Button) findViewById(R.id.btnTakeNewPicture);
		lblCamera = (TextView) findViewById(R.id.lblCamera);
		
		// Read saved settings
		InitializeActivity();

		// Open last ImagePath
		if(InputChecker.isOk(mCurrentPhotoPath))
		{
			handleSmallCameraPhoto(null);
			// Save photo file name, as after a capture
			DataBaseHelper.updateSQLQuery("UPDATE Wells SET " + quoteColumn(PicMode) + "=" + DatabaseUtils.sqlEscapeString(new File(mCurrentPhotoPath).getName()) + " WHERE ID=" + DatabaseUtils.sqlEscapeString(Well_ID) + ";");
		}
		if(PicMode.equals("Graphic2")){
			String cam_header2 = this.getString(R.string.SitemapOfWell);
			lblCamera.setText(cam_header2);
			btnTakeNewPicture.setVisibility(View.GONE);	
		} else {
			String cam_header1 = this.getString(R.string.GraphicresourceOfWell);
			lblCamera.setText(cam_header1);
			btnTakeNewPicture.setVisibility(View.VISIBLE);	
		}
		
		// Runs last, so a non-empty path from the database column replaces the one taken from
		// preferences; if the column is empty, the earlier thumbnail stays.
		getPhotoPathFromDB();
	}
	
	/**
	 * Wraps a name as a double-quoted SQL identifier and doubles any embedded quotes, because a
	 * column name can't be passed through sqlEscapeString, which makes string literals; e.g.
	 * Graphic1 becomes "Graphic1" and a"b becomes "a""b".
	 */
	private static String quoteColumn(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	
	@SuppressWarnings("unused")
	private void showAFileChooser() {
		Intent myIntent = new Intent(gwCamera.this, FileChooserActivity.class);
		mCurrentPhotoPath=null;
		
		startActivity(myIntent);
		finish();		    
	}
	
	//Zeige Bild aus DB
	private void getPhotoPathFromDB() {
		TextView lblZoom	= (TextView) findViewById(R.id.lblZoom);
		String strSQL = "SELECT " + quoteColumn(PicMode) + " FROM Wells WHERE ID=" + DatabaseUtils.sqlEscapeString(Well_ID) + ";";
		Cursor c = DataBaseHelper.executeSQLQuery(strSQL);
		
		try{
			if (c != null && c.moveToFirst()) {
				do {
					if(InputChecker.isOk(c.getString(0))){
						mCurrentPhotoPath = GraphicFolder+c.getString(0);
						if(!isBig) {
							handleSmallCameraPhoto(null); 
							String zoom1 = this.getString(R.string.ClickToEnlargePic);
							lblZoom.setText(zoom1);
						} else {
							setPic(); 
							String zoom2 = this.getString(R.string.ClickAgainToclose);
							lblZoom.setText(zoom2);
						}
					}	
				} while (c.moveToNext());
			}
		} catch(Exception e){
			Log.e("FillFieldsforEditMode() - gwValues", e.getMessage());
	  	}
		if (c != null) c.close();
	}
	
	/**
	 * Find the camera Id that is Facing Back.
	 */
	int getCameraId() {

		int cameraID = -1;
		Camera.CameraInfo ci = new Camera.CameraInfo();
	    
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, ci);
			if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraID = i;
				break;
			}
		}

		return cameraID;
	}
	
    public void btnTakeNewPicture_OnClick(View v) {
    	if (getCameraId() != -1)
    		dispatchTakePictureIntent(ACTION_TAKE_PHOTO_S);
    	else
    		InputChecker.showDialogWithText("Kamera nicht verfügbar!", false, this);
    	
    }
    
    /**
     * For ACTION_TAKE_PHOTO_S, the target file is created first and its URI is put in
     * EXTRA_OUTPUT, so the camera writes the full-size image there and mCurrentPhotoPath already
     * points to it when the result arrives. If file creation fails, the path is nulled and the
     * intent starts without an output URI; onActivityResult then stores nothing because the path
     * is null.
     */
    private void dispatchTakePictureIntent(int actionCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        switch(actionCode) {
        case ACTION_TAKE_PHOTO_S:
            try {
                File f = setUpPhotoFile();
                mCurrentPhotoPath = f.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            } catch (IOException e) {
                e.printStackTrace();
                mCurrentPhotoPath = null;
            }
        break;
         
        default:
            break;            
        } // switch
          
        startActivityForResult(takePictureIntent, actionCode);
    }
       
    /**
     * Decodes in two passes: first only the bounds, then the pixels with a power-of-two sample
     * size taken from the smaller axis ratio. For example, a 4000x3000 image at 100x100 gives
     * ratios 40 and 30, min 30, highestOneBit 16, so the decode is about 250x188. An image smaller
     * than the target gives ratio 0, which is raised to 1. Width and height must be positive
     * because they are divisors. The stream is opened a second time because the bounds pass
     * consumes the first one.
     */
    public static Bitmap decodeBitmap(Uri bitmapUri, ContentResolver resolver, int width, int height) throws IOException
    {
        BitmapFactory.Options options;    // used to query bitmap dimensions

        // Query the dimensions first, then decode a downsampled version to minimize memory consumption
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = resolver.openInputStream(bitmapUri);
        try {
            BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            inputStream.close();
        }
        int ratio = Math.min(options.outWidth / width, options.outHeight / height);
        int sampleSize = Integer.highestOneBit((int) Math.floor(ratio));
        if (sampleSize == 0) {
            sampleSize = 1;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        inputStream = resolver.openInputStream(bitmapUri);
        Bitmap b;
        try {
            b = BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            inputStream.close();
        }
        return b;
    }
    
    /**
     * Every caller shown passes null, so the thumbnail is decoded from mCurrentPhotoPath at
     * 100x100 bounds and shown unscaled (CENTER); only a non-null intent would use its "data"
     * extra instead. The info label is set to the path afterwards, even when decoding has just
     * nulled it.
     */
    private void handleSmallCameraPhoto(Intent intent) {
    	if(mCurrentPhotoPath!=null){
	    	File f = new File(mCurrentPhotoPath); 
	    	Uri uri = Uri.fromFile(f);
    
    		Bitmap myBitmap = null;
		  
		    mImageView.setScaleType(ImageView.ScaleType.CENTER);
    		if(intent == null) {        		
        		try {
					myBitmap = decodeBitmap(uri, getContentResolver(), 100, 100);
					mImageView.setImageBitmap(myBitmap);
				} catch (IOException e) {
					mCurrentPhotoPath = null;
					e.printStackTrace();
				}
    	
        	} else {	
		        mImageBitmap = (Bitmap) intent.getExtras().get("data");
		        mImageView.setImageBitmap(mImageBitmap);
        	}
    		
		    TextView lblInfoPicture	= (TextView) findViewById(R.id.lblInfoPicture);
		    lblInfoPicture.setText(mCurrentPhotoPath);

    	} else {
    		mImageView.setBackgroundResource(R.drawable.nopic);
    	}
    }
    
    private File setUpPhotoFile() throws IOException {
    	
        File f = createImageFile();
        
        return f;
    }

    /**
     * Scales the photo to the view's current size: after a bounds pass, the sample size is
     * min(photoW/targetW, photoH/targetH). For example, 4000x3000 into an 800x600 view gives
     * min(5, 5) = 5. Before layout both view sizes are 0, so the factor stays 1 and the full image
     * is decoded. The measured sizes are kept in the static targetW and targetH.
     */
    private void setPic() {
		/* There isn't enough memory to open up more than a few camera photos so pictures are restricted to a specific size */
		// Get the dimensions of the View
		targetW = mImageView.getWidth();
		targetH = mImageView.getHeight();

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = 1;
		if((targetW > 0) || (targetH > 0)){
			scaleFactor = Math.min(photoW/targetW, photoH/targetH);
		}

		// Decode the image file into a Bitmap sized to fill the View
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		mImageView.setScaleType(ImageView.ScaleType.FIT_START);
		mImageView.setImageBitmap(bitmap);
		mImageView.setVisibility(View.VISIBLE);
    }
    
    /**
     * True unless the external storage state is one of the listed unusable states, so any state
     * not listed counts as ready; unlike the gwExportImport version, this one also rejects SHARED
     * and NOFS.
     */
    public static boolean storageReady() {
	    	
    	String cardstatus = Environment.getExternalStorageState();
    	return !cardstatus.equals(Environment.MEDIA_REMOVED)
    			&& !cardstatus.equals(Environment.MEDIA_UNMOUNTABLE)
    			&& !cardstatus.equals(Environment.MEDIA_UNMOUNTED)
    			&& !cardstatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)
    			&& !cardstatus.equals(Environment.MEDIA_SHARED)
    			&& !cardstatus.equals(Environment.MEDIA_NOFS);
    }
    
    /**
     * Toggles between thumbnail and enlarged view. Enlarging first redraws the thumbnail, which
     * refreshes the info label, and then replaces it with the view-sized image from setPic. The
     * View argument is never read, so callers may pass null.
     */
    public void handleBigCameraPhoto(View v) {

    	TextView lblZoom	= (TextView) findViewById(R.id.lblZoom);
    		
    	if (mCurrentPhotoPath != null) {
    		if(isBig == false) {
        		isBig = true;
    			handleSmallCameraPhoto(null); 
    			setPic();
				String zoom2 = this.getString(R.string.ClickAgainToclose);
				lblZoom.setText(zoom2);
    		}
    		else {
    			isBig = false;
	    		handleSmallCameraPhoto(null);
				String zoom1 = this.getString(R.string.ClickToEnlargePic);
				lblZoom.setText(zoom1);
    		}
    	} else {
    		mImageView.setBackgroundResource(R.drawable.nopic);
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     
    	switch(requestCode) {
        case ACTION_TAKE_PHOTO_S: {
            // On a cancelled capture, or one without a file, the column is left unchanged.
            if (resultCode == RESULT_OK && mCurrentPhotoPath != null) {  
            	// ImageName, which createImageFile set for this capture, is stored rather than the
            	// full path because rows hold names relative to GraphicFolder; if the activity was
            	// recreated while the camera ran, ImageName comes back from the "FileName"
            	// preference.
            	handleSmallCameraPhoto(null);
            	
				// Save photo file name
				DataBaseHelper.updateSQLQuery("UPDATE Wells SET " + quoteColumn(PicMode) + "=" + DatabaseUtils.sqlEscapeString(ImageName) + " WHERE ID=" + DatabaseUtils.sqlEscapeString(Well_ID) + ";");
            } 
            break;
        } // ACTION_TAKE_PHOTO_S
            
    } // switch
    
    	
    }

    /**
     * Saves nothing into the bundle; this screen's state lives in the static fields and in the
     * preferences that onPause writes.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        
    	super.onRestoreInstanceState(savedInstanceState);
        // Find the ImageView so we can put the image in.
        mImageView = (ImageView) findViewById(R.id.ImageThumb);
        // handleBigCameraPhoto flips isBig, so it is cleared first and the call shows the enlarged
        // view again.
        if (isBig) {
        	isBig = false;
        	handleBigCameraPhoto(null);
        }
    }
        
	/**
	 * True when at least one activity resolves the action with the default category.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list =
			packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/**
	 * The path is cleared before leaving because onPause runs afterwards; otherwise it would store
	 * the path as ImagePath, and the next start would rewrite the column from it.
	 */
	public void backTOgwInfo()
	{		
		Intent myIntent = new Intent(gwCamera.this ,gwInfo.class);

		mCurrentPhotoPath=null;
		
		myIntent.setClassName("com.gw.gwmobil", "com.gw.gwmobil.gwInfo");
        startActivity(myIntent);
	    finish();		    
	}

	/**
	 * Builds a name like <Well_No>_<yyyyMMdd>_<random>.jpg through createTempFile, which creates
	 * the empty file in GraphicFolder and keeps the name unique within it. The prefix is always at
	 * least 10 characters, above createTempFile's minimum of 3.
	 */
	private File createImageFile() throws IOException {
		
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
	    String imageFileName = Well_No+"_"+timeStamp+"_";
	    File backupFolder = new File(GraphicFolder);             
	    File image = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, backupFolder);
	    
	    ImageName = image.getName();
	    
	    // Add the image to a media store for access
     	MediaScannerConnection.scanFile(this, new String[] {image.getAbsolutePath()}, null, null);

		return image;
	}

	/**
	 * Copies each preference into its static field only when it is present and non-empty (list
	 * positions only when >= 0), so fields keep their current values otherwise. Any exception
	 * stops the remaining reads and is only logged.
	 */
	private void InitializeActivity() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(settings!=null){
			try {		
		        if(InputChecker.isOk(settings.getString("DBString", "")))
		        	dbpath = settings.getString("DBString", "");
		        if(InputChecker.isOk(settings.getString("DBName", "")))
		        	dbname = settings.getString("DBName", "");
		        if(InputChecker.isOk(settings.getString("GraphicFolder", "")))
		        	GraphicFolder = settings.getString("GraphicFolder", "");
		        if( settings.getInt("ListPos", -1) >=0)
		        	listposition = settings.getInt("ListPos", -1);
		        if( settings.getInt("ListPosDoneOnly", -1) >=0)
		        	listposition_DoneOnly = settings.getInt("ListPosDoneOnly", -1);
		
				if(InputChecker.isOk(settings.getString("RouteID", ""))) 
					RouteID = settings.getString("RouteID", "");
				if(InputChecker.isOk(settings.getString("RouteName", ""))) 
					RouteName = settings.getString("RouteName", "");
				if(InputChecker.isOk(settings.getString("Well_ID", "-1")))
					Well_ID = settings.getString("Well_ID", "-1");
				if(InputChecker.isOk(settings.getString("Well_No", "")))
					Well_No = settings.getString("Well_No", "");
				if(InputChecker.isOk(settings.getString("Well_No2", "")))
					Well_No2 = settings.getString("Well_No2", "");
		        if(InputChecker.isOk(settings.getString("Person", "")))
		        	Person = settings.getString("Person", "");
		        // PicMode is read first, so the photo below goes to the saved mode's column.
		        if(InputChecker.isOk(settings.getString("PicMode", "Graphic1"))){
		        	PicMode = settings.getString("PicMode", "Graphic1");		        		
		        }
		        // A reopened image path is shown at once, and its file name is written into the
		        // current well's column.
		        if(InputChecker.isOk(settings.getString("ImagePath", ""))){
		        	mCurrentPhotoPath = settings.getString("ImagePath", "");
		  			handleSmallCameraPhoto(null);
		  			// Save photo file name
		  			DataBaseHelper.updateSQLQuery("UPDATE Wells SET " + quoteColumn(PicMode) + "=" + DatabaseUtils.sqlEscapeString(new File(mCurrentPhotoPath).getName()) + " WHERE ID=" + DatabaseUtils.sqlEscapeString(Well_ID) + ";");
		        }  

		        	
		        if(InputChecker.isOk(settings.getString("FileName", ""))) {
		        	ImageName = settings.getString("FileName", "");
		        } 
		        
		        // Assigned again because handleSmallCameraPhoto nulls the path when the thumbnail
		        // can't be decoded.
		        if(InputChecker.isOk(settings.getString("ImagePath", ""))) {
		        	mCurrentPhotoPath = settings.getString("ImagePath", "");
		        }
			} catch(Exception e){
				Log.e("InitializeActivity()", e.getMessage());
			}
        }
	}

	/**
	 * Writes the static fields back. Most keys are written only when valid, leaving earlier values
	 * in place, while DBName and Well_No2 are blanked when empty. ImagePath, PicMode and FileName
	 * are always written, null included. commit writes synchronously before the activity goes
	 * away.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences settings	= getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		try{
			if(editor!=null){
				if(InputChecker.isOk(dbpath))
					editor.putString("DBString", dbpath);
				if(InputChecker.isOk(dbname))
					editor.putString("DBName", dbname);
				else
					editor.putString("DBName", "");
				if(InputChecker.isOk(Person))
					editor.putString("Person", Person);
				if(listposition>=0)
					editor.putInt("ListPos", listposition);
				if(InputChecker.isOk(PIN))
					editor.putString("PIN", PIN);
				
        		if(InputChecker.isOk(Well_ID))
        			editor.putString("Well_ID", Well_ID);
        		if(InputChecker.isOk(Well_No))
        			editor.putString("Well_No", Well_No);
        		if(InputChecker.isOk(Well_No2))
        			editor.putString("Well_No2", Well_No2);
        		else
        			editor.putString("Well_No2", "");
			
        		// Save last position of list
				if(listposition_DoneOnly!=-1)
					editor.putInt("ListPosDoneOnly", listposition_DoneOnly);
				
        		editor.putString("ImagePath", mCurrentPhotoPath);
        		editor.putString("PicMode", PicMode);
        		editor.putString("FileName", ImageName);
        		
	            editor.commit();
			}
		}catch(Exception e){
			Log.e("onPause()", e.getMessage());

		}
	}
	
  public void btnExit_OnClick(View v) {
	  isBig = false;
	  backTOgwInfo();
  }

  @Override
  public void onBackPressed() {
	  isBig = false;
	  btnExit_OnClick(null);
  }

	/**
	 * Back is consumed here and true is returned, so the default back handling does not run; like
	 * onBackPressed, it resets isBig and leaves through btnExit_OnClick.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean ret;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isBig = false;
			btnExit_OnClick(null);
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
  	}//end switch
  	
  	return ret;
  }
  
}
