package com.ixletra.virtualblackboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** Leads to the info screen (help, policy, terms, website); InfoActivity's settings button leads back. */
public class SettingsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		findViewById(R.id.btnInfo).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnInfo) {
			startActivity(new Intent(this, InfoActivity.class));
		}
		finish();
	}
}
