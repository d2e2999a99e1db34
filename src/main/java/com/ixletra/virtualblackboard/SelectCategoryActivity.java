/*
 * Collects a category, an optional subcategory and a caption, registers the category pair, and
 * opens MainActivity with them as extras.
 */
package com.ixletra.virtualblackboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

/** Asks for the new lecture's category, subcategory and caption, then opens the blackboard. */
public class SelectCategoryActivity extends Activity implements View.OnClickListener {
	EditText txtCategory, txtSubcategory, txtCaption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_category);
		txtCategory = findViewById(R.id.txtCategory);
		txtSubcategory = findViewById(R.id.txtSubcategory);
		txtCaption = findViewById(R.id.txtCaption);
		findViewById(R.id.btnStart).setOnClickListener(this);
	}

	public void onClick(View v) {
		String category = txtCategory.getText().toString().trim();
		String subcategory = txtSubcategory.getText().toString().trim();
		String caption = txtCaption.getText().toString().trim();
		// Category and caption are required; an empty subcategory is allowed.
		if (category.isEmpty() || caption.isEmpty()) {
			Toast.makeText(this, "Enter a category and a caption", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			if (!new File(CommonFunctions.category_path).exists()) {
				// The category index is created with root CategoryIndex before the first category
				// is added to it.
				CommonFunctions.createXmlwithDOM(CommonFunctions.category_path, "CategoryIndex");
			}
			CommonFunctions.createCategoryIndex(category, subcategory);
		} catch (Exception e) {
			// A failure here is only logged; the lecture still starts.
			e.printStackTrace();
		}
		// A document's image, if one was chosen, is handed on with the other extras.
		Intent intent = new Intent(this, MainActivity.class).putExtras(getIntent());
		intent.putExtra("category", category);
		intent.putExtra("subcategory", subcategory);
		// MainActivity shows szCaption on the board and writes the category, subcategory and
		// caption to the index files on save.
		intent.putExtra("szCaption", caption);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back goes to OptionsActivity rather than the previous screen.
		startActivity(new Intent(this, OptionsActivity.class));
		finish();
	}
}
