/*
 * Shows one level of a code tree, a favourites list or search results as a list, by running an SQL
 * query on the ICD table and turning each cursor row into a ListItem. The mode and current
 * position come from an AppState loaded from the launching intent. The bottom buttons switch
 * between set 9, set 10 and both sets (-1), and each set keeps its own cached item list. UpdateGui
 * decides whether to rebuild the list, PopulateItems builds and runs the query, and
 * PopulateItemsFromCursor fills the list. In search mode it stops at 100 rows and keeps the cursor
 * open until a dialog choice loads the rest or discards them. Tapping a row opens either another
 * level of this activity or DetailsActivity.
 */
package net.ixtetro.disposix.icd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class BrowserActivity extends Activity {
	
	/**
	 * Copied from appState.Mode in onCreate; it picks the query builder in PopulateItems and the
	 * title in UpdateGui.
	 */
	BrowserMode			browserMode;
	/**
	 * One cached list per set: itemList9 for IcdSet 9, itemList10 for 10 and itemList910 for -1.
	 * Null means that set has not been loaded since the last full refresh.
	 */
	ArrayList<ListItem>	itemList9 = null;
	ArrayList<ListItem>	itemList10 = null;
	ArrayList<ListItem>	itemList910 = null;
	ListItemArrayAdapter itemListAdapter;
	TitleBarWrapper		titleBarWrapper;
	ListView			lvItems;
	Button				btnIcd9;
	Button  			btnIcd10;
	Button  			btnIcdBoth;
	ImageView           imgDiv2 = null;
	TextView			txtNoItems = null;
	AppState			appState = null;
	/**
	 * The keyword and favourite filter used by the last PopulateItems call. UpdateGui compares
	 * them with the current AppState values to decide whether the list is stale.
	 */
	String				prevKeyword = "";
	int  				prevFavourite = -1;

	private View.OnClickListener OnClickButtonHandler = new View.OnClickListener() {
		public void onClick(View v) {
	    	v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			// Any title bar edit is closed before the set is switched.
			titleBarWrapper.EndEdit();
			if (v instanceof Button)
				OnClickButton((Button)v);
		}
	};
	
	/**
	 * Open query result. In search mode it stays open after the first 100 rows so the dialog can
	 * load the rest. FlushCursor closes it on pause, on a set switch and before each new query.
	 */
	Cursor cursor = null;
	
    @Override
    public void onStart() {
        super.onStart();
        // The database is opened in onStart, which runs before onResume, so it is open when
        // UpdateGui queries it.
        DatabaseAdapter.Init(this);
        DatabaseAdapter.Instance().Open();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the main activity has asked to be returned to, or has an action pending at startup,
        // this activity finishes instead of refreshing, which unwinds the stack back to it.
        if (!MainActivity.ReturnToMainActivity && MainActivity.ShowAtActivityStartup == ResumeAction.raNone)
        	UpdateGui(true);
        else
        	finish();
    }

	private void UpdateGui(boolean ForceListRefresh) {
    	TextView txtPath = (TextView)findViewById(R.id.txtPath);

    	switch (browserMode) {
    	case bmNormal:
        	txtPath.setText(appState.toSpannableString(true, true, false));
        	titleBarWrapper.SetAppContentDescription(appState.IcdSet == 9 ? R.string.title_icd9 : R.string.title_icd10);
        	break;
    	case bmFavourite:
    		if (appState.IcdSet == 9) {
        		txtPath.setText(getResources().getString(R.string.browser_title_favourite9));
        		titleBarWrapper.SetAppContentDescription(R.string.title_icd9_favourite);
    		} else if (appState.IcdSet == 10) {
        		txtPath.setText(getResources().getString(R.string.browser_title_favourite10));
        		titleBarWrapper.SetAppContentDescription(R.string.title_icd10_favourite);
    		} else {
    			txtPath.setText(getResources().getString(R.string.browser_title_favourite));
    			titleBarWrapper.SetAppContentDescription(R.string.title_favourite);
    		}
    		break;
    	case bmSearch:
    		txtPath.setText(getResources().getString(R.string.browser_title_search_results));
    		titleBarWrapper.SetAppContentDescription(R.string.title_search_results);
    		break;
    	}
    	
    	if (null != titleBarWrapper)
    		titleBarWrapper.UpdateGui();

    	// Without a forced refresh, the list is reloaded only if the keyword or the favourite
    	// filter changed since the last PopulateItems, for example after a new keyword is typed in
    	// the title bar.
    	if (!ForceListRefresh)
    		ForceListRefresh = (null != appState) && 
    				(!(prevKeyword.equals(AppState.getKeyword(false))) || (prevFavourite != AppState.Favourite));
    	// All three caches are dropped, not only the current one, because the changed filter
    	// applies to every set. Only the current set's list is then recreated and filled.
    	if (ForceListRefresh) {
    		if (null != itemList9) itemList9.clear();
    		if (null != itemList10) itemList10.clear();
    		if (null != itemList910) itemList910.clear();
    		itemList910 = null;
    		itemList10 = null;
    		itemList9 = null;
    		createNewItemList();
            PopulateItems();
    	} else {
    		boolean noItems = getItemList().isEmpty();
    		lvItems.setVisibility(noItems ? View.GONE : View.VISIBLE);
    		// When no reload is needed, only the visibility of the list and the empty-text label
    		// is brought in line with the cached list.
    		txtNoItems.setVisibility(noItems ? View.VISIBLE : View.GONE);
    	}
    }
    
	/**
	 * Maps IcdSet to its cached list: 9, 10 or -1 for both sets. Any other value shows a toast and
	 * returns null.
	 */
	private ArrayList<ListItem> getItemList() {
		ArrayList<ListItem> ilist = null;
		switch (appState.IcdSet) {
		case 9:
			ilist = itemList9;
			break;
		case 10:
			ilist = itemList10;
			break;
		case -1:
			ilist = itemList910;
			break;
		default:
			Toast.makeText(getApplicationContext(), "error in getItemList", Toast.LENGTH_LONG).show();
			break;
		}
		return ilist;
	}

	/**
	 * Allocates an empty list for the current set and stores it in the matching field. An unknown
	 * IcdSet stores nothing and returns null.
	 */
	private ArrayList<ListItem> createNewItemList() {
		ArrayList<ListItem> ilist = null;
		switch (appState.IcdSet) {
		case -1:
			ilist = itemList910 = new ArrayList<ListItem>();
			break;
		case 9:
			ilist = itemList9 = new ArrayList<ListItem>();
			break;
		case 10:
			ilist = itemList10 = new ArrayList<ListItem>();
			break;
		}
		return ilist;
	}

    @Override
    public void onPause() {
    	super.onPause();
    	// PopulateItemsFromCursor checks for null, so a "load more" choice made after this point
    	// adds nothing.
    	FlushCursor();
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {  
    	// First we need to construct class variables, than we can call parent constructor 
    	appState = new AppState(this);
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        // Init GUI elements
        setContentView(R.layout.browser);
        
        // Parse arguments (must be after GUI initialization)
        Bundle extras = getIntent().getExtras(); 
        // The views and the title bar are only wired up when the intent carries extras.
        if (extras != null) {
        	appState.loadFrom(extras);
            browserMode = appState.Mode;

        	titleBarWrapper = new TitleBarWrapper(this, appState);
        	titleBarWrapper.InitGui();

        	lvItems = (ListView)findViewById(R.id.lvItems);
            btnIcd9 = (Button)findViewById(R.id.btnIcd9);
            btnIcd10 = (Button)findViewById(R.id.btnIcd10);
            btnIcdBoth = (Button)findViewById(R.id.btnIcdBoth);
            imgDiv2 = (ImageView)findViewById(R.id.imgDivider2);
            // The combined button and its divider are hidden in normal mode, where a tree level
            // belongs to a single set.
            btnIcdBoth.setVisibility(appState.Mode == BrowserMode.bmNormal ? View.GONE : View.VISIBLE);
            imgDiv2.setVisibility(appState.Mode == BrowserMode.bmNormal ? View.GONE : View.VISIBLE);
            txtNoItems  = (TextView) findViewById(R.id.txtNoItems);
            btnIcd9.setOnClickListener(OnClickButtonHandler);
            btnIcd10.setOnClickListener(OnClickButtonHandler);
            btnIcdBoth.setOnClickListener(OnClickButtonHandler);
            UpdateBottomButtons();
        	new AdWrapper(this, false, R.id.adFrame, "YOUR_AD_PUBLISHER_ID", "YOUR_AD_APP_KEY");
        }
    }

    private void OnClickButton(Button btn) {
    	// Any button other than the 9 and 10 buttons selects both sets (-1).
    	if (btn == btnIcd9)
    		appState.IcdSet = 9;
    	else if (btn == btnIcd10)
    		appState.IcdSet = 10;
    	else 
    		appState.IcdSet = -1;
    	
		// The old set's cursor is closed so that a pending "load more" cannot add its rows to the
		// new set's list.
		FlushCursor();
		// In normal mode with a valid section, the switch is handed to the main activity through
		// the title bar's home command. Any IcdSet other than 9 picks the ICD-10 browser action.
		if ((appState.Mode == BrowserMode.bmNormal) && AppState.IsKeyCodeValid(appState.Section)) {
			// Valid selection already exists, just switch database and refresh current branch in main activity
			titleBarWrapper.OnHomeCommand(appState.IcdSet == 9 ? ResumeAction.raShowIcd9Browser : ResumeAction.raShowIcd10Browser);
		} else {
			// Check if items already stored for the newly selected database
			ArrayList<ListItem> items = getItemList();
			// A set is queried only on its first visit. Later visits reuse its cached list without
			// running a query.
			if (null == items) {
				if (null == createNewItemList())
					return;
				PopulateItems(); // creates items lazily
			}
			
	        // Reinitialize view contents because using cached items for the newly selected database
			itemListAdapter = new ListItemArrayAdapter(this, R.layout.list_item, getItemList());
			lvItems.setAdapter(itemListAdapter);
			itemListAdapter.notifyDataSetChanged();
			
			// Passing false means the list is rebuilt only if the keyword or favourite filter
			// changed meanwhile.
			UpdateGui(false);
			UpdateBottomButtons();
		}
    }

    @Override
    public void onBackPressed() {
    	// Back closes an open title bar edit before it leaves the activity.
    	if (titleBarWrapper.InEditMode())
    		titleBarWrapper.EndEdit();
    	else
    		super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// The title bar gets the key first. Only an unhandled key reaches the default handling.
    	boolean handled = titleBarWrapper.onKeyUp(keyCode, event);
    	if (!handled)
    		handled = super.onKeyUp(keyCode, event);
    	return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	titleBarWrapper.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * Sets FAVOURITE on the rows matched by the item's key. The node type filter limits the update
	 * to one set: IcdSet 10 adds " and NODE_TYPE >= 10", any other value adds " and NODE_TYPE <
	 * 10".
	 */
	public static void ChangeFavouriteInDb(AppState itemKey, int newFavourite) {
		String nodeTypeFilterClause = " and NODE_TYPE " + ((itemKey.IcdSet==10) ? ">=" : "<") + " 10";
		
		String query = "update ICD set FAVOURITE = " + Integer.toString(newFavourite) + " where " + itemKey.getWhereClause(false, "") + nodeTypeFilterClause;
		DatabaseAdapter.Instance().Open();
		DatabaseAdapter.Instance().Update(query);
    	
		// Marking also sets FAVOURITE = 2 on the rows matched by getWhereClause(true, ...), and
		// the flat favourite query selects only FAVOURITE = 2. Unmarking (0) skips this second
		// update.
		if (newFavourite > 0) {
			query = "update ICD set FAVOURITE = 2 where " + itemKey.getWhereClause(true, "") + nodeTypeFilterClause;
			DatabaseAdapter.Instance().Update(query);
		}
		DatabaseAdapter.Instance().Close();
    }

	public void ToggleFavourite(int position) {
		// A row view for this position is obtained from the adapter to reach its star button.
		View rowView = lvItems.getAdapter().getView(position, null, null);
		ImageButton imgItemFavouriteIcon = (ImageButton)rowView.findViewById(R.id.imgLisItemFavIcon);
		ListItem selectedListItem = getItemList().get(position);
		// Toggles the flag: any positive value becomes 0, and 0 becomes 1.
		int IsFavourite = selectedListItem.getIsFavourite() > 0 ? 0 : 1;
		selectedListItem.setIsFavourite(IsFavourite);
		AppState stateToGo = GetAppStateFromListItem(selectedListItem);
		ChangeFavouriteInDb(stateToGo, IsFavourite);
		imgItemFavouriteIcon.setImageResource(IsFavourite > 0 ? R.drawable.list_star_red : R.drawable.list_star_gray);
		
		// Additional processing for browsing favourites 
		if (browserMode == BrowserMode.bmFavourite)
			getItemList().remove(position);
		itemListAdapter.notifyDataSetChanged();
	}
	
	public AppState GetAppStateFromListItem(ListItem item) {
		// The copy keeps the current database context. The key fields are then overwritten from
		// the item: section, subsection, category and node map to Section, Subsection, Category
		// and Item.
		AppState stateRet = new AppState(appState); // To keep current database context
		stateRet.IcdSet = item.getIcdSet();
		stateRet.Category = item.getCategory();
		stateRet.Section = item.getSection();
		stateRet.Subsection = item.getSubsection();
		stateRet.Item = item.getNode();
		stateRet.Key5 = item.getKey5();
		stateRet.Key6 = item.getKey6();
		stateRet.Code = item.getItemKey();
		stateRet.Name = item.getName();
		return stateRet;
    }

	public void DrillDown(int position) {
		ListItem itemSelected = getItemList().get(position);
		// Rows with IS_LEAF equal to 1 open the details screen. Every other row opens another
		// browser level.
		DrillDown(itemSelected, itemSelected.getItemLeaf() == 1);
    }

	public void DrillDown(ListItem item, boolean showItemDetails) {		
		Intent intent = new Intent(this, showItemDetails ? DetailsActivity.class : BrowserActivity.class);
		AppState appState2go = GetAppStateFromListItem(item);
		appState2go.Mode = BrowserMode.bmNormal; // The next level is always browsed in normal mode
    	appState2go.saveTo(intent);
		startActivity(intent);
    }

	private String ProtectAgainstSqlInject(String input) {
		// Doubles single quotes so the keyword can sit inside a quoted SQL literal; for example
		// a'b becomes a''b.
		return	input.replace("'", "''");
	}
	
	/**
	 * Lists the children of the current node: rows whose NODE_TYPE is one below the current node
	 * type, limited to the current parent by the A where clause. With a keyword or the favourite
	 * filter, the query joins B, rows of the same set that share the key columns up to KeyField,
	 * so a child is listed only if some row under it matches. Distinct removes repeats caused by
	 * several matching rows.
	 */
	private String PreparePopulationQuery() {
		boolean		SearchResult = AppState.getKeyword(false).length() > 0;
		String 		parentChoiceFilterClauseA, parentChoiceFilterClauseB, query;

		parentChoiceFilterClauseA = appState.getWhereClause(false, "A");
		parentChoiceFilterClauseB = appState.getWhereClause(false, "B");
		// " and " is added only to non-empty clauses, so a top level with no parent adds no
		// condition.
		if (parentChoiceFilterClauseA.length() > 0)
			parentChoiceFilterClauseA = " and " + parentChoiceFilterClauseA;
		if (parentChoiceFilterClauseB.length() > 0)
			parentChoiceFilterClauseB = " and " + parentChoiceFilterClauseB;
			
		int		NodeType = appState.getNodeType() + 1;
		String	KeyField = appState.getDistinctiveKeyField();
		boolean filteringCriteriaEnabled = SearchResult || (AppState.Favourite == 1);
		
		query = "select " + (filteringCriteriaEnabled ? "distinct" : "") + " A.ID1, A.ID2, A.ID3, A.ID4, A.ID5, A.ID6, A.NODE_TYPE, A.NODE_NAME, A.IS_LEAF, A.FAVOURITE from ICD A";

		if (filteringCriteriaEnabled) {
			query += " join ICD B on ";
			query += " B.NODE_TYPE " + ((appState.IcdSet==10) ? ">=" : "<") + " 10 and ";
			// The join matches every key column up to KeyField; for example, "ID3" gives A.ID1 =
			// B.ID1 and A.ID2 = B.ID2 and A.ID3 = B.ID3.
			if (KeyField.compareTo("ID1") == 0)
				query += " A.ID1 = B.ID1";
			else if (KeyField.compareTo("ID2") == 0)
				query += " A.ID1 = B.ID1 and A.ID2 = B.ID2";
			else if (KeyField.compareTo("ID3") == 0)
				query += " A.ID1 = B.ID1 and A.ID2 = B.ID2 and A.ID3 = B.ID3";
			else if (KeyField.compareTo("ID4") == 0)
				query += " A.ID1 = B.ID1 and A.ID2 = B.ID2 and A.ID3 = B.ID3 and A.ID4 = B.ID4"; 
			else if (KeyField.compareTo("ID5") == 0)
				query += " A.ID1 = B.ID1 and A.ID2 = B.ID2 and A.ID3 = B.ID3 and A.ID4 = B.ID4 and A.ID5 = B.ID5";
			else if (KeyField.compareTo("ID6") == 0)
				query += " A.ID1 = B.ID1 and A.ID2 = B.ID2 and A.ID3 = B.ID3 and A.ID4 = B.ID4 and A.ID5 = B.ID5 and A.ID6 = B.ID6";
			query += parentChoiceFilterClauseB; // B is seek table

			if (SearchResult) {
				String KeywordTmp = ProtectAgainstSqlInject(AppState.getKeyword(true));
				// GLOB with a star on both sides matches the keyword anywhere in the name, and
				// GLOB is case sensitive in SQLite.
				query += " and B.NODE_NAME glob " + "'*" + KeywordTmp + "*'";
			}
			
			if (AppState.Favourite == 1)
				query += " and B.FAVOURITE > 0";
		}
			
		// Final where clause refers to first table in query (by default A)
		query +=  " where A.NODE_TYPE = " + Integer.toString(NodeType) + parentChoiceFilterClauseA;
		return query;
	}
	
	/**
	 * Builds a flat query over the whole table, ignoring the tree position. Example: favourites
	 * with keyword x in set 9 give "... where FAVOURITE = 2 and NODE_NAME glob '*x*' and NODE_TYPE
	 * < 10". When IcdSet is -1 both flags are false, so no node type condition is added.
	 */
	private String PrepareFlatResultsQuery(boolean forFavouriteBrowser, boolean forIcd9, boolean forIcd10) {
		boolean SearchResult = false; 
		String query;

		SearchResult = AppState.getKeyword(false).length() > 0;
		query = "select ID1, ID2, ID3, ID4, ID5, ID6, NODE_TYPE, NODE_NAME, IS_LEAF, FAVOURITE from ICD";
		if (forFavouriteBrowser || SearchResult) {
			// query for favourite records or for records found by non-empty keyword
			query += " where ";
			if (forFavouriteBrowser) {
				query += "FAVOURITE = 2";
				if (SearchResult)
					query += " and ";
			}
			if (SearchResult) {
				String KeywordTmp = ProtectAgainstSqlInject(AppState.getKeyword(true));
				query += "NODE_NAME glob " + "'*" + KeywordTmp + "*'";
			}
		}
		if (forIcd9 != forIcd10 /* exactly one of selectors is == true */) {
			// " and " is used when a where clause already exists, otherwise " where ".
			query += (forFavouriteBrowser || SearchResult) ? " and " : " where ";
			if (forIcd9)
				query += "NODE_TYPE < 10";
			else
				query += "NODE_TYPE >= 10"; 
		}
		return query;
	}
	
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE: // Load more results
	        	// Loading resumes at the row where the first pass stopped; that row is read first,
	        	// so none is skipped.
	        	PopulateItemsFromCursor(true);
	            break;

	        case DialogInterface.BUTTON_NEGATIVE: // Discard extra loaded results (first 100 retained)
	        	FlushCursor();
	            break;

	        }
	    }
	};
	
	/**
	 * Shown by PopulateItemsFromCursor. Both buttons are handled by dialogClickListener.
	 */
	void ShowManyResultsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title);
		builder.setMessage(R.string.msg_too_many_results);
	    builder.setPositiveButton(R.string.button_title_yes, dialogClickListener);
	    builder.setNegativeButton(R.string.button_title_no, dialogClickListener);
	    AlertDialog alert = builder.create();
	    alert.show();
	}

    void PopulateItems() {
    	// The filters are recorded before querying so UpdateGui can spot later changes.
    	prevFavourite = AppState.Favourite;
    	prevKeyword = AppState.getKeyword(false);
    			
    	// Select current view contents
    	String query = "";
    	switch (browserMode) {
    	case bmNormal:
        	query = PreparePopulationQuery();
    		break;
    	case bmFavourite:
    		query = PrepareFlatResultsQuery(true, appState.IcdSet == 9, appState.IcdSet == 10);
    		break;
    	case bmSearch:
    		query = PrepareFlatResultsQuery(false, appState.IcdSet == 9, appState.IcdSet == 10);
    		break;
    	}

    	try {
        	FlushCursor();
        	cursor = DatabaseAdapter.Instance().Select(query);
    	} catch (SQLException sqle) {
    		Toast.makeText(getApplicationContext(), sqle.toString(), Toast.LENGTH_SHORT).show();
    		return;
    	}

    	// moveToFirst returns false for an empty result. The cursor is then closed and the
    	// empty-text label is shown.
    	if ((null != cursor) && (cursor.moveToFirst())) {
            lvItems.setVisibility(View.VISIBLE);
        	txtNoItems.setVisibility(View.GONE);
    		PopulateItemsFromCursor(false);
        } else {
        	if (null != cursor)
        		cursor.close();
        	lvItems.setVisibility(View.GONE);
        	txtNoItems.setVisibility(View.VISIBLE);
        }
    }
    
    private void FlushCursor() {
      	if (cursor != null) {
    		cursor.close();
    		cursor = null;
    	}
    }

    /**
     * Reads rows into the current set's list, starting at the cursor's current position. ID1 to
     * ID4 map to section, subsection, category and node; ID5 and ID6 map to key5 and key6.
     */
    private void PopulateItemsFromCursor(boolean continueLoading) {
    	if (cursor != null) {
            int nameColumn = cursor.getColumnIndex("NODE_NAME");
            int nodeTypeColumn = cursor.getColumnIndex("NODE_TYPE");
            int isLeafColumn = cursor.getColumnIndex("IS_LEAF");
            int isFavouriteColumn = cursor.getColumnIndex("FAVOURITE");
            int key1Column = cursor.getColumnIndex("ID1");
            int key2Column = cursor.getColumnIndex("ID2");
            int key3Column = cursor.getColumnIndex("ID3");
            int key4Column = cursor.getColumnIndex("ID4");
            int key5Column = cursor.getColumnIndex("ID5");
            int key6Column = cursor.getColumnIndex("ID6");
            
        	do {
        		// Position 100 is reached after rows 0 to 99, so the first pass in search mode
        		// keeps 100 rows and then asks. The continuation ignores this limit.
        		if (!continueLoading && ((cursor.getPosition() == 100) && (appState.Mode == BrowserMode.bmSearch))) {
        			ShowManyResultsDialog();
        			break;
        		}
        		ListItem item = new ListItem();
        		item.setSection(cursor.getInt(key1Column));
        		item.setSubsection(cursor.getInt(key2Column));
        		item.setCategory(cursor.getInt(key3Column));
        		item.setNode(cursor.getInt(key4Column));
        		item.setKey5(cursor.getInt(key5Column));
        		item.setKey6(cursor.getInt(key6Column));
        		item.setNodeType(cursor.getInt(nodeTypeColumn));
        		item.setKeyAndName(cursor.getString(nameColumn));
        		item.setItemLeaf(cursor.getInt(isLeafColumn));
        		item.setIsFavourite(cursor.getInt(isFavouriteColumn));
        		getItemList().add(item);
        	} while (cursor.moveToNext());
            // The first pass binds a new adapter and returns, which leaves the cursor open even
            // when every row was read. The continuation only refreshes the existing adapter and
            // then closes the cursor, since no rows remain.
            if (!continueLoading) {
            	// Cursor stays open so that the remaining results can still be loaded from the dialog
            	itemListAdapter = new ListItemArrayAdapter(this, R.layout.list_item, getItemList());
                lvItems.setAdapter(itemListAdapter);
                return;
            }
            itemListAdapter.notifyDataSetChanged();
        	FlushCursor();
    	}
    }
    
    /**
     * Forces a full reload through UpdateGui.
     */
    public void refreshContent() {
    	UpdateGui(true);
    }
    
    /**
     * An active button gets a marker on top and white text and icon. An inactive one gets a
     * placeholder marker and gray text and icon. The left icon is a star in favourite mode and a
     * category icon otherwise, and the bottom always gets the placeholder marker.
     */
    private void UpdateBottomButton(Button btn, boolean active) {
		Drawable topIcon, leftIcon, bottomIcon = null, rightIcon = null;
		topIcon = getResources().getDrawable(active ? R.drawable.bottompane_marker : R.drawable.bottompane_marker_place);
		bottomIcon = getResources().getDrawable(R.drawable.bottompane_marker_place);
		if (appState.Mode == BrowserMode.bmFavourite)
			leftIcon = getResources().getDrawable(active ? R.drawable.bottompane_star_white : R.drawable.bottompane_star_gray);
		else
			leftIcon = getResources().getDrawable(active ? R.drawable.bottompane_category_white : R.drawable.bottompane_category_gray);
		btn.setTextColor(getResources().getColor(active ? R.color.bottompane_fg_white : R.color.bottompane_fg_gray));
		btn.setCompoundDrawablesWithIntrinsicBounds(leftIcon, topIcon, rightIcon, bottomIcon);
    }

    private void UpdateBottomButtons() {
    	UpdateBottomButton(btnIcd9, appState.IcdSet == 9);
    	UpdateBottomButton(btnIcd10, appState.IcdSet == 10);
    	// The combined button is styled only when it is visible, which is outside normal mode.
    	if (btnIcdBoth.getVisibility() == View.VISIBLE)
    		UpdateBottomButton(btnIcdBoth, appState.IcdSet == -1);
    }
}
