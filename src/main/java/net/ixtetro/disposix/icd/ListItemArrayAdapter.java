/*
 * Binds ListItem rows to the list_item layout for BrowserActivity, reading the same list that was
 * passed to the ArrayAdapter base. Each bind attaches new click listeners that capture the row
 * position. A tap on the star calls browser.ToggleFavourite and a tap elsewhere calls
 * browser.DrillDown, so the browser resolves the position against its own list. Row text is
 * formatted by copying the item's hierarchy fields into a temporary AppState.
 */
package net.ixtetro.disposix.icd;

import android.content.Context;
import android.content.res.Resources;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListItemArrayAdapter extends ArrayAdapter<ListItem> {

	 /**
	  * The list given to the constructor; getCount reads its size directly, so a call to
	  * notifyDataSetChanged picks up changes made to it.
	  */
	 private ArrayList<ListItem> items; 
	 Context contextOfActivity;
	 BrowserActivity browser;

	 public ListItemArrayAdapter(BrowserActivity browser, 
								int textViewResourceId, 
								ArrayList<ListItem> items) {
	    // Inflation and resources use the application context rather than the activity.
	    super(browser.getApplicationContext(), textViewResourceId, items);
	    this.contextOfActivity = browser.getApplicationContext();
	    this.items = items;
	    this.browser = browser;
	 }

	 @Override  
	 public View getView(int position, View convertView, ViewGroup parent) {
		
	    // A recycled view keeps its old listeners only until they are replaced below, so it always
	    // acts on the position it now shows.
	    View v = convertView;

        if (v == null) {
        	LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item, null);
        }
        
        Resources res = contextOfActivity.getResources();
        final int colorFg = res.getColor(R.color.browser_fg);
        final int colorBg = res.getColor(R.color.browser_bg);
        
        final ListItem anItem = items.get(position);
        
        if (anItem != null) {

        	TextView tt = (TextView)v.findViewById(R.id.nodeTitle);
        	ImageView subImg = (ImageView)v.findViewById(R.id.imgLisItemSubIcon);
        	ImageButton favImg = (ImageButton)v.findViewById(R.id.imgLisItemFavIcon);
        	favImg.setOnClickListener(new OnClickCustomListener(position));
   
        	v.setOnClickListener(new OnItemClickCustomListener(position));
        	tt.setBackgroundColor(colorBg);
        	subImg.setBackgroundColor(colorBg);
        	subImg.setBackgroundColor(colorBg);
        	tt.setTextColor(colorFg);

            // The sub-level icon is hidden only when isLeaf is 1 and is shown for any other value.
            subImg.setVisibility((anItem.getItemLeaf() == 1) ? ImageView.GONE : ImageView.VISIBLE);
        		
            if (tt != null){

        		// Only section, subsection, category, item, code and name are copied; every other
        		// AppState field stays as the new instance holds it.
        		AppState as = new AppState(contextOfActivity);
        		as.Section = anItem.getSection();
        		as.Subsection = anItem.getSubsection();
        		as.Category = anItem.getCategory();
        		as.Item = anItem.getNode();
        		as.Code = anItem.getItemKey();
        		as.Name = anItem.getName();

        		tt.setText(as.toSpannableString(false, true, false));
        		if(favImg != null){
        			favImg.setImageResource((anItem.getIsFavourite() > 0) ? R.drawable.list_star_red : R.drawable.list_star_gray);
                }           
        	}
        }
        
        return v;
    }
          	  
	@Override
	public int getCount(){
		return this.items.size();
	}
	
	@Override
	public void notifyDataSetChanged() {	

		super.notifyDataSetChanged();
	}
	
	/**
	 * Keeps the position from bind time, which is why views are given new listeners on each
	 * getView call.
	 */
	private class OnClickCustomListener implements View.OnClickListener{
	
		private int mPosition;
		
        OnClickCustomListener(int position) {
        	  mPosition = position;
        }
		
		public void onClick(View aButton) {
		 
			aButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			browser.ToggleFavourite(mPosition);
        }	 
	
	}
	
	private class OnItemClickCustomListener implements View.OnClickListener {
		
		private int mPosition;
		
        OnItemClickCustomListener(int position) {
        	 mPosition = position;
        }
		
		public void onClick(View aButton) {
			aButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			browser.DrillDown(mPosition);
		}
	}
}
