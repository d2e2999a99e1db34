/*
 * Shows an information screen in immersive full-screen mode and sends every tap on its labels and
 * buttons through one click handler. The back button closes the screen. The settings button opens
 * SettingsActivity and closes this one. The help, policy, terms, website and technical labels each
 * open WebGmailActivity, passing a "url" and a "title" taken from string resources, but only when
 * CommonFunctions.isInternetConnectionActive returns true; otherwise a short toast is shown. The
 * full-screen flags are set on create and set again on resume and on every focus change.
 */
package com.ixletra.virtualblackboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class InfoActivity extends Activity implements View.OnClickListener {

    TextView lblWebsite,lblTechnical,lblPolicy, lblTerms;
    ImageButton btnSettings, imgbtnBack;
    ImageView imgHelp;
    TextView lblHelp;
    /**
     * Reassigned on each navigating click, so it only ever holds the most recently built intent.
     */
    Intent intent = null;
    /**
     * One Bundle is shared by all clicks; every branch writes both "url" and "title" before
     * attaching it, so a value from an earlier click is always overwritten.
     */
    Bundle bundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // Any exception during setup is only printed, so the activity stays open with whichever
        // views were wired before the failure.
        try {
            updateSystemUiVisibility();
            // Must run after setContentView, because findViewById looks views up in the layout
            // that call inflates.
            initcomponent();
            getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The system can clear these flags while the activity is in the background, so they are
        // applied again each time it returns.
        updateSystemUiVisibility();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes, such as a dialog or the notification shade closing, can bring the bars
        // back, so the flags are set again here.
        updateSystemUiVisibility();
    }

    public void updateSystemUiVisibility() {
        View decorView = getWindow().getDecorView();
        // The LAYOUT flags keep content sized as if the bars were hidden, so it does not jump when
        // they appear; HIDE_NAVIGATION and FULLSCREEN hide both bars; IMMERSIVE_STICKY lets a
        // swipe show them briefly without clearing these flags.
        int uiOptions =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    public void initcomponent() {
        imgbtnBack = findViewById(R.id.imgbtnBack);

        lblWebsite= findViewById(R.id.lblWebsite);
        lblTechnical= findViewById(R.id.lblTechnical);
        lblPolicy= findViewById(R.id.lblPolicy);
        lblTerms= findViewById(R.id.lblTerms);
        lblHelp = findViewById(R.id.lblHelp);
        lblHelp.setOnClickListener(this);

        btnSettings = findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(this);

        imgbtnBack.setOnClickListener(this);
        lblPolicy.setOnClickListener(this);
        lblTerms.setOnClickListener(this);
        lblTechnical.setOnClickListener(this);
        lblWebsite.setOnClickListener(this);
    }

    /**
     * Chooses the action by view id; a click from any view not listed here does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgbtnBack:
                finish();
                break;
            case R.id.btnSettings:
                intent = new Intent(InfoActivity.this, SettingsActivity.class);
                startActivity(intent);
                // Finishing after the start leaves settings in place of this screen rather than on
                // top of it.
                finish();
                break;
            case R.id.lblHelp:
                // Each web link is opened only when this check passes; the same check and toast
                // are repeated in the four branches below.
                if (CommonFunctions.isInternetConnectionActive(InfoActivity.this)) {
                    intent = new Intent(InfoActivity.this, WebGmailActivity.class);
                    bundle.putString("url",getString(R.string.helplink));
                    bundle.putString("title",getString(R.string.help));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(InfoActivity.this, getString(R.string.connection_msg), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lblPolicy:
                if (CommonFunctions.isInternetConnectionActive(InfoActivity.this)) {
                    intent = new Intent(InfoActivity.this, WebGmailActivity.class);
                    bundle.putString("url",getString(R.string.policylink));
                    bundle.putString("title",getString(R.string.policy));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(InfoActivity.this, getString(R.string.connection_msg), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lblTerms:
                if (CommonFunctions.isInternetConnectionActive(InfoActivity.this)) {
                    intent = new Intent(InfoActivity.this, WebGmailActivity.class);
                    bundle.putString("url",getString(R.string.termslink));
                    bundle.putString("title",getString(R.string.terms));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(InfoActivity.this, getString(R.string.connection_msg), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lblWebsite:
                if (CommonFunctions.isInternetConnectionActive(InfoActivity.this)) {
                    intent = new Intent(InfoActivity.this, WebGmailActivity.class);
                    bundle.putString("url",getString(R.string.websitelink));
                    bundle.putString("title",getString(R.string.website));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(InfoActivity.this, getString(R.string.connection_msg), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lblTechnical:
                if (CommonFunctions.isInternetConnectionActive(InfoActivity.this)) {
                    intent = new Intent(InfoActivity.this, WebGmailActivity.class);
                    bundle.putString("url",getString(R.string.technicallink));
                    bundle.putString("title",getString(R.string.technical));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(InfoActivity.this, getString(R.string.connection_msg), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
