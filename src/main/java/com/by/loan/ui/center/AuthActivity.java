/*
 * Lists four fixed authorization entries in a RecyclerView. Each row shows the entry's name and a
 * status: authorized rows are grey with no arrow, and the others show a right arrow. isAuthorized
 * is true only when authStatus is 1. Row clicks do nothing.
 */
package com.by.loan.ui.center;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.by.loan.R;
import com.by.loan.ui.BaseActivity;
import com.by.loan.ui.widget.CommonViewHolder;
import com.by.loan.ui.widget.ItemListAdapter;

public class AuthActivity extends BaseActivity {
	/**
	 * Filled in by AuthActivity_ViewBinding when BaseActivity's setContentView binds ButterKnife.
	 */
	@BindView(R.id.recycler_view)
	RecyclerView mRecyclerView;

	@Override
	protected int getLayoutId() {
		return R.layout.auth_activivty;
	}

	@Override
	protected void initViews() {
		setTitle("授权认证");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(new AuthAdapter());
	}

	private class AuthAdapter extends ItemListAdapter<AuthItem> {
		private LayoutInflater inflater;

		public AuthAdapter() {
			inflater = getLayoutInflater();

			// With statuses 1, 2, 1 and 3, the first and third entries show as authorized and the
			// second and fourth do not.
			AuthItem[] authItems = new AuthItem[]{
					new AuthItem(0, "京东", 1),
					new AuthItem(0, "运营商", 2),
					new AuthItem(0, "淘宝", 1),
					new AuthItem(0, "芝麻信用", 3)
			};
			setItems(authItems);
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return inflater.inflate(R.layout.auth_layout_item, parent, false);
		}

		@Override
		public void bindItemView(CommonViewHolder holder, AuthItem item, int position) {
			holder.getTextView(R.id.name).setText(item.name);
			TextView status = holder.getTextView(R.id.status);
			if (item.isAuthorized()) {
				status.setText("已认证");
				// Rows are recycled, so the arrow is cleared here; otherwise an arrow from an
				// earlier binding would stay.
				status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				status.setTextColor(0xFF9EA1C3);
			} else {
				status.setText("未认证");
				status.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
				status.setTextColor(0xFF3A3F7A);

			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	}

	public class AuthItem {
		public int id;
		public String name;
		private int authStatus;

		public AuthItem(int id, String name, int authStatus) {
			this.id = id;
			this.name = name;
			this.authStatus = authStatus;
		}

		/**
		 * Only status 1 counts as authorized; every other value, including 2 and 3, does not.
		 */
		public boolean isAuthorized() {
			return authStatus == 1;
		}
	}
}
