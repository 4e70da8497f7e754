package net.ixtetro.disposix.icd;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BrowseTest extends Fixture {

	@Test
	public void icd9DrillsDownToLeafDetailsWithAncestors() throws Exception {
		MainActivity main = startMain();
		click(main, R.id.btnBrowseIcd9);
		BrowserActivity top = follow(main, BrowserActivity.class);
		assertEquals(List.of("01-05", "30-34", "42-54", "87-99"), codes(top));

		tapRow(top, position(top, "42-54"), 0);
		BrowserActivity level2 = follow(top, BrowserActivity.class);
		assertEquals(List.of("47", "51"), codes(level2));
		tapRow(level2, position(level2, "51"), 0);
		BrowserActivity level3 = follow(level2, BrowserActivity.class);
		assertEquals(List.of("51.2"), codes(level3));
		tapRow(level3, 0, 0);
		BrowserActivity level4 = follow(level3, BrowserActivity.class);
		assertEquals(List.of("51.22", "51.23"), codes(level4));

		tapRow(level4, 1, 0);
		DetailsActivity details = follow(level4, DetailsActivity.class);
		ListView nodes = (ListView) details.findViewById(R.id.lvItems);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < nodes.getAdapter().getCount(); i++)
			titles.add(nodes.getAdapter().getItem(i).toString());
		assertEquals(List.of("51.23 Cholecystektomia laparoskopowa", "51.2 Wycięcie pęcherzyka żółciowego",
				"51 Operacje dróg żółciowych", "42-54 Operacje układu pokarmowego"), titles);
	}

	@Test
	public void icd10OpensItsSectionsAndChildren() throws Exception {
		MainActivity main = startMain();
		click(main, R.id.btnBrowseIcd10);
		BrowserActivity top = follow(main, BrowserActivity.class);
		assertEquals(List.of("A00-B99", "C00-D48", "I00-I99", "J00-J99", "Z00-Z99"), codes(top));
		tapRow(top, position(top, "I00-I99"), 0);
		assertEquals(List.of("I10-I15", "I20-I25"), codes(follow(top, BrowserActivity.class)));
	}
}
