/*
 * Shows a header with a description and a contact-phone action, followed by a list of recommended
 * loans. initViews reads the title and description from intent extras, then fetches the
 * recommended list once and hands it to an adapter. The adapter puts the header at position 0 and
 * shifts the loans down by one. Tapping the header's phone view asks for the call permission; the
 * permission result either dials the stored customer number or shows a toast.
 */
package com.by.loan.ui.main;

import android.Manifest;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.pojo.LoanInfo;
import com.by.loan.ui.BaseActivity;
import com.by.loan.ui.widget.CommonViewHolder;
import com.by.loan.ui.widget.ItemListAdapter;
import com.by.loan.ui.widget.LoanItemView;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.ToastUtils;
import com.by.loan.util.UiUtils;

import java.util.List;

public class EmptyLoanActivity extends BaseActivity {

    /**
     * Request code linking the header's permission request to onRequestPermissionsResult.
     */
    private static final int REQUEST_CALL_PHONE = 2;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    EmptyLoanAdapter adapter;

    /**
     * Read in initViews before the adapter exists; the header copies it into its text view when
     * the header row is created.
     */
    private String desc;

    @Override
    protected int getLayoutId() {
        return R.layout.toolbar_recyclerview_layout;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        desc = intent.getStringExtra("desc");
        setTitle(intent.getStringExtra("title"));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EmptyLoanAdapter();
        mRecyclerView.setAdapter(adapter);
        loadRecommend();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are ignored; the number is read from preferences when the result
        // arrives, so it is whatever was stored last.
        if (requestCode == REQUEST_CALL_PHONE) {
            if (CommonUtil.isAllGranted(this, permissions, grantResults)) {
                String phone = PrefsUtil.getString("file_common", "custom_phone");
                CommonUtil.callPhone(this, phone);
            } else {
                ToastUtils.show(R.string.permission_phone_statue);
            }
        }
    }

    private void loadRecommend() {
        String uri = "loanSearch/recommend";
        ApiClient.request(uri, new ApiObserver<List<LoanInfo>>() {
            @Override
            public void onSuccess(List<LoanInfo> infoList) {
                adapter.setItems(infoList);
            }
        });
    }

    /**
     * Adds one header row in front of ItemListAdapter's items: getItemCount adds 1,
     * getItemViewType marks position 0 as type 1, and onBindViewHolder passes position - 1 for
     * other rows; with three loans the count is 4 and list positions 1 to 3 bind loans 0 to 2.
     */
    private class EmptyLoanAdapter extends ItemListAdapter<LoanInfo> implements View.OnClickListener {

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View itemView;
            // The header's text and click listener are set here at creation, because
            // onBindViewHolder never binds the header.
            if (viewType == 1) {
                itemView = getLayoutInflater().inflate(R.layout.empty_loan_header, parent, false);
                ((TextView) UiUtils.findView(itemView, R.id.tips)).setText(desc);
                UiUtils.findView(itemView, R.id.phone).setOnClickListener(this);
            } else {
                itemView = new LoanItemView(parent.getContext());
            }
            return itemView;
        }

        @Override
        public void onBindViewHolder(CommonViewHolder holder, int position) {
            // Position 0 is the header; data items are shifted by one
            if (getItemViewType(position) != 1) {
                super.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void bindItemView(CommonViewHolder holder, LoanInfo loanInfo, int position) {
            ((LoanItemView) holder.itemView).bindInfo(loanInfo);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            // The header is counted even before any loans load, so it shows while the request is
            // pending or after an empty result.
            return super.getItemCount() + 1;
        }

        @Override
        public void onClick(View v) {
            // The phone call itself is placed from onRequestPermissionsResult under
            // REQUEST_CALL_PHONE.
            CommonUtil.requestPermission(getActivity(), Manifest.permission.CALL_PHONE, REQUEST_CALL_PHONE);
        }
    }
}
