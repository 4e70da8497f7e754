/*
 * Searches from main and from a browser, and checks the hits, the keyword button and the prompt
 * shown past 100 hits. searchFromMain clicks btnSearch twice: the first click opens the keyword
 * box, and the second, after typing, commits the keyword and starts the results browser, which
 * follow then builds. type sets the box's text directly, without key events.
 */
package net.ixtetro.disposix.icd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchTest extends Fixture {

	static void type(android.app.Activity activity, String keyword) {
		((EditText) activity.findViewById(R.id.txtKeyword)).setText(keyword);
	}

	BrowserActivity searchFromMain(MainActivity main, String keyword) throws Exception {
		click(main, R.id.btnSearch);
		type(main, keyword);
		click(main, R.id.btnSearch);
		return follow(main, BrowserActivity.class);
	}

	@Test
	public void searchFromMainListsHitsOfBothSets() throws Exception {
		MainActivity main = startMain();
		BrowserActivity results = searchFromMain(main, "Cholecystektomia");
		assertEquals(List.of("51.22", "51.23"), codes(results));
		// The keyword button shows the committed keyword.
		assertEquals("Cholecystektomia", ((Button) main.findViewById(R.id.btnChangeKeyword)).getText().toString());

		// The keyword button and the search key open the edit box too; the clear button empties it.
		click(main, R.id.btnChangeKeyword);
		click(main, R.id.btnRemoveSearch);
		assertEquals("", ((EditText) main.findViewById(R.id.txtKeyword)).getText().toString());
		type(main, "Cholera");
		// The search key commits the typed keyword, as the second btnSearch click does.
		main.onKeyUp(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
		results = follow(main, BrowserActivity.class);
		assertEquals(List.of("A00", "A00.0", "A00.1", "A00.9"), codes(results));

		// An emptied keyword keeps the hits; a set button then lists that whole set.
		click(results, R.id.btnSearch);
		type(results, "");
		// Committing an empty keyword in the results keeps the four Cholera hits.
		click(results, R.id.btnSearch);
		assertEquals(4, codes(results).size());
		click(results, R.id.btnIcd9);
		// In search mode a set button lists every node of that set: 37 for ICD-9; ICD-10 stops at
		// 100, the same row limit the next test meets.
		assertEquals(37, codes(results).size());
		assertEquals("01-05", codes(results).get(0));
		click(results, R.id.btnIcd10);
		assertEquals(100, codes(results).size());
		assertEquals("A00-B99", codes(results).get(0));
	}

	@Test
	public void overHundredHitsAsksToLoadMore() throws Exception {
		MainActivity main = startMain();
		BrowserActivity results = searchFromMain(main, "Nowotwór");
		// Only 100 rows load first and a dialog asks about the rest. Yes, once the looper has run,
		// loads the remaining 4 for 104.
		assertEquals(100, codes(results).size());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.msg_too_many_results), ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(104, codes(results).size());

		results = searchFromMain(main, "Nowotwór");
		// No keeps the first 100 rows and drops the cursor that held the remaining rows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(100, codes(results).size());
		assertNull(results.cursor);
	}

	@Test
	public void keywordFiltersTreeAndSearchFromBrowserGoesHome() throws Exception {
		MainActivity main = startMain();
		BrowserActivity top = browse(main, R.id.btnBrowseIcd10);
		click(top, R.id.btnSearch);
		type(top, "Cholera");
		click(top, R.id.btnSearch);
		// A search from a browser finishes it and leaves raShowSearchResults for main to act on
		// when it resumes.
		assertTrue(top.isFinishing());
		assertEquals(ResumeAction.raShowSearchResults, MainActivity.ShowAtActivityStartup);
		main = resumeMain();
		BrowserActivity results = follow(main, BrowserActivity.class);
		assertEquals(BrowserMode.bmSearch, results.browserMode);
		// main then shows the same four Cholera hits as a search started from main does.
		assertEquals(4, codes(results).size());

		// The keyword, still set, filters the tree; committing an empty one refreshes it unfiltered.
		top = browse(main, R.id.btnBrowseIcd10);
		// The keyword is still set, so the fresh tree is filtered to A00-B99.
		assertEquals(List.of("A00-B99"), codes(top));
		click(top, R.id.btnSearch);
		type(top, "");
		click(top, R.id.btnSearch);
		assertEquals(5, codes(top).size());
		assertTrue(!top.isFinishing());
	}
}
