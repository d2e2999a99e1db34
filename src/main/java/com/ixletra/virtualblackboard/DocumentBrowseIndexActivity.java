package com.ixletra.virtualblackboard;

import android.content.Intent;

import java.io.File;

/** The images in the document folder; a tap starts a new lecture on that image. */
public class DocumentBrowseIndexActivity extends BrowseActivity {

	@Override
	void listFiles() {
		listFiles(CommonFunctions.documentFolder, ".png", ".jpg");
	}

	@Override
	void open(File image) {
		CommonFunctions.type = "new";
		startActivity(new Intent(this, SelectCategoryActivity.class).putExtra("bgImage", image.getPath()));
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
