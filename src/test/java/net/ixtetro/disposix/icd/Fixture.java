/*
 * Base class for the screen tests: it resets the app's static state before each test, starts
 * MainActivity, and then follows each intent a screen starts by building the named activity from
 * it. Tests chain browse, open and follow to move down the tree, and read lists back through codes
 * and position. mainController is set only by startMain, so resumeMain needs startMain first.
 * Database checks read through DatabaseAdapter.Instance() with dbValue.
 */
package net.ixtetro.disposix.icd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Runs the app's screens as Android joins them, with the app's own static state reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class Fixture {
	ActivityController<MainActivity> mainController;

	@Before
	public void resetStatics() throws Exception {
		// Clearing the DatabaseAdapter singleton by reflection makes each test open its database
		// afresh instead of keeping one from an earlier test.
		Field instance = DatabaseAdapter.class.getDeclaredField("theInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// These statics outlive a test inside one JVM, so a leftover pending action, keyword or
		// favourite filter would change the next test.
		MainActivity.ShowAtActivityStartup = ResumeAction.raNone;
		MainActivity.ReturnToMainActivity = false;
		AppState.setKeyword("");
		AppState.Favourite = 0;
	}

	MainActivity startMain() {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		return mainController.get();
	}

	/** What a screen returning to main does: main pauses and resumes. */
	MainActivity resumeMain() {
		return mainController.pause().resume().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the screen that from asked for, as Android would. */
	static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		Intent intent = started(from);
		// With nothing started the intent is null and this line throws; a different class fails
		// and names what was started.
		if (!intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("started " + intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Presses a main-screen button and opens the browser it starts. */
	static BrowserActivity browse(MainActivity main, int buttonId) throws Exception {
		click(main, buttonId);
		return follow(main, BrowserActivity.class);
	}

	/** Taps the row with that code and opens the screen it starts. */
	static <T extends Activity> T open(BrowserActivity from, String code, Class<T> type) throws Exception {
		// childId 0 taps the row itself, which starts the next screen.
		tapRow(from, position(from, code), 0);
		return follow(from, type);
	}

	/** The codes the browser's list shows. */
	static List<String> codes(BrowserActivity browser) {
		List<String> codes = new ArrayList<String>();
		ListView list = (ListView) browser.findViewById(R.id.lvItems);
		// A browser whose list has no adapter yet gives an empty list.
		if (list.getAdapter() != null)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				codes.add(((ListItem) list.getAdapter().getItem(i)).getItemKey());
		return codes;
	}

	/** Taps the row at position, on the row view the list's adapter builds. */
	static void tapRow(BrowserActivity browser, int position, int childId) {
		ListView list = (ListView) browser.findViewById(R.id.lvItems);
		// A row is built from the adapter with no convertView, so the tap reaches the click
		// listeners on that row view rather than the list's item click.
		android.view.View row = list.getAdapter().getView(position, null, list);
		(childId == 0 ? row : row.findViewById(childId)).performClick();
	}

	static int position(BrowserActivity browser, String code) {
		// Codes match exactly; if a code appears twice, its first position is used.
		int i = codes(browser).indexOf(code);
		if (i < 0)
			throw new AssertionError(code + " not in " + codes(browser));
		return i;
	}

	static String dbValue(String query) {
		Cursor cursor = DatabaseAdapter.Instance().Select(query);
		try {
			// Returns the first column of the first row, or null when nothing matches; the cursor
			// is closed either way.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	static String favourite(String code, boolean icd10) {
		// The glob 'A01|*' matches names that are the code followed by a bar, so A01 does not also
		// pick up A01.3. NODE_TYPE 10 and above are ICD-10 rows and below 10 are ICD-9, matching
		// getNodeType in RulesTest.
		return dbValue("select FAVOURITE from ICD where NODE_NAME glob '" + code + "|*' and NODE_TYPE " + (icd10 ? ">=" : "<") + " 10");
	}
}
