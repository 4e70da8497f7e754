/*
 * Shows one ICD entry together with its chain of ancestors, and lets the user toggle the entry's
 * favourite flag. onCreate restores AppState from the intent extras. It then walks from the entry
 * upward through getParentNode, queries each level's row from ICD and adds one formatted line per
 * level. Only the first level, the entry itself, supplies the favourite flag. A star tap writes
 * the change through BrowserActivity.ChangeFavouriteInDb and redraws it with UpdateGui. Key, back
 * and activity-result events go to the title bar first.
 */
package net.ixtetro.disposix.icd;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class DetailsActivity extends Activity {

    AppState appState;
    TitleBarWrapper titleBarWrapper;
    ImageButton btnLogo;	
    /**
     * FAVOURITE value of the shown entry's row; a toggle sets it to 0 or 1.
     */
    int      IsFavourite;
    private AdView adView;
    ImageButton btnItemFavourite;
    ArrayList<ListItem> itemList = null;
    ListItemArrayAdapter itemListAdapter = null;
	
    private View.OnClickListener OnClickImageButton = new View.OnClickListener() {
		public void onClick(View aButton) {
		 
			aButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

			if (aButton == btnItemFavourite) {
			   // Any positive value becomes 0 and anything else becomes 1.
			   IsFavourite = IsFavourite > 0 ? 0 : 1;
			   BrowserActivity.ChangeFavouriteInDb(appState, IsFavourite);
			   UpdateGui();
			} else if (aButton == btnLogo) {			
		       titleBarWrapper.OpenAppPage(R.string.url_disposix);
			}
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		appState = new AppState(this);

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.details);
		
        final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appState.loadFrom(extras);
		}

		titleBarWrapper = new TitleBarWrapper(this, appState);
		titleBarWrapper.InitGui();
		
		btnItemFavourite = (ImageButton)findViewById(R.id.btnItemFavourite);
		btnItemFavourite.setOnClickListener(OnClickImageButton);

		DatabaseAdapter.Init(this);
		DatabaseAdapter dbAdapt = DatabaseAdapter.Instance();

		ArrayList<SpannableString> nodes = new ArrayList<SpannableString>();
        // Walks a copy so that appState keeps describing the shown entry.
        AppState appStateParent = new AppState(appState);
		// The same filter applies at every level. IcdSet 10 matches node types of 10 and above,
		// and any other set matches types below 10; for example, IcdSet 9 gives " and NODE_TYPE <
		// 10".
		String nodeTypeFilterClause = " and NODE_TYPE " + ((appStateParent.IcdSet == 10) ? ">=" : "<") + " 10";

		// Stays -1 until a row of the first level, the entry itself, has been read, so only that
		// row sets IsFavourite.
		int itemId = -1;

		// Ends when getParentNode returns null, after the top level has been added.
		while (appStateParent != null) {
		
		  String query = "select NODE_NAME, FAVOURITE from ICD where "+appStateParent.getWhereClause(true, "")+nodeTypeFilterClause;
		  Cursor cursor = dbAdapt.Select(query);

		  // Only the first matching row is used. Its NODE_NAME must contain '|' and is split at
		  // the first one, so "A00|Cholera" gives code "A00" and name "Cholera".
		  if (cursor != null && cursor.moveToFirst()) {
		  	String nodeName = cursor.getString(0);
		  	int i = nodeName.indexOf('|');
		  	appStateParent.Code = nodeName.substring(0, i);
		  	appStateParent.Name = nodeName.substring(i+1);

		  	if (itemId == -1) {
		  	  IsFavourite = cursor.getInt(1);
		  	  itemId += 1; 
		  	}
		  }

		  if (cursor != null)
		    cursor.close();

		  // A line is added even when no row matched, using whatever Code and Name the copy
		  // already held.
		  nodes.add(appStateParent.toSpannableString(false, true, true));
     	  appStateParent = appStateParent.getParentNode();
        }

		ListView lvItems = (ListView) findViewById(R.id.lvItems);
		
		lvItems.setAdapter(new DetailsItemArrayAdapter(getApplicationContext(), 
				                                       R.layout.details_list_item, 
				                                       nodes));

		btnLogo = (ImageButton)findViewById(R.id.btnDisposixBanner);
		btnLogo.setOnClickListener(OnClickImageButton);
		// Closes after the walk; a later Select reopens on demand.
		dbAdapt.Close();

		UpdateGui();
		// Any failure while adding the ad is swallowed, so the details still display.
		try {
			FrameLayout frmAd = (FrameLayout)findViewById(R.id.frameAd);
			String AdUnitId = getApplicationContext().getString(R.string.ad_acount_id);
			adView = new AdView(this, AdSize.BANNER, AdUnitId);
			frmAd.addView(adView);
			adView.loadAd(new AdRequest());
		} catch (Exception e) {}
	}

	/**
	 * Draws the star red for a positive flag. Only sets 9 and 10 change the title description.
	 */
	void UpdateGui() {
		
		btnItemFavourite.setImageResource(IsFavourite > 0 ? R.drawable.list_star_red : R.drawable.list_star_gray);

		if (appState.IcdSet == 9)			
			titleBarWrapper.SetAppContentDescription(R.string.title_icd9);
		else if (appState.IcdSet == 10)			
			titleBarWrapper.SetAppContentDescription(R.string.title_icd10);
	}
	
	@Override
	public void onBackPressed() {
	    // Back first ends title-bar editing, and leaves the activity only when no edit is open.
	    if (titleBarWrapper.InEditMode())
	      titleBarWrapper.EndEdit();
	    else
	      super.onBackPressed();
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent aEvent) {
		
		boolean processed = titleBarWrapper.onKeyUp(keyCode, aEvent);
		if (!processed)
			processed = super.onKeyUp(keyCode, aEvent);
		return processed;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		titleBarWrapper.onActivityResult(requestCode, resultCode, data);
	}
}
