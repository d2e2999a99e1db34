/*
 * Edits the user's name and phone number, requiring both, and stores them under the keys named by
 * the user and phoneno string resources. MainActivity reads the name as a new lecture's author.
 */
package com.ixletra.virtualblackboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/** The user's name and phone number, kept in the default preferences that OptionsActivity reads. */
public class UserInfoActivity extends Activity implements View.OnClickListener {
	EditText txtName, txtPhone;
	SharedPreferences sharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		txtName = findViewById(R.id.txtName);
		txtPhone = findViewById(R.id.txtPhone);
		findViewById(R.id.btnSave).setOnClickListener(this);
		// Opened from the menu's user button: the saved values are shown to edit.
		if (getIntent().getStringExtra("TAG") != null) {
			txtName.setText(sharedPref.getString(getString(R.string.user), ""));
			// Without a TAG extra, both fields start empty.
			txtPhone.setText(sharedPref.getString(getString(R.string.phoneno), ""));
		}
	}

	public void onClick(View v) {
		String name = txtName.getText().toString().trim();
		String phone = txtPhone.getText().toString().trim();
		if (name.isEmpty() || phone.isEmpty()) {
			Toast.makeText(this, "Enter your name and phone number", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both keys are written in one edit; apply saves them asynchronously.
		sharedPref.edit().putString(getString(R.string.user), name)
				.putString(getString(R.string.phoneno), phone).apply();
		// RESULT_OK tells a caller that started this screen for a result that the values were
		// saved, not left by Back.
		setResult(RESULT_OK);
		finish();
	}
}
