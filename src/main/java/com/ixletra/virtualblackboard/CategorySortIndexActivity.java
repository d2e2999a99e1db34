/*
 * Reuses IndexActivity's loading and display but orders rows by category, then subcategory, both
 * ignoring case. Back goes to DataImportActivity unless the intent names another screen.
 */
package com.ixletra.virtualblackboard;

import com.ixletra.virtualblackboard.customclass.CustomRowItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** Every lecture, ordered by category, then subcategory; each row shows its category. */
public class CategorySortIndexActivity extends IndexActivity {
	{
		TAG = "CategorySortIndexActivity";
		backTag = "DataImportActivity";
	}

	@Override
	void sort(ArrayList<CustomRowItem> rows) {
		// Collections.sort is stable, so rows with equal category and subcategory keep their
		// index.xml order.
		Collections.sort(rows, Comparator.comparing(CustomRowItem::getCategory, String.CASE_INSENSITIVE_ORDER)
				.thenComparing(CustomRowItem::getSubcategory, String.CASE_INSENSITIVE_ORDER));
	}
}
