/*
 * Shows the title extra and loads the url extra in a WebView; the back button closes the screen.
 */
package com.ixletra.virtualblackboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/** Shows the page of the extra url under the extra title. */
public class WebGmailActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_gmail);
		((TextView) findViewById(R.id.lblTitle)).setText(getIntent().getStringExtra("title"));
		WebView webView = findViewById(R.id.webView);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	public void onClick(View v) {
		finish();
	}
}
