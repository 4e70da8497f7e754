/*
 * Checks AppState's tree rules on hand-built nodes, then ChangeFavouriteInDb and keyword queries
 * against the bundled database. node fills Section through Key6 from its arguments in order and
 * leaves the rest 0, so node(10, 3, 7) is an ICD-10 node two levels deep. getNodeType is the count
 * of non-zero keys, plus 10 for ICD-10.
 */
package net.ixtetro.disposix.icd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends Fixture {

	static AppState node(int icdSet, int... keys) {
		AppState state = new AppState(RuntimeEnvironment.getApplication());
		state.IcdSet = icdSet;
		int[] all = new int[6];
		// More than six keys make arraycopy throw.
		System.arraycopy(keys, 0, all, 0, keys.length);
		state.Section = all[0];
		state.Subsection = all[1];
		state.Category = all[2];
		state.Item = all[3];
		state.Key5 = all[4];
		state.Key6 = all[5];
		return state;
	}

	@Test
	public void appStateNavigatesTheTree() {
		// The first clause lists only the non-zero keys with the alias and a dot. The second, with
		// true and no alias, fixes all six, so ID3 = 0 leaves out nodes below 3/7. A root node
		// gives an empty clause.
		assertEquals(" t.ID1 = 3 and t.ID2 = 7", node(9, 3, 7).getWhereClause(false, "t"));
		assertEquals(" ID1 = 3 and ID2 = 7 and ID3 = 0 and ID4 = 0 and ID5 = 0 and ID6 = 0", node(10, 3, 7).getWhereClause(true, ""));
		assertEquals("", node(9).getWhereClause(false, "A"));

		assertEquals(0, node(9).getNodeType());
		assertEquals(10, node(10).getNodeType());
		// Four keys give depth 4: type 4 in ICD-9 and 14 in ICD-10.
		assertEquals(4, node(9, 1, 2, 3, 4).getNodeType());
		assertEquals(14, node(10, 1, 2, 3, 4).getNodeType());
		// The distinctive field is the key of the level below: ID1 for the root, ID4 for a node
		// three deep.
		assertEquals("ID1", node(10).getDistinctiveKeyField());
		assertEquals("ID4", node(10, 1, 2, 3).getDistinctiveKeyField());

		// A top-level section has no parent node in either set.
		assertNull(node(9, 2).getParentNode());
		assertNull(node(10, 2).getParentNode());
		// The parent of a depth-4 ICD-10 node keeps Category 3 and has the type one lower, 13.
		AppState parent = node(10, 1, 2, 3, 4).getParentNode();
		assertEquals(13, parent.getNodeType());
		assertEquals(3, parent.Category);
		assertEquals(3, node(9, 1, 2, 3, 4).getParentNode().getNodeType());

		// A title of the code alone keeps its span inside the title.
		AppState coded = node(10, 1);
		coded.Code = "A01";
		assertEquals("A01", coded.toSpannableString(false, false, false).toString());

		// What one screen saves into its intent, the next one loads.
		AppState saved = node(10, 1, 2, 3);
		saved.Mode = BrowserMode.bmFavourite;
		Intent intent = new Intent();
		saved.saveTo(intent);
		// The loaded node starts as an ICD-9 root, so each matching value proves it came from the
		// intent.
		AppState loaded = node(9);
		loaded.loadFrom(intent.getExtras());
		assertEquals(saved.getWhereClause(true, ""), loaded.getWhereClause(true, ""));
		assertEquals(BrowserMode.bmFavourite, loaded.Mode);
		assertEquals(10, loaded.IcdSet);
	}

	@Test
	public void changeFavouriteMarksNodeAndBranchInOneSetOnly() {
		startMain();
		// ICD-9 "30-34" and ICD-10 "C00-D48" share ID1 = 2.
		BrowserActivity.ChangeFavouriteInDb(node(9, 2), 1);
		assertEquals("2", favourite("30-34", false));
		assertEquals("1", favourite("33", false));
		assertEquals("1", favourite("33.24", false));
		assertEquals("0", favourite("C00-D48", true));
		assertEquals("0", favourite("42-54", false));

		// Starring a leaf inside the starred branch sets only that leaf to 2; its sibling 33.22
		// keeps 1.
		BrowserActivity.ChangeFavouriteInDb(node(9, 2, 1, 1, 3), 1);
		assertEquals("2", favourite("33.24", false));
		assertEquals("1", favourite("33.22", false));
		// Unstarring the section clears it and its whole branch, including the leaf starred on its
		// own.
		BrowserActivity.ChangeFavouriteInDb(node(9, 2), 0);
		assertEquals("0", favourite("30-34", false));
		assertEquals("0", favourite("33.24", false));
	}

	@Test
	public void queriesFilterBySetAndKeepQuotedKeywordsInside() throws Exception {
		MainActivity main = startMain();
		// A keyword set before browsing filters the top level to sections that contain a match.
		AppState.setKeyword("Dur");
		BrowserActivity top = browse(main, R.id.btnBrowseIcd10);
		assertEquals(List.of("A00-B99"), codes(top));

		// A keyword ending in a quote still runs as a search, finds nothing and shows txtNoItems.
		AppState.setKeyword("ulec'");
		top.refreshContent();
		assertEquals(View.VISIBLE, top.findViewById(R.id.txtNoItems).getVisibility());

		AppState.setKeyword("Cholecystektomia");
		// OnSearchButton starts the results browser directly with the current keyword.
		main.OnSearchButton();
		BrowserActivity results = follow(main, BrowserActivity.class);
		// Cholecystektomia occurs only in ICD-9, so the ICD-10 button lists nothing.
		click(results, R.id.btnIcd10);
		assertEquals(List.of(), codes(results));
		click(results, R.id.btnIcd9);
		assertEquals(List.of("51.22", "51.23"), codes(results));

		// The glob is case-sensitive.
		AppState.setKeyword("cholecystektomia");
		main.OnSearchButton();
		assertEquals(List.of(), codes(follow(main, BrowserActivity.class)));
	}
}
