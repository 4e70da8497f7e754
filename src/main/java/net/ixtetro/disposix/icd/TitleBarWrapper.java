/*
 * Runs the shared title bar of the app's activities: a home button, a favourite toggle, a search
 * button and a keyword label that swaps with an editable keyword field. The owning activity builds
 * it in its constructor, calls InitGui once its layout is set, and forwards key presses and
 * activity results to onKeyUp and onActivityResult. Keywords and the favourite flag live in static
 * AppState members, so every title bar reads and writes the same values. Leaving the home route
 * sets static MainActivity fields before the activity finishes.
 */
package net.ixtetro.disposix.icd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class TitleBarWrapper {
	private ImageButton btnHome, btnFavourite, btnSearch, btnRemoveKeyword; 
	private Button btnChangeKeyword;	
	private EditText edtKeyword;
	
	Activity activity;
	AppState appState;
	
	Time backButtonPressMoment;
	
	/**
	 * Extra keys read from the result of request code 1 in onActivityResult: one names a string
	 * resource holding a URL to open, the other asks for the feedback email.
	 */
	static final String EmailToSend = "EmailToSend", UrlIdToOpen = "UrlIdToOpen";
	
	/**
	 * One listener serves every button: it gives haptic feedback first, then routes by view type
	 * to the image-button or text-button handler.
	 */
	private View.OnClickListener OnClickButtons = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			v.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
			if (v instanceof ImageButton)
				OnClickImageButton((ImageButton) v);
			else
				if (v instanceof Button)
					OnClickButton((Button) v);
		}
	};	
	
	/**
	 * Enables and brightens the clear button only while the field holds text, so an empty field
	 * leaves it disabled at alpha 128 and any character raises it to 255.
	 */
	private TextWatcher OnTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			boolean TextNotNull = s.toString().length() > 0;
			btnRemoveKeyword.setEnabled(TextNotNull);
			btnRemoveKeyword.setAlpha(TextNotNull?255:128);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	};
	
	/**
	 * The keyword label is the only text button, and tapping it opens the keyword editor.
	 */
	private void OnClickButton(Button btn) {
		if (btn == btnChangeKeyword) {
			OnSearchButtonPressed(true);
		}
	}
	
	/**
	 * Shown on the label in place of an empty keyword, and also refused as a keyword when editing
	 * ends.
	 */
	String emptySearchMsg;	
	private boolean detailsActivity, browserActivity, mainActivity;
	
	/**
	 * The activity-kind flags are fixed here, but no view is looked up yet, so InitGui must run
	 * before UpdateGui, InEditMode or any edit call, or those views are still null.
	 */
	public TitleBarWrapper(Activity parentActivity, AppState parentActivityState) {
		activity = parentActivity;  
		appState = parentActivityState;
		
		backButtonPressMoment = new Time();
		backButtonPressMoment.setToNow();
		
		detailsActivity = (activity instanceof DetailsActivity);
		browserActivity = (activity instanceof BrowserActivity);
		mainActivity = (activity instanceof MainActivity);
		
		emptySearchMsg = activity.getApplicationContext().getResources().getString(R.string.msg_no_filter);
	}
	
	public void UpdateGui() {
		// Because InitGui ends by calling this, the favourite button ends up hidden everywhere
		// except a browser in normal mode, whatever InitGui set earlier.
		boolean FavouriteChange = browserActivity && ((BrowserActivity)activity).browserMode == BrowserMode.bmNormal;
		
		// AppState.Favourite works as a 0/1 flag, and only 1 draws the red star.
		btnFavourite.setImageDrawable(activity.getResources().getDrawable(AppState.Favourite == 1?R.drawable.taskbar_star_red:R.drawable.taskbar_star_grey));
		btnFavourite.setVisibility(FavouriteChange?View.VISIBLE:View.GONE);
		
		String keywordToSearch = AppState.getKeyword(false);
		edtKeyword.setText(keywordToSearch);		
		btnChangeKeyword.setText(keywordToSearch.compareTo("")==0?emptySearchMsg:keywordToSearch);
	}
	
	/**
	 * Looks the view up on every call, so the activity's layout must contain txtAppContent.
	 */
	public void SetAppContentDescription(int resource) {
		TextView txtMsg = (TextView)activity.findViewById(R.id.txtAppContent);
		txtMsg.setText(resource);
	}
	
	private void OnClickImageButton(ImageButton btn) {
		if (btn == btnFavourite)
			ToggleFavourite();
		else
			if (btn == btnRemoveKeyword)
				RemoveKeyword();
			else
				if (btn == btnSearch)
					OnSearchCommand();
				else
					if (btn == btnHome)
						OnHomeCommand(ResumeAction.raNone);
	}
	
	/**
	 * Stores the return request and what to show next in static MainActivity fields, then finishes
	 * the current activity.
	 */
	public void OnHomeCommand(ResumeAction StartWithWhat) {
		MainActivity.ReturnToMainActivity = true;
		MainActivity.ShowAtActivityStartup = StartWithWhat;
		activity.finish();
	}
	
	/**
	 * Uses request code 1, the same code as the About screen, so its result also passes through
	 * onActivityResult.
	 */
	public void OpenAppPage(int LinkUrlResourceId) {
		String urlAddress = activity.getResources().getString(LinkUrlResourceId);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlAddress));
		activity.startActivityForResult(intent, 1);		
	}
	
	final static int ABOUT_DIALOG = 1, FULL_VER_ANNOUNCE_DIALOG = 2;
	final static int DISPOSIX_ICD_APP_VERSION = 0, ICD_9_VERSION = 1, ICD_10_VERSION = 2;
		
	/**
	 * Only the full-version announcement is built; any other id, ABOUT_DIALOG included, returns
	 * null without showing anything. The message view is looked up after show because the dialog
	 * creates its views only then.
	 */
	public Dialog ShowDialog(int dlgId) {
		Dialog dialog;
		AlertDialog.Builder builder;
		TextView messageView;
		
		switch (dlgId) {
		case FULL_VER_ANNOUNCE_DIALOG:
			builder = new AlertDialog.Builder(activity); 
			builder.setIcon(R.drawable.disposix_logo);
			builder.setMessage(R.string.dialog_full_version_message);
			builder.setTitle(R.string.dialog_full_version_title);
			builder.setPositiveButton(R.string.dialog_full_version_btn_buy, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					OpenAppPage(R.string.url_market_buy);
				}
			});
			builder.setNegativeButton(R.string.dialog_full_version_btn_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});			
			dialog = builder.create();
			dialog.show();
			messageView = (TextView)dialog.findViewById(android.R.id.message);
		    if(messageView!=null) messageView.setTextSize(14);
			break;
		default:
			dialog = null;
		}
		
		return dialog;
	}
	
	
	public void InitGui() {
		try {
			btnHome = (ImageButton)activity.findViewById(R.id.btnHome); 
			btnChangeKeyword = (Button)activity.findViewById(R.id.btnChangeKeyword);
			btnFavourite = (ImageButton)activity.findViewById(R.id.btnFavourite); 
			btnRemoveKeyword = (ImageButton)activity.findViewById(R.id.btnRemoveSearch);
			btnSearch = (ImageButton)activity.findViewById(R.id.btnSearch);
			edtKeyword = (EditText)activity.findViewById(R.id.txtKeyword);
			
			btnHome.setOnClickListener(OnClickButtons);
			// FavouriteChange is false in a details activity and in a browser outside normal mode;
			// in the main activity or any other activity it is true.
			boolean KeywordChange = true,
				    FavouriteChange = !detailsActivity && (
				    	!browserActivity || 
				    	(browserActivity && ((BrowserActivity)activity).browserMode == BrowserMode.bmNormal));
			// The main activity hides both home and favourite, since it is where home leads.
			btnHome.setVisibility(mainActivity?View.GONE:View.VISIBLE);   
			
			btnFavourite.setVisibility(mainActivity?View.GONE:View.VISIBLE);   
			edtKeyword.setVisibility(View.GONE);
			btnRemoveKeyword.setVisibility(View.GONE);
			
			if (KeywordChange) {
				btnSearch.setOnClickListener(OnClickButtons);
				btnRemoveKeyword.setOnClickListener(OnClickButtons);
				btnChangeKeyword.setOnClickListener(OnClickButtons); 
				edtKeyword.addTextChangedListener(OnTextWatcher);
				btnSearch.setAlpha(255);
			} else { 
				btnSearch.setAlpha(64);
				btnSearch.setEnabled(false);
				btnChangeKeyword.setEnabled(false);
			}

			if (FavouriteChange) 
				btnFavourite.setOnClickListener(OnClickButtons);
			else 
				btnFavourite.setEnabled(false);  
							
			UpdateGui();
		} catch (Exception e) {
			Toast.makeText(activity.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Edit mode has no flag of its own; it is read from whether the keyword field is visible.
	 */
	public boolean InEditMode() {
		return edtKeyword.getVisibility() == View.VISIBLE;
	}
	
	private void ToggleFavourite() {
		// XOR flips the flag between 0 and 1, so 1 becomes 0 and 0 becomes 1, and a browser
		// reloads its list under the new filter.
		AppState.Favourite ^= 1;
		btnFavourite.setImageDrawable(activity.getResources().getDrawable(AppState.Favourite == 1?R.drawable.taskbar_star_red:R.drawable.taskbar_star_grey));
		if (activity instanceof BrowserActivity)
			((BrowserActivity)activity).refreshContent();
	}
	
	private void RemoveKeyword() {
		edtKeyword.setText("");
	}
	
	public void EndEdit() {
		OnSearchButtonPressed(false);
	}
	
	/**
	 * Passing true opens the editor; passing false closes it and commits the text. EditMode is
	 * read before the visibilities change so the keyword is saved and the keyboard hidden only
	 * when the editor was really open.
	 */
	private void OnSearchButtonPressed(boolean EnableEditMode) {  
		boolean EditMode = InEditMode();
		int EditModeVisibility = EnableEditMode?View.VISIBLE:View.GONE,
			NormalModeVisibility = EnableEditMode?View.GONE:View.VISIBLE;
		
		// As in UpdateGui, the favourite button comes back only in a browser in normal mode.
		if (browserActivity && ((BrowserActivity)activity).browserMode == BrowserMode.bmNormal) btnFavourite.setVisibility(NormalModeVisibility);
		btnChangeKeyword.setVisibility(NormalModeVisibility);
		btnRemoveKeyword.setVisibility(EditModeVisibility);
		edtKeyword.setVisibility(EditModeVisibility);					
		
		InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE );				
		if (EnableEditMode) {
			edtKeyword.setText(AppState.getKeyword(false));
			edtKeyword.requestFocus();
			mgr.showSoftInput(edtKeyword, InputMethodManager.SHOW_IMPLICIT);
		} else {
			if (EditMode) {
				String keyword = edtKeyword.getText().toString(); 						
				// Text equal to the placeholder is not saved, so the previous keyword stays.
				if (keyword.compareTo(emptySearchMsg) != 0)
					AppState.setKeyword(keyword);
				mgr.hideSoftInputFromWindow(edtKeyword.getWindowToken(), 0, null);
			}
		}
		
		// After closing, the label is refreshed from AppState so it shows the keyword that was
		// just committed.
		if (!EnableEditMode) {
			String keywordToSearch = AppState.getKeyword(false);
			btnChangeKeyword.setText(keywordToSearch.compareTo("")==0?emptySearchMsg:keywordToSearch);
		}
	}
	
	/**
	 * Works in two steps: the first press opens the editor, and the second commits the keyword. A
	 * non-empty keyword then runs the search in the main activity or returns home asking for
	 * search results. An empty keyword only reloads a browser that is not in search mode. It
	 * always reports the event as handled.
	 */
	boolean OnSearchCommand() {
		if (!InEditMode()) {  
			OnSearchButtonPressed(true);
		} else {
			OnSearchButtonPressed(false);			
			if (AppState.getKeyword(false).length() > 0) 
				if (activity instanceof MainActivity)
					((MainActivity)activity).OnSearchButton();
				else
					OnHomeCommand(ResumeAction.raShowSearchResults);
			else
				if (activity instanceof BrowserActivity) {
					BrowserActivity browser = (BrowserActivity)activity; 
					if (browser.browserMode != BrowserMode.bmSearch)
						browser.refreshContent();
				}
		}
		return true;
	}
	
	/**
	 * Only the search and menu keys are consumed; every other key returns false so the activity
	 * handles it.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		boolean ret = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			ret = OnSearchCommand();
			break;
		case KeyEvent.KEYCODE_MENU:
			OnMenuCommand();
			ret = true;
			break;
		}
		
		return ret;
	}

	/**
	 * Opens the About screen with request code 1; what it returns is acted on in onActivityResult.
	 */
	public void OnMenuCommand() {
		Intent intent = new Intent(activity, AboutActivity.class);
		activity.startActivityForResult(intent, 1);
	}
	
	/**
	 * Builds the email body from device build fields and free space on the data partition. If
	 * anything throws, the text gathered so far is still returned. Free space is availableBlocks
	 * times blockSize, for example 1000 blocks of 4096 bytes give 4,096,000 bytes, which are then
	 * formatted for display.
	 */
	private String getHardwareSoftwareDescription() {
		String ret = "";

		try{
			ret += "\nJeśli się zgadzasz prześlij nam, poza swoimi uwagami, poniższe informacje o swoim urządzeniu:";
			ret += "\nProducent: "+Build.MANUFACTURER;
			ret += "\nModel: "+Build.MODEL;
			ret += "\nProdukt: "+Build.PRODUCT;
			ret += "\nUrządzenie: "+Build.DEVICE;
			ret += "\nMarka: "+Build.BRAND;
			ret += "\nWersja SDK: "+String.valueOf(Build.VERSION.SDK_INT);

			File path = Environment.getDataDirectory();					
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();					
			ret += "\nDostępna pamięć: "+Formatter.formatFileSize(activity, availableBlocks * blockSize);
		} catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Addresses the message to the resource email, puts the app version in the subject and lets
	 * the user pick a mail app through a chooser.
	 */
	private void EmailUs() {		
		String emailUs = activity.getString(R.string.email_disposix);
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailUs});
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "DisposixICD " + AboutActivity.getVersion(activity, DISPOSIX_ICD_APP_VERSION));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, getHardwareSoftwareDescription());
		intent.setType("plain/text");
		activity.startActivity(Intent.createChooser(intent, "Wyślij email..."));
	}
	
	 /**
	  * For request code 1 with an OK result, both extras are checked: -1 means no page to open and
	  * 1 asks for the email, so one result can trigger both.
	  */
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if (resultCode == Activity.RESULT_OK) {			 
			 switch (requestCode) {
			 case 1:
				 int UrlId = data.getIntExtra(UrlIdToOpen, -1);
				 if (UrlId != -1)
					 OpenAppPage(UrlId);
				 int Email = data.getIntExtra(EmailToSend, 0);
				 if (Email == 1)
					 EmailUs();
			}
		}
	 }

}
