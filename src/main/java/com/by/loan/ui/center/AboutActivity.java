/*
 * Shows the about screen: a title built from the app name, an up arrow, and a fixed version label
 * in the version TextView.
 */
package com.by.loan.ui.center;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.by.loan.R;
import com.by.loan.ui.BaseActivity;

public class AboutActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.about_activity;
	}

	@Override
	protected void initViews() {
		setTitle("关于" + getString(R.string.app_name));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView version = ButterKnife.findById(this, R.id.version);
		version.setText("版本号:V2.3.1");
	}
}
