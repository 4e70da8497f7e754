/*
 * Prints a text view of the start screen and checks nothing. print walks the view tree depth
 * first, skips an invisible view together with its whole subtree, and writes each non-empty text,
 * with buttons shown in brackets.
 */
package net.ixtetro.disposix.icd;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: `mvn -q test -Dtest=Launch` starts MainActivity as Android would and prints
 * the texts of the visible views and of the dialogs open at start.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("== " + main.getString(R.string.app_name) + " ==");
		print(main.getWindow().getDecorView());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The shown-dialog list still holds dialogs dismissed since, so only those still
			// showing are printed.
			if (!dialog.isShowing())
				continue;
			System.out.println("-- dialog --");
			print(dialog.getWindow().getDecorView());
		}
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println((view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
