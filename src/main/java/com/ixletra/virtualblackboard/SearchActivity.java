/*
 * Loads every lecture as IndexActivity does, then on each search shows those whose caption
 * contains the text. Each search filters the full list, so one search does not narrow the next.
 * Other clicks go to IndexActivity's handler, which opens the imported lectures.
 */
package com.ixletra.virtualblackboard;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixletra.virtualblackboard.customclass.CustomRowItem;

import java.util.ArrayList;

/** The lectures whose caption holds the searched text, ignoring case. */
public class SearchActivity extends IndexActivity {
	EditText txtSearch;

	{
		TAG = "SearchActivity";
		backTag = "DataImportActivity";
		// The search layout must still hold btnImported and gdList, which IndexActivity.onCreate
		// looks up.
		layoutId = R.layout.activity_search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txtSearch = findViewById(R.id.txtSearch);
		findViewById(R.id.btnSearch).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btnSearch) {
			super.onClick(v);
			return;
		}
		// "  Alg " becomes "alg", which matches "Linear Algebra".
		String text = txtSearch.getText().toString().trim().toLowerCase();
		if (text.isEmpty()) {
			Toast.makeText(this, "Enter the text to search for", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<CustomRowItem> found = new ArrayList<CustomRowItem>();
		for (CustomRowItem row : list) {
			if (row.getTitle().toLowerCase().contains(text)) {
				found.add(row);
			}
		}
		show(found);
	}
}
