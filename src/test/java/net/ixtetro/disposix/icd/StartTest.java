/*
 * Checks the first start: the database asset is copied to the app's database path with the version
 * from R.string.dbver, and main shows the version dialog and then the full-version dialog.
 * shownTitles reads the message of each dialog still showing, in the order the dialogs were shown.
 */
package net.ixtetro.disposix.icd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends Fixture {

	static List<String> shownTitles() {
		List<String> titles = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				titles.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		return titles;
	}

	@Test
	public void firstStartCopiesDatabaseAndShowsBothDialogs() {
		MainActivity main = startMain();
		Context app = main.getApplicationContext();
		assertTrue(app.getDatabasePath("icdcodes_pl.db").length() > 0);
		assertEquals(main.getString(R.string.dbver), DatabaseAdapter.Instance().getConfigValue("DATABASE VERSION"));
		assertEquals(List.of(main.getString(R.string.dialog_version_info), main.getString(R.string.dialog_full_version_message)), shownTitles());
		assertEquals(main.getString(R.string.title_main), ((TextView) main.findViewById(R.id.txtAppContent)).getText().toString());

		// The version dialog shows once a versionCode; the full-version dialog at each resume.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			dialog.dismiss();
		resumeMain();
		assertEquals(List.of(main.getString(R.string.dialog_full_version_message)), shownTitles());
		// Setting the stored "app ver" to 0 no longer matches the versionCode, so the next resume
		// shows the version dialog again.
		main.getPreferences(Context.MODE_PRIVATE).edit().putInt("app ver", 0).commit();
		resumeMain();
		assertTrue(shownTitles().contains(main.getString(R.string.dialog_version_info)));

		// A recreated screen gets back its views' state beside the app's own.
		Bundle saved = new Bundle();
		mainController.saveInstanceState(saved);
		// The view hierarchy key is present, so main's saved state still goes through the
		// framework's own saving.
		assertTrue(saved.containsKey("android:viewHierarchyState"));
	}
}
