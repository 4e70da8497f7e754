/*
 * Checks how the set buttons, Home and Back move between screens. A set button reloads the
 * top-level browser in place, but makes a deeper browser finish so that main reopens a browser on
 * the other set. Home finishes each screen in turn as it resumes, until main resumes and clears
 * MainActivity.ReturnToMainActivity. Back first leaves keyword editing, and on main needs a second
 * press to exit.
 */
package net.ixtetro.disposix.icd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends Fixture {

	@Test
	public void bottomButtonsReloadAtTopAndReopenFromMainDeeper() throws Exception {
		MainActivity main = startMain();
		BrowserActivity top = browse(main, R.id.btnBrowseIcd9);
		click(top, R.id.btnIcd10);
		assertEquals(List.of("A00-B99", "C00-D48", "I00-I99", "J00-J99", "Z00-Z99"), codes(top));
		click(top, R.id.btnIcd9);
		assertEquals("01-05", codes(top).get(0));

		BrowserActivity section = open(top, "01-05", BrowserActivity.class);
		click(section, R.id.btnIcd10);
		assertTrue(section.isFinishing());
		// Android would resume main once the section closes; resumeMain does this, and main then
		// starts the ICD-10 browser.
		main = resumeMain();
		BrowserActivity icd10 = follow(main, BrowserActivity.class);
		// IcdSet 10 is the ICD-10 tree.
		assertEquals(10, icd10.appState.IcdSet);
		assertEquals("A00-B99", codes(icd10).get(0));
	}

	@Test
	public void homeClosesBrowsersAndDetailsBackToMain() throws Exception {
		MainActivity main = startMain();
		BrowserActivity top = browse(main, R.id.btnBrowseIcd10);
		tapRow(top, 0, 0);
		// The section is built by hand to keep its controller, so it can later be paused and
		// resumed as a screen Home passes back through.
		ActivityController<BrowserActivity> section = Robolectric.buildActivity(BrowserActivity.class, started(top)).setup();
		BrowserActivity block = open(section.get(), "A00-A09", BrowserActivity.class);
		DetailsActivity details = open(block, "A09", DetailsActivity.class);

		click(details, R.id.btnHome);
		assertTrue(details.isFinishing());
		// Resuming the section as Android would after details close makes it finish too.
		section.pause().resume();
		assertTrue(section.get().isFinishing());
		resumeMain();
		assertFalse(MainActivity.ReturnToMainActivity);
		assertFalse(main.isFinishing());
	}

	@Test
	public void backLeavesEditModeFirstAndExitsMainOnSecondPress() throws Exception {
		MainActivity main = startMain();
		click(main, R.id.btnSearch);
		View edit = main.findViewById(R.id.txtKeyword);
		assertEquals(View.VISIBLE, edit.getVisibility());
		// The first Back only hides the edit box.
		main.onBackPressed();
		assertEquals(View.GONE, edit.getVisibility());
		assertFalse(main.isFinishing());

		// With editing closed, one Back shows the press-again toast and a second Back finishes
		// main.
		main.onBackPressed();
		assertEquals(main.getString(R.string.msg_press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		BrowserActivity browser = browse(main, R.id.btnBrowseIcd9);
		// btnChangeKeyword opens keyword editing in the browser, so the first Back closes it and
		// the second leaves.
		click(browser, R.id.btnChangeKeyword);
		browser.onBackPressed();
		assertFalse(browser.isFinishing());
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
	}
}
