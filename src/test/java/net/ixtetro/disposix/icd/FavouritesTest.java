package net.ixtetro.disposix.icd;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class FavouritesTest extends Fixture {

	BrowserActivity open(BrowserActivity from, String code) throws Exception {
		tapRow(from, position(from, code), 0);
		return follow(from, BrowserActivity.class);
	}

	@Test
	public void starsMarkBranchesAndFavouriteListsShowThem() throws Exception {
		MainActivity main = startMain();
		click(main, R.id.btnBrowseIcd10);
		BrowserActivity top = follow(main, BrowserActivity.class);
		BrowserActivity block = open(open(top, "A00-B99"), "A00-A09");

		tapRow(block, position(block, "A01"), R.id.imgLisItemFavIcon);
		assertEquals("2", favourite("A01", true));
		assertEquals("1", favourite("A01.3", true));
		tapRow(block, position(block, "A01"), R.id.imgLisItemFavIcon);
		assertEquals("0", favourite("A01", true));
		assertEquals("0", favourite("A01.3", true));
		tapRow(block, position(block, "A01"), R.id.imgLisItemFavIcon);

		// The details star marks the leaf it shows.
		tapRow(block, position(block, "A09"), 0);
		DetailsActivity details = follow(block, DetailsActivity.class);
		click(details, R.id.btnItemFavourite);
		assertEquals("2", favourite("A09", true));

		// The title-bar star filters the tree to favourite branches, and back.
		click(top, R.id.btnFavourite);
		assertEquals(List.of("A00-B99"), codes(top));
		click(top, R.id.btnFavourite);
		assertEquals(5, codes(top).size());

		click(main, R.id.btnBrowseIcd9);
		BrowserActivity icd9 = follow(main, BrowserActivity.class);
		tapRow(icd9, position(icd9, "30-34"), R.id.imgLisItemFavIcon);

		click(main, R.id.btnFavouriteIcd10);
		BrowserActivity favourites = follow(main, BrowserActivity.class);
		assertEquals(List.of("A01", "A09"), codes(favourites));
		click(favourites, R.id.btnIcdBoth);
		assertEquals(List.of("30-34", "A01", "A09"), codes(favourites));
		tapRow(favourites, position(favourites, "A01"), R.id.imgLisItemFavIcon);
		assertEquals(List.of("30-34", "A09"), codes(favourites));
		assertEquals("0", favourite("A01", true));
		click(main, R.id.btnFavouriteIcd9);
		assertEquals(List.of("30-34"), codes(follow(main, BrowserActivity.class)));
	}
}
