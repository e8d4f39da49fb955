/*
 * Tests the well info screen gwInfo and the picture screen gwCamera on the demo database, reached
 * as Anna Berger through the well list's context menu. Rows 0 and 1 of that list are paired with
 * the Wells rows of IDs 1 and 2. Each test acts on a screen, then checks the shown text and the
 * Wells columns read back with query. Picture files are copies of the nopic drawable placed under
 * gwMainActivity.PIC_PATH, and MediaProvider answers for the media store so a capture intent can
 * be built.
 */
package com.gw.gwmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class InfoCameraTest extends GwTestCase {

	/**
	 * Opens the well list as the given person, chooses Info on the row at position and follows to
	 * the info screen that starts.
	 */
	gwInfo info(String person, int position) throws Exception {
		gwWells wells = wells(person);
		wells.onContextItemSelected(menuItem(R.id.itemInfo, position));
		return (gwInfo) follow(wells);
	}

	/** A picture file, as the camera app would leave it. */
	static File picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		// Copies the raw bytes of the nopic drawable, so the file holds an image the screens can
		// load.
		InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.nopic);
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		out.close();
		return file;
	}

	static String text(Activity a, int id) {
		return ValuesTest.text(a, id);
	}

	@Test
	public void wellInfoShowsAndStoresMasterData() throws Exception {
		gwInfo info = info("Anna Berger", 0);
		assertEquals("GWM 101 B-101", text(info, R.id.lblWell_No));
		assertEquals("Auenweg Nord", text(info, R.id.txtAddName));
		assertEquals("Feldrand, 20 m östlich der Brücke", text(info, R.id.txtLocationInfo));
		assertEquals("GWL 1.5", text(info, R.id.txtAquifer));
		assertEquals("12.373104", text(info, R.id.txtEasting));
		assertEquals("51.339712", text(info, R.id.txtNorthing));
		assertEquals("112.45", text(info, R.id.txtElev));
		assertEquals("12.5", text(info, R.id.txtCasing1));
		assertEquals("4012345000011", text(info, R.id.txtBarcodeInfo));
		// Each typed value is already in the Wells row when queried, with no save step in between.
		ValuesTest.type(info, R.id.txtLocationInfo, "Feldrand, neuer Deckel");
		ValuesTest.type(info, R.id.txtEasting, "12.5");
		ValuesTest.type(info, R.id.txtNorthing, "51.5");
		Cursor well = query("SELECT Position, X_Coord, Y_Coord FROM Wells WHERE ID=1");
		assertEquals("Feldrand, neuer Deckel", well.getString(0));
		assertEquals(12.5, well.getDouble(1), 0.0001);
		assertEquals(51.5, well.getDouble(2), 0.0001);
		// a cleared field leaves the column empty
		ValuesTest.type(info, R.id.txtEasting, "");
		assertEquals("", query("SELECT X_Coord FROM Wells WHERE ID=1").getString(0));
	}

	@Test
	public void positionAndBarcodeAreStored() throws Exception {
		gwInfo info = info("Anna Berger", 1);
		// GetMyPosition reads the fix set by mainWithDemoDB and shows longitude as easting and
		// latitude as northing with six decimals (12.370000, 51.340000), storing both in the row.
		info.GetMyPosition(null);
		assertEquals("12.370000", text(info, R.id.txtEasting));
		assertEquals("51.340000", text(info, R.id.txtNorthing));
		assertEquals(51.34, query("SELECT Y_Coord FROM Wells WHERE ID=2").getDouble(0), 0.0001);

		// With both providers off, the request shows the location-settings dialog instead.
		location(false, 0, 0);
		info.GetMyPosition(null);
		assertEquals(info.getString(R.string.gpsNotActivated), dialogMessage());

		info.barcodeScan(null);
		// The scan is requested from the ZXing scanner through its SCAN action.
		assertEquals("com.google.zxing.client.android.SCAN", shadowOf(info).getNextStartedActivity().getAction());
		// The result arrives in the SCAN_RESULT extra and is both shown and stored in the Barcode
		// column.
		info.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4099999000017"));
		assertEquals("4099999000017", text(info, R.id.txtBarcodeInfo));
		assertEquals("4099999000017", query("SELECT Barcode FROM Wells WHERE ID=2").getString(0));
		// A cancelled scan shows the barcode prompt dialog.
		info.onActivityResult(0, Activity.RESULT_CANCELED, null);
		assertEquals(info.getString(R.string.Prompt_barcode), dialogMessage());
	}

	@Test
	public void siteMapButtonOnlyWithTheSiteMapPicture() throws Exception {
		gwInfo info = info("Anna Berger", 0);
		// Without a Graphic2 entry the site map button is disabled.
		assertFalse(info.findViewById(R.id.btnSiteMap).isEnabled());
		DataBaseHelper.updateSQLQuery("UPDATE Wells SET Graphic2='lageplan101.png' WHERE ID=1");
		picture(new File(gwMainActivity.PIC_PATH, "lageplan101.png"));
		// Leaving and reopening the info screen makes it read the new column and find the file.
		info.btnExit_OnClick(null);
		gwWells wells = (gwWells) follow(info);
		wells.onContextItemSelected(menuItem(R.id.itemInfo, 0));
		info = (gwInfo) follow(wells);
		assertTrue(info.findViewById(R.id.btnSiteMap).isEnabled());
		info.findViewById(R.id.btnSiteMap).performClick();
		gwCamera camera = (gwCamera) follow(info);
		// The site map opens the picture screen in Graphic2 mode and shows the file's full path.
		assertEquals("Graphic2", gwCamera.PicMode);
		assertEquals(camera.getString(R.string.SitemapOfWell), text(camera, R.id.lblCamera));
		assertEquals(new File(gwMainActivity.PIC_PATH, "lageplan101.png").getPath(), text(camera, R.id.lblInfoPicture));
	}

	@Test
	public void photoShowsEnlargesAndShrinks() throws Exception {
		gwInfo info = info("Anna Berger", 0);
		DataBaseHelper.updateSQLQuery("UPDATE Wells SET Graphic1='foto101.png' WHERE ID=1");
		picture(new File(gwMainActivity.PIC_PATH, "foto101.png"));
		info.btnCameraMenu1_OnClick(null);
		gwCamera camera = (gwCamera) follow(info);
		assertEquals(camera.getString(R.string.GraphicresourceOfWell), text(camera, R.id.lblCamera));
		ImageView thumb = (ImageView) camera.findViewById(R.id.ImageThumb);
		// The stored photo is loaded as the thumbnail.
		assertNotNull(thumb.getDrawable());
		assertEquals(camera.getString(R.string.ClickToEnlargePic), text(camera, R.id.lblZoom));
		// Each click on the thumbnail toggles between enlarged and small, and the hint text
		// follows.
		thumb.performClick();
		assertEquals(camera.getString(R.string.ClickAgainToclose), text(camera, R.id.lblZoom));
		thumb.performClick();
		assertEquals(camera.getString(R.string.ClickToEnlargePic), text(camera, R.id.lblZoom));
		camera.btnExit_OnClick(null);
		assertEquals(gwInfo.class.getName(), startedClass(camera));
	}

	@Test
	public void newPictureGoesToTheGraphicFolderAndIntoTheColumn() throws Exception {
		new File(gwMainActivity.PIC_PATH).mkdirs();
		gwInfo info = info("Anna Berger", 1);
		info.btnCameraMenu1_OnClick(null);
		gwCamera camera = (gwCamera) follow(info);
		ImageView thumb = (ImageView) camera.findViewById(R.id.ImageThumb);
		// Well 2 has no Graphic1, so the enlarged view shows the nopic drawable.
		thumb.performClick();
		assertEquals(R.drawable.nopic, shadowOf(thumb.getBackground()).getCreatedFromResId());

		camera.btnTakeNewPicture_OnClick(null);
		// No camera is registered yet, so taking a picture only shows this message.
		assertEquals("Kamera nicht verfügbar!", dialogMessage());
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// A back camera and the media provider let the capture intent be built.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		camera.btnTakeNewPicture_OnClick(null);
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The output Uri points into the graphic folder, at a file name starting with GWM 102_.
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(gwMainActivity.PIC_PATH).getAbsolutePath(), photo.getParent());
		assertTrue(photo.getName().startsWith("GWM 102_"));
		picture(photo);
		// Request code 2 with RESULT_OK stores the file name, not the whole path, in Graphic1.
		camera.onActivityResult(2, Activity.RESULT_OK, null);
		assertEquals(photo.getName(), query("SELECT Graphic1 FROM Wells WHERE ID=2").getString(0));
		// the screen made anew keeps the file name in the column and shows the photo
		pause(camera);
		camera = start(gwCamera.class);
		assertEquals(photo.getName(), query("SELECT Graphic1 FROM Wells WHERE ID=2").getString(0));
		assertEquals(photo.getPath(), text(camera, R.id.lblInfoPicture));
	}

	@Test
	public void aSiteMapLeftOpenGoesIntoItsOwnColumnOnTheNextStart() throws Exception {
		File plan = picture(new File(gwMainActivity.PIC_PATH, "lageplan102.png"));
		// Pausing the main screen first means anything it saves on pause is written before the
		// keys below are set.
		pause(mainWithDemoDB("Anna Berger"));
		// These keys make the new picture screen start with well 2, Graphic2 mode and an image
		// path already chosen.
		prefs().edit().putString("Well_ID", "2").putString("PicMode", "Graphic2").putString("ImagePath", plan.getAbsolutePath()).commit();
		start(gwCamera.class);
		Cursor well = query("SELECT Graphic1, Graphic2 FROM Wells WHERE ID=2");
		// The file name goes into Graphic2 only; Graphic1 stays NULL.
		assertTrue(well.isNull(0));
		assertEquals("lageplan102.png", well.getString(1));
	}

	/** Android hands a file the camera is to write to the media provider, which answers with its Uri. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Returns the given path as a file Uri under EXTRA_STREAM and stores nothing.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining methods only return null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
