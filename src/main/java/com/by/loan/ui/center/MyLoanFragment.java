/*
 * One page of the loan list, filtered by the status passed to newInstance (0 means all), with pull
 * to refresh and paging. loadList asks the server for one page with that status. Page 1 replaces
 * the list and later pages are appended, with pageNum tracking the last page shown. An event of
 * type 2 reloads page 1, and tapping a row opens MyLoanDetailActivity for that loan's id.
 */
package com.by.loan.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.net.ImageLoader;
import com.by.loan.pojo.LoanContent;
import com.by.loan.ui.BaseFragment;
import com.by.loan.ui.widget.CommonViewHolder;
import com.by.loan.ui.widget.ItemListAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class MyLoanFragment extends BaseFragment {

    /**
     * Status filter taken from the arguments. MyLoanActivity creates pages with 0, 1, 2 and 4.
     */
    private int status;

    public static MyLoanFragment newInstance(int status) {
        Bundle args = new Bundle();
        args.putInt("status", status);
        MyLoanFragment fragment = new MyLoanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.refresh_layout)
    RefreshLayout mRefreshLayout;

    @BindView(R.id.list_empty)
    TextView mEmptyView;

    LoanListAdapter adapter;

    /**
     * The last page whose result was shown; load-more asks for the page after it.
     */
    private int pageNum;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        subscribeEvents();
        status = getArguments().getInt("status", 0);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                loadList(1);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refresh) {
                loadList(pageNum + 1);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter = new LoanListAdapter());
        String emptyText = null;
        // Empty-list message for each status. 0 or any unknown value falls to the default.
        switch (status) {
            case 1:
                emptyText = "您暂时没有申请中的记录";
                break;
            case 2:
                emptyText = "您暂时没有待还款的记录";
                break;
            case 3:
                emptyText = "您暂时没有未通过的记录";
                break;
            case 4:
                emptyText = "您暂时没有已完成的记录";
                break;
            default:
                emptyText = "您还没有借款记录";
        }
        mEmptyView.setText(emptyText);
        loadList(1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.refresh_recycle_layout;
    }

    private void loadList(final int page) {
        ApiClient.request("UserLoan/userLoanList", new ApiObserver<List<LoanContent>>() {

            @Override
            public void onSuccess(List<LoanContent> contents) {
                // A response that arrives while the fragment is not visible, for example after it
                // is detached, is dropped, and neither the list nor pageNum changes.
                if (MyLoanFragment.this.isVisible()) {
                    // Page 1 resets paging even when it is empty. A later page advances pageNum
                    // only when it has rows. For example, with pageNum at 2, an empty page 3
                    // leaves pageNum at 2, so the next load-more asks for page 3 again.
                    if (page == 1) {
                        pageNum = 1;
                        adapter.setItems(contents);
                    } else if (!contents.isEmpty()) {
                        pageNum = page;
                        adapter.addItems(contents);
                    }
                    // Checked after either branch, so an empty refresh shows the message and an
                    // appended page hides it.
                    mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFinish() {
                if (MyLoanFragment.this.isVisible()) {
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                }
            }
        }, Pair.create("status", status), Pair.create("page", page));
    }


    @Override
    public void onEvent(int type, Object data) {
        // Type 2 follows a status change on the detail screen. Each list page reloads from page 1,
        // since the loan may have left or joined its list.
        if (type == 2) {
            loadList(1);
        }
    }

    private class LoanListAdapter extends ItemListAdapter<LoanContent> {

        LayoutInflater inflater = MyLoanFragment.this.getLayoutInflater();
        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.my_loan_fragment_item, parent, false);
        }

        @Override
        public void bindItemView(CommonViewHolder holder, LoanContent content, int position) {
            // Only the first row shows the view with id empty.
            holder.findView(R.id.empty).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.getTextView(R.id.title).setText(content.plat_name);
            holder.getTextView(R.id.repay_money).setText(content.getRepayMoney());
            holder.getTextView(R.id.loan_money).setText(content.getLoanMoney());
            holder.getTextView(R.id.loan_time).setText("借款时间："+content.s_time_text);
            holder.getTextView(R.id.repay_time).setText("还款期限："+content.getRepayTime());
            ImageLoader.loadWithSignature(MyLoanFragment.this, content.plat_img, holder.getImageView(R.id.logo));
            TextView statusView = holder.getTextView(R.id.status);
            statusView.setText(content.status_text);
            // The status text comes from the server, and only its color is chosen here. Statuses
            // outside 1 to 4 leave the color unchanged.
            switch (content.status) {
                case 1:
                    statusView.setTextColor(0xFF70A4F9);
                    break;
                case 2:
                    statusView.setTextColor(0xFFFF7897);
                    break;
                case 3:
                    statusView.setTextColor(0xFFFFBB58);
                    break;
                case 4:
                    statusView.setTextColor(0xFF86CA9D);
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(MyLoanFragment.this.getContext(), MyLoanDetailActivity.class);
            // The id extra is the one MyLoanDetailActivity reads in initViews.
            intent.putExtra("id", getItem(position).id);
            MyLoanFragment.this.startActivity(intent);
        }


    }
}
