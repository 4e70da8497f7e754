/*
 * Walks the ICD-9 and ICD-10 trees from main through the bundled database, checking the codes
 * listed at each level and that a code with no children opens details. The expected lists are the
 * database's contents, so changing the asset changes them.
 */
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
		BrowserActivity top = browse(main, R.id.btnBrowseIcd9);
		assertEquals(List.of("01-05", "30-34", "42-54", "87-99"), codes(top));

		BrowserActivity level2 = open(top, "42-54", BrowserActivity.class);
		assertEquals(List.of("47", "51"), codes(level2));
		BrowserActivity level3 = open(level2, "51", BrowserActivity.class);
		assertEquals(List.of("51.2"), codes(level3));
		BrowserActivity level4 = open(level3, "51.2", BrowserActivity.class);
		assertEquals(List.of("51.22", "51.23"), codes(level4));

		// 51.23 has no children, so tapping it starts DetailsActivity; its list holds the node,
		// then 51.2, 51 and the 42-54 section.
		DetailsActivity details = open(level4, "51.23", DetailsActivity.class);
		ListView nodes = (ListView) details.findViewById(R.id.lvItems);
		List<String> titles = new ArrayList<String>();
		// toString of each SpannableString gives the row text without its spans.
		for (int i = 0; i < nodes.getAdapter().getCount(); i++)
			titles.add(nodes.getAdapter().getItem(i).toString());
		assertEquals(List.of("51.23 Cholecystektomia laparoskopowa", "51.2 Wycięcie pęcherzyka żółciowego",
				"51 Operacje dróg żółciowych", "42-54 Operacje układu pokarmowego"), titles);
	}

	@Test
	public void icd10OpensItsSectionsAndChildren() throws Exception {
		MainActivity main = startMain();
		BrowserActivity top = browse(main, R.id.btnBrowseIcd10);
		assertEquals(List.of("A00-B99", "C00-D48", "I00-I99", "J00-J99", "Z00-Z99"), codes(top));
		assertEquals(List.of("I10-I15", "I20-I25"), codes(open(top, "I00-I99", BrowserActivity.class)));
	}
}
