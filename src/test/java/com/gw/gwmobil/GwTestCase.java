/*
 * Base for the Robolectric tests. Before each test, resetApp puts the static fields of the listed
 * app classes back to what they held at the first test. start keeps an ActivityController per
 * activity so that follow and pause can drive that screen's lifecycle later. follow moves from one
 * screen to the one it started, in Android's order. The other helpers set location fixes, open the
 * demo database, read adapters, dialogs and preferences, and query the app's open SQLite database.
 */
package com.gw.gwmobil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.database.Cursor;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared steps of the tests: the app's static fields outlive a test, so they are put back to
 * their first values before each one; screens are followed as Android runs them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GwTestCase {
	/**
	 * Classes whose static, non-final fields resetApp records and restores.
	 */
	static final Class<?>[] APP_CLASSES = { gwMainActivity.class, gwWells.class, gwValues.class, gwParams.class,
			gwInfo.class, gwCamera.class, gwMapsV2.class, gwValuesForWell.class, gwToDo.class, gwToDoList.class,
			gwValuesOld.class, gwArrayAdapter.class, DataBaseHelper.class,
			com.ipaulpro.afilechooser.FileChooserActivity.class };
	/**
	 * Recorded once, at the first resetApp of the run; collections are stored as ArrayList copies
	 * so that later changes to the live collection leave the record unchanged.
	 */
	static Map<Field, Object> firstValues;

	/**
	 * Keyed by instance identity; follow and pause find a controller only for activities that came
	 * from start.
	 */
	final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<Activity, ActivityController<?>>();

	@Before
	public void resetApp() throws Exception {
		if (firstValues == null) {
			firstValues = new HashMap<Field, Object>();
			for (Class<?> c : APP_CLASSES)
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						Object v = f.get(null);
						firstValues.put(f, v instanceof Collection ? new ArrayList<Object>((Collection<?>) v) : v);
					}
		}
		for (Map.Entry<Field, Object> e : firstValues.entrySet()) {
			Object now = e.getKey().get(null);
			// Collections are emptied and refilled in place, so code that holds the same
			// collection object sees the restored contents.
			if (now instanceof Collection) {
				((Collection<Object>) now).clear();
				((Collection<Object>) now).addAll((Collection<?>) e.getValue());
			} else if (now instanceof Map)
				((Map<?, ?>) now).clear();
			else
				e.getKey().set(null, e.getValue());
		}
		// Every test sees external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	Context context() {
		return RuntimeEnvironment.getApplication();
	}

	SharedPreferences prefs() {
		// The app's UserData preferences, which the tests preset and read back.
		return context().getSharedPreferences("UserData", Context.MODE_PRIVATE);
	}

	<T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(context(), cls));
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs create, start and resume; the idle then runs whatever the screen posted while
		// starting.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** The next screen that from started, run as Android does: from pauses before it starts. */
	Activity follow(Activity from) throws Exception {
		idle(); // the leaving screen draws what it has pending first, as the next one takes a while to start
		// getNextStartedActivity takes the intent off the queue, so a second follow on the same
		// screen gets the next one.
		Intent next = shadowOf(from).getNextStartedActivity();
		ActivityController<?> leaving = controllers.get(from);
		// Pause comes before the new screen starts, stop after it is up, and destroy only when the
		// old screen has called finish.
		leaving.pause();
		Activity started = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		leaving.stop();
		if (from.isFinishing())
			leaving.destroy();
		return started;
	}

	void pause(Activity activity) {
		controllers.get(activity).pause();
	}

	String startedClass(Activity from) {
		// Peeks without taking the intent, and returns null when the screen started nothing.
		Intent next = shadowOf(from).peekNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	static void clickDialog(int which) {
		// A dialog must be showing; the idle lets the button's handler, and whatever it posts,
		// run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** Location providers on or off, and the last GPS fix. */
	void location(boolean on, double latitude, double longitude) {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// Both providers switch together; only GPS gets a fix, and switching off keeps the last
		// fix that was set.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		if (on) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		}
	}

	/** The main screen with the demo database open and the person chosen. */
	gwMainActivity mainWithDemoDB(String person) {
		// Fix at latitude 51.34, longitude 12.37, which the position tests read back.
		location(true, 51.34, 12.37);
		gwMainActivity main = start(gwMainActivity.class);
		main.btnTestDB(null);
		android.widget.Spinner spinPerson = (android.widget.Spinner) main.findViewById(R.id.spinPerson);
		// If no item matches, the selection stays where the screen put it.
		for (int i = 0; i < spinPerson.getCount(); i++)
			if (spinPerson.getItemAtPosition(i).equals(person))
				spinPerson.setSelection(i);
		idle();
		return main;
	}

	static List<String> items(android.widget.AdapterView<?> view) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++)
			items.add(String.valueOf(view.getItemAtPosition(i)));
		return items;
	}

	/** The well list of the chosen route, reached from the main screen as the person given. */
	gwWells wells(String person) throws Exception {
		gwMainActivity main = mainWithDemoDB(person);
		main.btnShowWells(null);
		return (gwWells) follow(main);
	}

	/** A context menu item of the well list, chosen on the row at position. */
	static MenuItem menuItem(int id, final int position) {
		// The menu info carries position as both list position and row id, with no target view.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	static Cursor query(String sql, String... args) {
		Cursor c = DataBaseHelper.sqliteDb.rawQuery(sql, args);
		// Moved to the first row so callers can read columns at once; an empty result leaves the
		// cursor without a row.
		c.moveToFirst();
		return c;
	}
}
