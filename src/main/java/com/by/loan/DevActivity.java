/*
 * Shows a developer screen whose toolbar back arrow closes it. The screen lists the push device
 * token, open id and analytics id, read from stored preferences.
 */
package com.by.loan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.by.loan.util.PrefsUtil;
import com.by.loan.util.UiUtils;

public class DevActivity extends AppCompatActivity {
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_activity);
		UiUtils.<TextView>findView(this, R.id.tool_bar_title).setText("开发者选项");
		setSupportActionBar(UiUtils.<Toolbar>findView(this, R.id.tool_bar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title is shown in the custom tool_bar_title view, so the action bar's own title is
		// hidden.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		fillDeviceInfo();
	}
	
	private void fillDeviceInfo() {
		// These fields show whatever getString returns. device_token is written only when push
		// registration succeeds in LoanApp.
		UiUtils.<TextView>findView(this, R.id.dev_token).setText(PrefsUtil.getString("file_common", "device_token"));
		// open_id and umeng_id are read from the user info file, unlike the token, which is in the
		// common file.
		UiUtils.<TextView>findView(this, R.id.dev_id).setText(PrefsUtil.getString("file_userinfo", "open_id"));
		UiUtils.<TextView>findView(this, R.id.dev_umeng_id).setText(PrefsUtil.getString("file_userinfo", "umeng_id"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		// The toolbar's up arrow arrives as android.R.id.home and behaves like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			res = true;
		} else {
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}
}
