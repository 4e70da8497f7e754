/*
 * Marks favourites through the list stars, the details star and the favourite screens, and reads
 * FAVOURITE straight from the ICD table to check them. A starred node gets 2 and each node below
 * it gets 1, as A01 and A01.3 show; unstarring clears both to 0.
 */
package net.ixtetro.disposix.icd;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class FavouritesTest extends Fixture {

	@Test
	public void starsMarkBranchesAndFavouriteListsShowThem() throws Exception {
		MainActivity main = startMain();
		BrowserActivity top = browse(main, R.id.btnBrowseIcd10);
		BrowserActivity block = open(open(top, "A00-B99", BrowserActivity.class), "A00-A09", BrowserActivity.class);

		// Tapping the star child, not the row, toggles the mark without opening A01.
		tapRow(block, position(block, "A01"), R.id.imgLisItemFavIcon);
		assertEquals("2", favourite("A01", true));
		assertEquals("1", favourite("A01.3", true));
		tapRow(block, position(block, "A01"), R.id.imgLisItemFavIcon);
		assertEquals("0", favourite("A01", true));
		assertEquals("0", favourite("A01.3", true));
		// A01 is starred again so that the favourite lists below include it.
		tapRow(block, position(block, "A01"), R.id.imgLisItemFavIcon);

		// The details star marks the leaf it shows.
		DetailsActivity details = open(block, "A09", DetailsActivity.class);
		click(details, R.id.btnItemFavourite);
		assertEquals("2", favourite("A09", true));

		// The title-bar star filters the tree to favourite branches, and back.
		click(top, R.id.btnFavourite);
		assertEquals(List.of("A00-B99"), codes(top));
		click(top, R.id.btnFavourite);
		// With the filter off, all five ICD-10 sections come back.
		assertEquals(5, codes(top).size());

		BrowserActivity icd9 = browse(main, R.id.btnBrowseIcd9);
		tapRow(icd9, position(icd9, "30-34"), R.id.imgLisItemFavIcon);

		BrowserActivity favourites = browse(main, R.id.btnFavouriteIcd10);
		assertEquals(List.of("A01", "A09"), codes(favourites));
		// btnIcdBoth lists the favourites of both sets, with the ICD-9 code 30-34 before the
		// ICD-10 codes.
		click(favourites, R.id.btnIcdBoth);
		assertEquals(List.of("30-34", "A01", "A09"), codes(favourites));
		// Unstarring in the favourite list removes the row at once and clears the mark in the
		// table.
		tapRow(favourites, position(favourites, "A01"), R.id.imgLisItemFavIcon);
		assertEquals(List.of("30-34", "A09"), codes(favourites));
		assertEquals("0", favourite("A01", true));
		assertEquals(List.of("30-34"), codes(browse(main, R.id.btnFavouriteIcd9)));
	}
}
