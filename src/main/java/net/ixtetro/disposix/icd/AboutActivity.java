/*
 * Shows an about screen with the app version and the ICD-9 and ICD-10 data versions, and hands the
 * user's button choice back to the caller as a result. Each of the four buttons ends the activity
 * with RESULT_OK. The three link buttons put a string resource id under
 * TitleBarWrapper.UrlIdToOpen, and the email button puts a flag under EmailToSend, which leaves
 * the caller to open the link or compose the email. Version text comes from the package manager
 * and from config values read through DatabaseAdapter.
 */
package net.ixtetro.disposix.icd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends Activity {

	/**
	 * One listener is shared by all four buttons, and it tells them apart by view id.
	 */
	View.OnClickListener aboutDialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The intent that started this activity is returned as the result, so any extras the
			// caller put on it travel back as well.
			Intent resultIntent = getIntent();
			// -1 means no URL was chosen, so the email button leaves only EmailToSend set.
			int urlid = -1;
			
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

			switch (v.getId()) {
			case R.id.btnAndroidMarket:
				urlid = R.string.url_market;
				break;

			case R.id.btnFacebook:
				urlid = R.string.url_facebook;
				break;
				
			case R.id.btnDisposix:
				urlid = R.string.url_disposix;
				break;
				
			case R.id.btnEmailUs:
				resultIntent.putExtra(TitleBarWrapper.EmailToSend,1);
				break;
			}
			
			if (urlid != -1) resultIntent.putExtra(TitleBarWrapper.UrlIdToOpen,urlid);
			setResult(RESULT_OK, resultIntent);

			// finish
			AboutActivity.this.finish();
		}

	};

	/**
	 * Returns an empty string for an unknown id, or when the package lookup fails. The ICD-9 text
	 * is built as "VERSION (DESCRIPTION)" followed by a newline and then the SOURCE value.
	 */
	static String getVersion(Activity activity, int versionId) {

		String value = "";
		
		switch (versionId) {
			case TitleBarWrapper.DISPOSIX_ICD_APP_VERSION:
				try {
					PackageManager pm = activity.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
					value = pi.versionName; 
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case TitleBarWrapper.ICD_9_VERSION:
				value = DatabaseAdapter.Instance().getConfigValue("ICD9 VERSION") + 
				" (" + DatabaseAdapter.Instance().getConfigValue("ICD9 DESCRIPTION") + ")\n" + 
				DatabaseAdapter.Instance().getConfigValue("ICD9 SOURCE");
				break;
			case TitleBarWrapper.ICD_10_VERSION:
				value = DatabaseAdapter.Instance().getConfigValue("ICD10 SOURCE");
				break;
		}
		return (value);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// This has to run before setContentView, because Android rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		Button btnMarket = (Button) findViewById(R.id.btnAndroidMarket);
		Button btnFace = (Button) findViewById(R.id.btnFacebook);
		Button btnDisposix = (Button) findViewById(R.id.btnDisposix);
		Button btnEmail = (Button) findViewById(R.id.btnEmailUs);
		TextView txtAppVer = (TextView) this.findViewById(R.id.txtAppVersion);
		TextView txtIcd9Ver= (TextView) this.findViewById(R.id.txtIcd9Version);
		TextView txtIcd10Ver= (TextView) this.findViewById(R.id.txtIcd10Version);
		
		txtAppVer.setText(getVersion(this, TitleBarWrapper.DISPOSIX_ICD_APP_VERSION));
		txtIcd9Ver.setText(getVersion(this, TitleBarWrapper.ICD_9_VERSION));
		txtIcd10Ver.setText(getVersion(this, TitleBarWrapper.ICD_10_VERSION));
		
		btnMarket.setOnClickListener(aboutDialogClickListener);
		btnFace.setOnClickListener(aboutDialogClickListener);
		btnDisposix.setOnClickListener(aboutDialogClickListener);
		btnEmail.setOnClickListener(aboutDialogClickListener);

	}

}
