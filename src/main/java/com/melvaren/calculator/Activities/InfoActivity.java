/*
 * Shows the app's version under a toolbar whose up arrow finishes the screen.
 */
package com.melvaren.calculator.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvaren.calculator.BuildConfig;
import com.melvaren.calculator.R;

/**
 * Info screen: the app's name and its version, under a toolbar whose up arrow goes back.
 */
public class InfoActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        toolbar = findViewById(R.id.infoToolbar);

        setSupportActionBar(toolbar);
        // These calls must follow setSupportActionBar, which makes getSupportActionBar non-null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.info_toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_arrow);

        tvVersion = findViewById(R.id.tvInfoVersion);
        // infoVersion is a format string, and the build's VERSION_NAME fills its argument.
        tvVersion.setText(getString(R.string.infoVersion, BuildConfig.VERSION_NAME));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
