/*
 * Adapts a list of spanned titles for a list view, keeping ArrayAdapter's own TextView row and
 * only recolouring it so the first row stands apart.
 */
package net.ixtetro.disposix.icd;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the details screen: the selected node first, then its ancestors, each title with its
 * spans.
 */
public class DetailsItemArrayAdapter extends ArrayAdapter<SpannableString> {

	public DetailsItemArrayAdapter(Context context, int textViewResourceId, ArrayList<SpannableString> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout is a TextView, so the adapter sets the spanned title on it.
		TextView v = (TextView) super.getView(position, convertView, parent);
		// The colour is set on every call because a recycled convertView may still carry the other
		// row's colour; position 0 is the selected node, the rest are its ancestors.
		v.setTextColor(getContext().getResources().getColor(position == 0 ? R.color.detail_mainitem_fg : R.color.detail_item_fg));
		return v;
	}
}
