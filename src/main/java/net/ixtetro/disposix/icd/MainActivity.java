/*
 * Home screen that opens BrowserActivity for the ICD-9 or ICD-10 set, in normal or favourite mode,
 * or in search mode over the whole database. Every click goes through one shared listener, which
 * gives haptic feedback, ends title-bar editing and then dispatches to the button handlers. Those
 * handlers call StartBrowser, which writes the set and mode into AppState and passes it to
 * BrowserActivity in the intent. On each resume, a pending static ResumeAction opens a browser or
 * the search once and is then cleared. A stored version code decides whether the new-version
 * dialog is shown.
 */
package net.ixtetro.disposix.icd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MainActivity extends Activity {

	static final int DIALOG_NEW_VERSION_INFO = 0;

	/**
	 * Pending action that onResume carries out once and then resets to raNone.
	 * raShowSearchResults, like any value other than the two browser actions, leads to the search.
	 */
	static ResumeAction ShowAtActivityStartup = ResumeAction.raNone;
	/**
	 * Reset to false on every onResume.
	 */
	static boolean ReturnToMainActivity = false;

	TitleBarWrapper titleBarWrapper = null;

	private Button btnBrowseIcd9;
	private Button btnBrowseIcd10;
	private Button btnBrowseFavouriteIcd9;
	private Button btnBrowseFavouriteIcd10;
	private Button btnSetup;

	private ImageButton btnInfo;
	
	private Toast toast;

	private AdView adView;
	private AppState appState = null;

	// Create an anonymous implementation of OnClickListener for all buttons
	private View.OnClickListener OnClickButtonHandler = new View.OnClickListener() {

		public void onClick(View view) {

			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			// Editing is ended before dispatch, so a click never leaves the title bar in edit
			// mode.
			titleBarWrapper.EndEdit();

			// Views of neither type are ignored.
			if (view instanceof ImageButton)
				OnClickImageButton((ImageButton) view);

			else if (view instanceof Button)
				OnClickButton((Button) view);
		}
	};

	@Override
	public void onResume() {

		super.onResume();

		try {

			// adView stays null if ad setup failed in onCreate, and the reload is then skipped.
			if (adView != null)
				adView.loadAd(new AdRequest());

		} catch (Exception e) {

			// If this can't run then just don't show ads
		}

		MainActivity.ReturnToMainActivity = false;

		if (titleBarWrapper != null) {

			titleBarWrapper.UpdateGui();
			titleBarWrapper.SetAppContentDescription(R.string.title_main);
		}

		if (ShowAtActivityStartup != ResumeAction.raNone) {

			// Stays -1 unless a browser action matched, and -1 routes to OnSearchButton. For
			// example, raShowIcd10Browser gives 10 and opens the ICD-10 browser in normal mode.
			int IcdSetToBrowse = -1;

			switch (ShowAtActivityStartup) {

			case raShowIcd9Browser:
				IcdSetToBrowse = 9;
				break;

			case raShowIcd10Browser:
				IcdSetToBrowse = 10;
				break;

			case raShowSearchResults:
				break;

			default:
				break;
			}

			// Reset before the new activity starts, so returning from the browser does not open it
			// again.
			ShowAtActivityStartup = ResumeAction.raNone;

			if (IcdSetToBrowse == -1) {

				OnSearchButton();

			} else {

				StartBrowser(IcdSetToBrowse, BrowserMode.bmNormal);
			}
		}

		// figure out if the application's version code has changed...
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// Defaults to 0 when nothing is stored yet, as on a first run, so the dialog appears
		// unless versionCode is also 0.
		int nInstalledVer = prefs.getInt("app ver", 0);

		try {

			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);

			int nCurrentVer = pi.versionCode;

			// Any difference counts, including a downgrade. Because the new code is stored right
			// away, the dialog shows once per change.
			if (nCurrentVer != nInstalledVer) {

				// show app version info dialog...
				showDialog(DIALOG_NEW_VERSION_INFO);
				
				// remember the installed version so that we won't display the
				// version info dialog again for this version
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("app ver", nCurrentVer);
				editor.commit();
			}

		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}

		if (titleBarWrapper != null) 
			titleBarWrapper.ShowDialog(TitleBarWrapper.FULL_VER_ANNOUNCE_DIALOG);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		// appState exists here because onCreate creates it before this can be called.
		appState.saveTo(savedInstanceState);
	}

	public void onCreate(Bundle savedInstanceState) {

		// Favourite and keyword are cleared on every creation, even when a saved bundle is passed
		// in. The bundle is not read back into appState here.
		appState = new AppState(this);

		// Clear the current favourite and keyword
		AppState.Favourite = 0;
		AppState.setKeyword("");

		super.onCreate(savedInstanceState);

		// Must precede setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		titleBarWrapper = new TitleBarWrapper(this, appState);
		titleBarWrapper.InitGui();
		DatabaseAdapter.Init(this);
		
		// Runs after setContentView, so findViewById can find the layout's buttons.
		AssignListeners();

		try {

			// Any failure here just leaves ads out, and adView may then remain null.
			FrameLayout frmAd = (FrameLayout) findViewById(R.id.frameAd);
			String AdUnitId = getApplicationContext().getString(R.string.ad_acount_id);

			adView = new AdView(this, AdSize.BANNER, AdUnitId);
			frmAd.addView(adView);

			adView.loadAd(new AdRequest());

		} catch (Exception e) {

			// If this can't run then just don't show ads
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {

		boolean bResult;
		// The title bar sees the key first. Only keys it does not handle reach the default
		// handling.
		bResult = titleBarWrapper.onKeyUp(keyCode, msg);

		if (!bResult)
			bResult = super.onKeyUp(keyCode, msg);

		return bResult;
	}
	
	@Override
	public void onBackPressed() {

		// Redirecting back button when on edit mode

		if (titleBarWrapper.InEditMode()) {

			// Hides the exit hint so it does not linger after edit mode ends.
			if (toast != null)
				toast.cancel();
			
			titleBarWrapper.EndEdit();

		} else {

			// Exit only when this press is within 4000 ms of the one that showed the hint. For
			// example, a hint at t=10000 means a press at 14000 exits (10000 < 10000 is false),
			// while a press at 15000 shows the hint again. With the initial 0, the first press
			// always shows the hint.
			if (lastBackPressTime < System.currentTimeMillis() - 4000) {

				String msg = getResources().getString(R.string.msg_press_again_to_exit);
				toast = Toast.makeText(this, msg, 4000);
				toast.show();
				lastBackPressTime = System.currentTimeMillis();

			} else {

				if (toast != null)
					toast.cancel();
				
				super.onBackPressed();
			}
		}
	}

	private long lastBackPressTime = 0;

	/**
	 * Associate Click Event handlers to the buttons on the screen
	 */
	public void AssignListeners() {

		// Any exception, such as a missing view, is shown as a toast. Buttons after the failing
		// step then get no listener.
		try {
			
			// links
			btnBrowseIcd9 = (Button) findViewById(R.id.btnBrowseIcd9);
			btnBrowseIcd10 = (Button) findViewById(R.id.btnBrowseIcd10);
			btnBrowseFavouriteIcd9 = (Button) findViewById(R.id.btnFavouriteIcd9);
			btnBrowseFavouriteIcd10 = (Button) findViewById(R.id.btnFavouriteIcd10);
			btnSetup = (Button) findViewById(R.id.btnSettings);

			btnInfo = (ImageButton) findViewById(R.id.btnInfo);

			btnBrowseIcd9.setOnClickListener(OnClickButtonHandler);
			btnBrowseIcd10.setOnClickListener(OnClickButtonHandler);
			btnSetup.setOnClickListener(OnClickButtonHandler);

			btnBrowseFavouriteIcd9.setOnClickListener(OnClickButtonHandler);
			btnBrowseFavouriteIcd10.setOnClickListener(OnClickButtonHandler);
			btnInfo.setOnClickListener(OnClickButtonHandler);

		} catch (Exception e) {

			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Handle the click event of all imagebutton on the screen.
	 * 
	 * @param btnClicked
	 *            The object of ImageButton that was clicked
	 */
	public void OnClickImageButton(ImageButton btnClicked) {

		if (btnClicked == btnInfo) {

			titleBarWrapper.OnMenuCommand();
		}
	}

	/**
	 * Handle the click event for the button objects on the screen
	 * 
	 * @param btnClicked
	 *            The object of Button that was clicked
	 */
	public void OnClickButton(Button btnClicked) {

		// Matched by identity against the fields set in AssignListeners.
		if (btnClicked == btnBrowseIcd9) {

			StartBrowser(9, BrowserMode.bmNormal);

		} else if (btnClicked == btnBrowseIcd10) {

			StartBrowser(10, BrowserMode.bmNormal);

		} else if (btnClicked == btnBrowseFavouriteIcd9) {

			StartBrowser(9, BrowserMode.bmFavourite);

		} else if (btnClicked == btnBrowseFavouriteIcd10) {

			StartBrowser(10, BrowserMode.bmFavourite);
		}
	}

	void OnSearchButton() {

		// ICD set -1 means that user wants to search entire database
		
		StartBrowser(-1, BrowserMode.bmSearch);
	}

	private void StartBrowser(int IcdSet, BrowserMode mode) {

		Intent browser = new Intent(this, BrowserActivity.class);

		// State is set before saveTo so the intent carries this set and mode to BrowserActivity.
		appState.IcdSet = IcdSet;
		appState.Mode = mode;

		appState.saveTo(browser);
		startActivity(browser);
	}

	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {

		// Through showDialog, the Activity builds this dialog once and then reuses it.
		case DIALOG_NEW_VERSION_INFO:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setIcon(R.drawable.disposix_logo);
			builder.setMessage(R.string.dialog_version_info);
			builder.setTitle(R.string.dialog_version_title);

			builder.setPositiveButton(R.string.dialog_version_button_close,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
						}
					});

			dialog = builder.create();

			break;			

		default:

			// Unknown ids yield no dialog.
			dialog = null;
			break;
		}

		return dialog;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results go only to the title bar; super is not called.
		titleBarWrapper.onActivityResult(requestCode, resultCode, data);
	}
}
