/*
 * Installs an older database before main starts: it copies the icdcodes_pl.jpg asset to the
 * database path, sets its DATABASE VERSION to 1, and then accepts the upgrade dialog. The
 * replacement finishes in the background, so the loop sleeps and idles the looper up to 100 times,
 * about five seconds, until the progress dialog closes.
 */
package net.ixtetro.disposix.icd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class UpgradeTest extends Fixture {

	@Test
	public void olderInstalledDatabaseIsReplacedAfterYes() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File installed = app.getDatabasePath("icdcodes_pl.db");
		installed.getParentFile().mkdirs();
		try (InputStream in = app.getAssets().open("icdcodes_pl.jpg"); FileOutputStream out = new FileOutputStream(installed)) {
			in.transferTo(out);
		}
		SQLiteDatabase old = SQLiteDatabase.openDatabase(installed.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		old.execSQL("update CONFIG set VALUE = '1' where [KEY] = 'DATABASE VERSION'");
		old.close();

		MainActivity main = startMain();
		AlertDialog ask = null;
		// Other dialogs are also shown at start, so the upgrade dialog is picked out by its
		// message.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && main.getString(R.string.dialog_upgrade_info).equals(
					((TextView) dialog.findViewById(android.R.id.message)).getText().toString()))
				ask = (AlertDialog) dialog;
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertFalse(progress.isShowing());
		assertEquals(main.getString(R.string.dbver), DatabaseAdapter.Instance().getConfigValue("DATABASE VERSION"));
		// The replaced database lists the four ICD-9 sections again.
		assertEquals(4, codes(browse(main, R.id.btnBrowseIcd9)).size());
	}
}
