/*
 * Builds the home tab: a looping ad banner, a row of loan tag shortcuts, a loan list mixing image,
 * text and regular entries, a footer image and two theme lists. onViewCreated creates the adapters
 * and keeps them in fields, then refreshAll fires two independent requests. loadBanner fills the
 * banner, footer and both theme lists from one response, and loadLoanList fills the tags, loan
 * list and section title from another. Pull-to-refresh repeats both requests, and only the
 * loan-list request stops the refresh indicator. Depending on what is tapped, clicks open
 * MainActivity at position 1, a web page or the loan detail screen.
 */
package com.by.loan.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.net.ImageLoader;
import com.by.loan.pojo.LoanInfo;
import com.by.loan.pojo.LoanTag;
import com.by.loan.pojo.MainAd;
import com.by.loan.pojo.ThemeInfo;
import com.by.loan.ui.BaseFragment;
import com.by.loan.ui.web.WebActivity;
import com.by.loan.ui.widget.CommonViewHolder;
import com.by.loan.ui.widget.ItemListAdapter;
import com.by.loan.ui.widget.LoanItemView;
import com.by.loan.ui.widget.LoopPagerAdapter;
import com.by.loan.ui.widget.LoopViewPager;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    @BindView(com.by.loan.R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(com.by.loan.R.id.view_pager)
    LoopViewPager mViewPager;

    @BindView(com.by.loan.R.id.loan_title)
    TextView mLoanTitle;

    @BindView(com.by.loan.R.id.loan_tag)
    LinearLayout mTagLayout;

    @BindView(com.by.loan.R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(com.by.loan.R.id.recycler_view2)
    RecyclerView mRecyclerView2;

    @BindView(com.by.loan.R.id.recycler_view3)
    RecyclerView mRecyclerView3;

    @BindView(com.by.loan.R.id.loan_gonglue)
    ImageView mFooterView;

    private LoanInfoAdapter loanAdapter;
    private BannerAdapter bannerAdapter;
    /**
     * themeUpAdapter fills recycler_view2 from the response key theme_up, and themeAdapter fills
     * recycler_view3 from the key theme.
     */
    private ThemeAdapter themeUpAdapter, themeAdapter;

    /**
     * Cached in onViewCreated and used by the adapters' createItemView, so it is set before any
     * list item is created.
     */
    private LayoutInflater inflater;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // A pull repeats the same two requests as the first load.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshAll();
            }
        });
        inflater = getLayoutInflater();
        // Adapters are stored in fields as they are attached, because the request callbacks fill
        // them later.
        mViewPager.setAdapter(bannerAdapter = new BannerAdapter());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(loanAdapter = new LoanInfoAdapter());
        // Nested scrolling is turned off on each list so it does not handle scroll events apart
        // from its container.
        mRecyclerView.setNestedScrollingEnabled(false);

        mRecyclerView2.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView2.setAdapter(themeUpAdapter = new ThemeAdapter());
        mRecyclerView2.setNestedScrollingEnabled(false);

        mRecyclerView3.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView3.setAdapter(themeAdapter = new ThemeAdapter());
        mRecyclerView3.setNestedScrollingEnabled(false);

        refreshAll();
    }

    /**
     * The two requests are independent and their callbacks may run in either order.
     */
    private void refreshAll() {
        loadBanner();
        loadLoanList();
    }

    @Override
    public int getLayoutId() {
        return com.by.loan.R.layout.home_fragment;
    }

    private void loadBanner() {
        String uri = "Sysad/getSysAd";
        // One response carries adlist, strategy, theme and theme_up; each list is a JSON string
        // parsed by Gson into a typed list through a TypeToken.
        ApiClient.request(uri, new ApiObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                Gson gson = new Gson();
                TypeToken<List<MainAd>> token = new TypeToken<List<MainAd>>(){};
                String value = object.optString("adlist");
                List<MainAd> mainAdList = gson.fromJson(value, token.getType());
                bannerAdapter.setData(mainAdList);
                // Called after setData so the banner indicators reflect the new ad list.
                mViewPager.refreshIndicators();

                JSONObject obj = object.optJSONObject("strategy");
                // The strategy object is read without a null check, so the response is expected to
                // include it; with is_show equal to 1 the footer shows the image and keeps the
                // target URL as a view tag that onClick reads, and any other value hides it.
                if (obj.optInt("is_show") == 1) {
                    mFooterView.setVisibility(View.VISIBLE);
                    mFooterView.setTag(com.by.loan.R.id.loan_gonglue, obj.optString("url"));
                    ImageLoader.load(HomeFragment.this, obj.optString("img"), mFooterView);
                } else {
                    mFooterView.setVisibility(View.GONE);
                }

                // The same list type serves both theme lists.
                TypeToken<List<ThemeInfo>> token2 = new TypeToken<List<ThemeInfo>>(){};
                value = object.optString("theme");
                List<ThemeInfo> themeList = gson.fromJson(value, token2.getType());
                themeAdapter.setItems(themeList);

                value = object.optString("theme_up");
                themeList = gson.fromJson(value, token2.getType());
                themeUpAdapter.setItems(themeList);
            }
        }, Pair.create("ad_position", "1"));
    }

    private void loadLoanList() {
        String uri = "loanPlat/index";
        ApiClient.request(uri, new ApiObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                Gson gson = new Gson();
                TypeToken<List<LoanTag>> token = new TypeToken<List<LoanTag>>(){};
                String value = object.optString("tag_list");
                List<LoanTag> tagList = gson.fromJson(value, token.getType());
                renderTags(tagList);

                TypeToken<List<LoanInfo>> token2 = new TypeToken<List<LoanInfo>>(){};
                value = object.optString("list");
                List<LoanInfo> loanList = gson.fromJson(value, token2.getType());
                loanAdapter.setItems(loanList);

                // title_list is optional; without it the title keeps its current text.
                JSONObject titleobj = object.optJSONObject("title_list");
                if (titleobj != null) {
                    mLoanTitle.setText(titleobj.optString("plat_title"));
                }
            }

            @Override
            public void onFinish() {
                mRefreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Shared handler for the footer, the more button and every tag view from renderTags; tag views
     * carry no fixed id here, so they fall through to default and are identified by the value
     * stored under the loan_fragment_tag key.
     */
    @OnClick({com.by.loan.R.id.loan_gonglue, com.by.loan.R.id.loan_more})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.by.loan.R.id.loan_more:
                // Opens MainActivity with position 1 in the extras; the tag branch sends the same
                // position plus a params bundle.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("position", 1);
                startActivity(intent);
                break;
            case com.by.loan.R.id.loan_gonglue:
                // The URL was stored on the footer by loadBanner; the page opens with a null
                // title.
                String uri = (String) v.getTag(com.by.loan.R.id.loan_gonglue);
                WebActivity.start(getContext(), null, uri);
                break;
            default:
                // Tag views open the loan tab filtered by the clicked tag
                Bundle params = new Bundle();
                // The value was attached by renderTags, which uses the tag layout's resource id as
                // the tag key.
                String tag = v.getTag(com.by.loan.R.layout.loan_fragment_tag).toString();
                params.putString("tag", tag);
                intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("position", 1);
                intent.putExtra("params", params);
                startActivity(intent);
                break;
        }
    }

    /**
     * Rebuilds the tag row from scratch: old views are removed first, so a refresh replaces the
     * tags instead of appending duplicates; nothing is done while the layout field is null.
     */
    private void renderTags(List<LoanTag> tagList) {
        if (mTagLayout != null) {
            LayoutInflater inflater = getLayoutInflater();
            mTagLayout.removeAllViews();
            for (LoanTag loanTag : tagList) {
                // Inflated with attachToRoot false so it takes layout params from mTagLayout, then
                // added explicitly at the end of the loop.
                View tagView = inflater.inflate(com.by.loan.R.layout.loan_fragment_tag, mTagLayout, false);
                // The fragment is the click listener, so taps reach onClick's default branch.
                tagView.setOnClickListener(this);
                ImageView img = ButterKnife.findById(tagView, com.by.loan.R.id.loan_img);
                ImageLoader.load(this, loanTag.img, img);
                TextView title = ButterKnife.findById(tagView, com.by.loan.R.id.loan_title);
                title.setText(loanTag.title);
                tagView.setTag(com.by.loan.R.layout.loan_fragment_tag, loanTag.tag);
                mTagLayout.addView(tagView);
            }
        }
    }

    /**
     * Maps each item's type to a view type: type 2 becomes 3 (image row), type 3 becomes 4 (HTML
     * text row), anything else 0 (LoanItemView); for example an item with type 2 inflates
     * loan_info_img and gets item.img loaded into it.
     */
    private class LoanInfoAdapter extends ItemListAdapter<LoanInfo> {

        /**
         * Built once per adapter: center crop, then corners rounded by 5dp converted to pixels for
         * the current screen.
         */
        RequestOptions requestOptions = new RequestOptions().transforms(
                new CenterCrop(), new RoundedCorners(CommonUtil.dp2px(getContext(), 5.0F)));

        @Override
        public View createItemView(ViewGroup viewGroup, int viewType) {
            View view;
            switch (viewType) {
                case 3:
                    view = inflater.inflate(com.by.loan.R.layout.loan_info_img, viewGroup, false);
                    break;
                case 4:
                    view = inflater.inflate(com.by.loan.R.layout.loan_info_text, viewGroup, false);
                    break;
                default:
                    view = new LoanItemView(getContext());
                    break;
            }
            return view;
        }

        @Override
        public void bindItemView(CommonViewHolder holder, LoanInfo item, int position) {
            // The type is recomputed from the item, so it matches the view createItemView made for
            // this position.
            int itemType = getItemViewType(position);
            if (itemType == 4) {
                TextView view = (TextView) holder.itemView;
                // The url and loan_id are stored on the view so onItemClick can choose the target
                // from the view alone.
                view.setTag(com.by.loan.R.id.loan, item.url);
                view.setTag(com.by.loan.R.id.loan_type, item.loan_id);
                // The content is parsed as HTML, so markup in it is rendered rather than shown as
                // text.
                view.setText(Html.fromHtml(item.content));
            } else if (itemType == 3) {
                ImageView view = (ImageView) holder.itemView;
                view.setTag(com.by.loan.R.id.loan, item.url);
                view.setTag(com.by.loan.R.id.loan_type, item.loan_id);
                Logger.error(item.img);
                Glide.with(HomeFragment.this)
                        .load(item.img)
                        .apply(requestOptions)
                        .into(view);
            } else {
                ((LoanItemView) holder.itemView).bindInfo(item);
            }
        }

        @Override
        public int getItemViewType(int position) {
            LoanInfo item = getItem(position);
            if (item.type == 2) {
                return 3;
            } else if (item.type == 3) {
                return 4;
            } else {
                return 0;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A non-empty url opens a web page; a null or empty one opens LoanDetailActivity with
            // the stored loan id as EXTRA_INDEX.
            String uri = (String) view.getTag(com.by.loan.R.id.loan);
            if (TextUtils.isEmpty(uri)) {
                String loanId = (String) view.getTag(com.by.loan.R.id.loan_type);
                Intent intent = new Intent(getActivity(), LoanDetailActivity.class);
                intent.putExtra(Intent.EXTRA_INDEX, loanId);
                startActivity(intent);
            } else {
                WebActivity.start(getContext(), null, uri);
            }
        }
    }

    /**
     * Each row shows a theme's image and title; a tap opens theme_url in a web page titled with
     * the theme title.
     */
    private class ThemeAdapter extends ItemListAdapter<ThemeInfo> {

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(com.by.loan.R.layout.home_theme_item, parent, false);
        }

        @Override
        public void bindItemView(CommonViewHolder holder, ThemeInfo item, int position) {
            ImageView img = holder.getImageView(com.by.loan.R.id.theme_logo);
            holder.getTextView(com.by.loan.R.id.theme_title).setText(item.title);
            ImageLoader.load(HomeFragment.this, item.img, img);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ThemeInfo info = getItem(position);
            WebActivity.start(getContext(), info.title, info.theme_url);
        }
    }

    /**
     * Each page is an ImageView that stores its item position as a tag, so the single click
     * listener can look up which ad was tapped.
     */
    private class BannerAdapter extends LoopPagerAdapter<MainAd> implements View.OnClickListener {

        BannerAdapter() {
            super(true);
        }

        @Override
        public View createView(ViewGroup parent, int position) {
            ImageView iv = new ImageView(getActivity());
            iv.setOnClickListener(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // The position is boxed into the tag, and onClick unboxes it with an int cast.
            iv.setTag(com.by.loan.R.id.loan_tag, position);
            MainAd ad = getItem(position);
            ImageLoader.load(HomeFragment.this, ad.img, iv);
            return iv;
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(com.by.loan.R.id.loan_tag);
            MainAd ad = getItem(position);
            // Ad type 1 opens the loan detail screen with activity_id; any other type opens the ad
            // url in a web page titled with the ad title.
            if (1 == ad.type) {
                Intent intent = new Intent(getActivity(), LoanDetailActivity.class);
                intent.putExtra(Intent.EXTRA_INDEX, ad.activity_id);
                startActivity(intent);
            } else {
                WebActivity.start(getActivity(), ad.title, ad.url);
            }
        }
    }
}
