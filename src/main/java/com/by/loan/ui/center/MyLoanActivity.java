/*
 * Shows the user's loans in four tabs: a ViewPager of MyLoanFragment pages whose positions 0 to 3
 * carry the list status codes 0, 1, 2 and 4, with tab labels taken from getPageTitle. The status
 * extra in the launching intent picks the starting tab. Choosing a tab from position 1 on, or
 * starting on one, asks the server which categories have news, and the reply toggles the three red
 * dot views. An event of type 2 with data 3 sends the pager back to the first tab.
 */
package com.by.loan.ui.center;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.ui.BaseActivity;

import org.json.JSONObject;

public class MyLoanActivity extends BaseActivity {

    /**
     * Launches the screen. A status of 1, 2 or 4 opens the matching tab; any other value leaves
     * the first tab selected.
     */
    public static void start(Context context, int status) {
        Intent intent = new Intent(context, MyLoanActivity.class);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    @BindView(R.id.view_pager)
    ViewPager pager;

    @BindView(R.id.red_apply)
    View mRedApply;

    @BindView(R.id.red_repay)
    View mRedRepay;

    @BindView(R.id.red_finish)
    View mRedFinish;

    LoanPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.my_loan_activity;
    }

    @Override
    protected void initViews() {
        setTitle("我的借款");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pager = ButterKnife.findById(this, R.id.view_pager);
        pager.setAdapter(pagerAdapter = new LoanPagerAdapter());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is turned back into that tab's status code before the dots are
                // requested, so position 3 sends 4. Position 0 sends no request.
                switch (position) {
                    case 1:
                        loadRedDots(1);
                        break;
                    case 2:
                        loadRedDots(2);
                        break;
                    case 3:
                        loadRedDots(4);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        TabLayout tabLayout = ButterKnife.findById(this, R.id.tab_layout);
        // Colors for unselected and selected tab text, in ARGB.
        tabLayout.setTabTextColors(0xFF9EA1C3, 0xFF3371FF);
        // The tabs take their count and labels from the pager adapter, so this call must follow
        // setAdapter.
        tabLayout.setupWithViewPager(pager);
        // Maps the status extra to a tab index: 1 to 1, 2 to 2 and 4 to 3. A value of 0 or any
        // other value keeps tab 0 and makes no dot request.
        switch (getIntent().getIntExtra("status", 0)) {
            case 1:
                loadRedDots(1);
                pager.setCurrentItem(1);
                break;
            case 2:
                loadRedDots(2);
                pager.setCurrentItem(2);
                break;
            case 4:
                loadRedDots(4);
                pager.setCurrentItem(3);
                break;
        }
        // Called last, once the pager that onEvent moves has been set up.
        subscribeEvents();
    }


    @Override
    public void onEvent(int type, Object data) {
        // Type 2 is the code MyLoanDetailActivity posts on the RxBus after a status change, with
        // the new status as data. Only status 3, which has no tab of its own, moves the pager to
        // the first tab. The data must be an Integer, or the unboxing cast fails.
        if (type == 2) {
            switch ((int) data) {
                case 3:
                    pager.setCurrentItem(0);
                    break;
            }
        }
    }

    /**
     * The tab's status code is sent as the type parameter. The reply updates all three dots,
     * whichever tab asked.
     */
    private void loadRedDots(int type) {
        ApiClient.request("UserLoan/UserLoanMsgNum", new ApiObserver<JSONObject>("userLoanMsgNum") {
            @Override
            public void onSuccess(JSONObject object) {
                setRedDot(mRedApply, object, "apply");
                setRedDot(mRedRepay, object, "refund");
                setRedDot(mRedFinish, object, "complete");
            }

            private void setRedDot(View view, JSONObject object, String key) {
                // Only a value of exactly 1 shows the dot. A missing key reads as 0 and hides it.
                view.setVisibility(object.optInt(key) == 1 ? View.VISIBLE : View.GONE);
            }
        }, Pair.create("type", type));
    }

    /**
     * One page per status. FragmentPagerAdapter keeps the fragments it creates in the fragment
     * manager, so getItem runs only the first time a position is needed.
     */
    private class LoanPagerAdapter extends FragmentPagerAdapter {

        public LoanPagerAdapter() {
            super(MyLoanActivity.this.getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            MyLoanFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = MyLoanFragment.newInstance(0);
                    break;
                case 1:
                    fragment = MyLoanFragment.newInstance(1);
                    break;
                case 2:
                    fragment = MyLoanFragment.newInstance(2);
                    break;
                case 3:
                    // Position 3 lists status 4, so status 3 has no page of its own.
                    fragment = MyLoanFragment.newInstance(4);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay in step with the cases in getItem and getPageTitle. Positions beyond those
            // cases would get a null fragment and a null title.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String pageTitle = null;
            switch (position) {
                case 0:
                    pageTitle = "全部借款";
                    break;
                case 1:
                    pageTitle = "申请中";
                    break;
                case 2:
                    pageTitle = "待还款";
                    break;
                case 3:
                    pageTitle = "已完成";
                    break;
            }
            return pageTitle;
        }
    }

}
