/*
 * Shows a crash stack trace in a scrollable view under the launcher icon. Its button starts the
 * app again from its launcher activity and closes this screen.
 */
package com.by.loan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ErrorActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CrashHandler puts the stack trace text in this extra before it schedules this screen.
		String dump = getIntent().getStringExtra(Intent.EXTRA_TEXT);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		TextView message = new TextView(this);
		message.setText(dump);
		message.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_launcher, 0, 0);
		root.addView(message);

		Button button = new Button(this);
		button.setText("重启" + getString(R.string.app_name));
		button.setOnClickListener(this);
		root.addView(button);

		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(root);
		setContentView(scrollView);
	}

	@Override
	public void onClick(View view) {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// CLEAR_TOP removes any activities above the launcher activity if that activity is still
		// in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
