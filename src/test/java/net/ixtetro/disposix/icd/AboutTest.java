/*
 * Drives the About screen from main, a browser and a details screen, checking the version texts it
 * shows and the intents its buttons make the calling screen start. pressInAbout builds About from
 * the intent the caller started for a result, clicks one button, then feeds About's result code
 * and intent back to the caller. The caller's result handling then starts the page, market or
 * e-mail intent, which viewed and started read off the caller. The one test walks main, a browser
 * and details in turn because each screen handles its own About result.
 */
package net.ixtetro.disposix.icd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class AboutTest extends Fixture {

	/** Opens About from the screen's request, presses a button and hands the result back. */
	static AboutActivity pressInAbout(Activity caller, int buttonId) {
		// Takes the caller's latest for-result start, the About request made by btnInfo or the
		// MENU key.
		IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, request.intent).setup().get();
		click(about, buttonId);
		// About must have finished after the press before its result code and intent are read and
		// handed back.
		assertTrue(about.isFinishing());
		shadowOf(caller).receiveResult(request.intent, shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());
		return about;
	}

	static String viewed(Activity activity) {
		// started consumes the next recorded intent, so successive calls return successive starts
		// in order.
		Intent intent = started(activity);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void aboutShowsVersionsAndItsButtonsOpenPages() throws Exception {
		MainActivity main = startMain();
		// Main shows the full-version dialog at start; its positive button leads to the market
		// page once the looper has run the queued work.
		AlertDialog fullVersion = ShadowAlertDialog.getLatestAlertDialog();
		fullVersion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(main.getString(R.string.url_market_buy), viewed(main));

		click(main, R.id.btnInfo);
		AboutActivity about = pressInAbout(main, R.id.btnFacebook);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.txtAppVersion)).getText().toString());
		assertEquals("ICD-9 PL (Międzynarodowa Klasyfikacja Procedur Medycznych, wybór kodów)\nŹródło: polska edycja klasyfikacji ICD-9-CM, tom 3",
				((TextView) about.findViewById(R.id.txtIcd9Version)).getText().toString());
		assertEquals(DatabaseAdapter.Instance().getConfigValue("ICD10 SOURCE"), ((TextView) about.findViewById(R.id.txtIcd10Version)).getText().toString());
		assertEquals(main.getString(R.string.url_facebook), viewed(main));

		// The MENU key-up on main opens About just as btnInfo did.
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		pressInAbout(main, R.id.btnEmailUs);
		Intent chooser = started(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.getString(R.string.email_disposix), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("DisposixICD 1.0", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the SDK line of the body is checked, not the whole text.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Wersja SDK: 35"));

		// The browser and the details screen open About with the MENU key and act on its result.
		BrowserActivity browser = browse(main, R.id.btnBrowseIcd9);
		browser.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		pressInAbout(browser, R.id.btnAndroidMarket);
		assertEquals(main.getString(R.string.url_market), viewed(browser));

		// Three browser levels below 01-05 reach the 01.0 list, whose 01.01 row has no children
		// and so opens details.
		BrowserActivity level = open(open(open(browser, "01-05", BrowserActivity.class), "01", BrowserActivity.class), "01.0", BrowserActivity.class);
		DetailsActivity details = open(level, "01.01", DetailsActivity.class);
		details.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		pressInAbout(details, R.id.btnDisposix);
		assertEquals(main.getString(R.string.url_disposix), viewed(details));
		// The details banner starts the same page directly, without going through About.
		click(details, R.id.btnDisposixBanner);
		assertEquals(main.getString(R.string.url_disposix), viewed(details));
	}
}
