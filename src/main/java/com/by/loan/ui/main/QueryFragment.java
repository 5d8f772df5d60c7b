/*
 * Shows a paged, filterable list of loans. loadFilters() fetches the money, tag, sort and
 * apply-status options and then calls applyTagFilter(), which preselects a tag passed in the
 * arguments and starts loadPage(1). loadPage() turns the current selections into query parameters,
 * and its response either replaces or extends the adapter's list, or falls back to recommendations
 * when the count is zero. Pull-to-refresh reloads page 1, load-more asks for currentPage + 1, and
 * each filter popup reloads page 1 when a choice is made. The options-menu item opens a profile
 * screen, and its result refreshes a stored completion percentage.
 */
package com.by.loan.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.net.SimpleApiObserver;
import com.by.loan.net.RxBus;
import com.by.loan.pojo.LoanApply;
import com.by.loan.pojo.LoanInfo;
import com.by.loan.pojo.LoanMoney;
import com.by.loan.pojo.LoanTag;
import com.by.loan.ui.BaseFragment;
import com.by.loan.ui.center.BaseInfoActivity;
import com.by.loan.ui.login.LoginActivity;
import com.by.loan.ui.web.WebActivity;
import com.by.loan.ui.widget.CommonViewHolder;
import com.by.loan.ui.widget.LoanItemView;
import com.by.loan.ui.widget.dialog.FilterPopup;
import com.by.loan.ui.widget.dialog.OptionPopup;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.Logger;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.UiUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QueryFragment extends BaseFragment {

  /**
   * Request code passed to startActivityForResult for BaseInfoActivity and matched again in
   * onActivityResult.
   */
  private static final int REQUEST_INFO = 1;

  /**
   * Argument key whose value preselects an entry in the type filter by matching LoanTag.tag.
   */
  private static final String TAG_KEY = "tag";

  @BindView(R.id.refresh_layout)
  SmartRefreshLayout mRefreshLayout;

  @BindView(R.id.loan_apply)
  TextView mLoanApplyView;

  @BindView(R.id.loan_money)
  TextView mLoanMoneyView;

  @BindView(R.id.loan_type)
  TextView mLoanTypeView;

  @BindView(R.id.recycler_view)
  RecyclerView mRecyclerView;

  /**
   * Created on the first successful search response rather than in onViewCreated, so the list
   * stays without an adapter until then.
   */
  private LoanListAdapter adapter;

  /**
   * This list and the three below are filled by loadFilters(); while one is still null, loadPage()
   * leaves out the parameter it would supply.
   */
  private List<LoanMoney> loanMoneys;

  private List<LoanTag> loanTags;

  private List<LoanApply> sortOptions;

  private List<LoanApply> applyStatusOptions;

  /**
   * Both indexes start at 0, so the first money range and the first tag are used until the user
   * picks another.
   */
  private int selectedMoneyIndex;

  private int selectedTypeIndex;

  /**
   * Updated only inside a successful response, so a load-more after a failed request asks for the
   * same page again.
   */
  private int currentPage;

  private OptionPopup moneyPopup;

  private OptionPopup typePopup;

  private FilterPopup sortPopup;

  private String sortName;

  private String applyStatusName;

  /**
   * Once true it stays true; onBindViewHolder then gives the count header WRAP_CONTENT height
   * instead of 1 pixel.
   */
  private boolean filterOpened;

  /**
   * Set only when the sort popup is confirmed; before that it is null, yet it is still put into
   * the parameters once sortOptions has loaded.
   */
  private String sortValue;

  private String applyStatusValue;

  private String tagFilter;

  /**
   * Count from the latest search response; 0 makes the header show the empty notice and triggers
   * loadRecommend().
   */
  private int totalCount;

  @Override
  public int getLayoutId() {
    return R.layout.query_fragment;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // Without this call onCreateOptionsMenu is never invoked for this fragment.
    setHasOptionsMenu(true);
    Bundle bundle = getArguments();
    if (bundle != null) {
      tagFilter = bundle.getString(TAG_KEY);
    }
    // A pull-to-refresh always restarts from page 1, which replaces the adapter's items.
    mRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout rl) {
        loadPage(1);
      }
    });
    mRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
      @Override
      public void onLoadMore(RefreshLayout rl) {
        loadPage(currentPage + 1);
      }
    });
    onEvent(1, null);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    // The first list load waits for this request, because only its success path calls
    // applyTagFilter(), which then calls loadPage(1).
    loadFilters();
  }

  @OnClick({R.id.loan_apply, R.id.loan_money, R.id.loan_type})
  void onClick(View view) {
    switch (view.getId()) {
      case R.id.loan_money:
        filterOpened = true;
        ((View) mLoanMoneyView.getParent()).setBackgroundColor(0xFFF7F9FE);
        mLoanMoneyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        // The popup is built once, on the first tap, with the list held at that moment, and is
        // reused for every later tap.
        if (moneyPopup == null) {
          moneyPopup = new OptionPopup(getActivity());
          moneyPopup.setItems(loanMoneys);
          moneyPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
              // The clicked position becomes the index loadPage() reads, so the list restarts at
              // page 1 with the new money range.
              selectedMoneyIndex = pos;
              mLoanMoneyView.setText(loanMoneys.get(pos).getText());
              loadPage(1);
            }
          });
          moneyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
              ((View) mLoanMoneyView.getParent()).setBackgroundColor(0);
              mLoanMoneyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
            }
          });
        }
        // Restores the highlight from the stored index on every opening, as the popup object
        // outlives each display.
        moneyPopup.setSelectedIndex(selectedMoneyIndex);
        moneyPopup.showBelow((View) view.getParent());
        break;
      case R.id.loan_type:
        filterOpened = true;
        ((View) mLoanTypeView.getParent()).setBackgroundColor(0xFFF7F9FE);
        mLoanTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        if (typePopup == null) {
          typePopup = new OptionPopup(getActivity());
          typePopup.setItems(loanTags);
          typePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
              selectedTypeIndex = pos;
              mLoanTypeView.setText(loanTags.get(pos).getText());
              loadPage(1);
            }
          });
          typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
              ((View) mLoanTypeView.getParent()).setBackgroundColor(0);
              mLoanTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
            }
          });
        }
        typePopup.setSelectedIndex(selectedTypeIndex);
        typePopup.showBelow((View) view.getParent());
        break;
      case R.id.loan_apply:
        filterOpened = true;
        ((View) mLoanApplyView.getParent()).setBackgroundColor(0xFFF7F9FE);
        mLoanApplyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        if (sortPopup == null) {
          sortPopup = new FilterPopup(getActivity());
          sortPopup.setData(sortName, sortOptions, applyStatusName, applyStatusOptions);
          sortPopup.setListener(new FilterPopup.FilterConfirmListener() {
            @Override
            public void onConfirm(LoanApply sort, LoanApply apply) {
              // Only the raw sort and apply_status strings are kept; loadPage() sends them as they
              // are.
              sortValue = sort.sort;
              applyStatusValue = apply.apply_status;
              loadPage(1);
            }
          });
          sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
              ((View) mLoanApplyView.getParent()).setBackgroundColor(0);
              mLoanApplyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
            }
          });
        }
        sortPopup.updateVisibility();
        sortPopup.showBelow((View) view.getParent());
        break;
    }
  }

  private void loadPage(final int page) {
    // Example: with selectedMoneyIndex 2 and page 3, the request carries page=3 plus the min and
    // max of loanMoneys[2], together with the tag, and with sort and apply_status when those
    // options have loaded.
    final Map<String, String> params = ApiClient.newStringParams();
    params.put("page", String.valueOf(page));
    if (loanMoneys != null) {
      LoanMoney money = loanMoneys.get(selectedMoneyIndex);
      params.put("min", money.min);
      params.put("max", money.max);
    }
    if (loanTags != null) {
      params.put("tag", loanTags.get(selectedTypeIndex).tag);
    }
    if (applyStatusOptions != null) {
      // apply_status is sent only to a logged-in user, even after a value was confirmed in the
      // popup.
      if (CommonUtil.isLoggedIn()) {
        params.put("apply_status", applyStatusValue);
      }
    }

    if (sortOptions != null) {
      params.put("sort", sortValue);
    }

    ApiClient.request("loanSearch/search", new ApiObserver<JSONObject>() {
      @Override
      public void onSuccess(JSONObject object) {
        if (adapter == null) {
          adapter = new LoanListAdapter();
          mRecyclerView.setAdapter(adapter);
        }
        // count is the total number of matches and drives the header text; list is a JSON array
        // string parsed into LoanInfo objects.
        totalCount = object.optInt("count");
        String list = object.optString("list");
        Gson gson = new Gson();
        List<LoanInfo> items = gson.fromJson(list, new TypeToken<List<LoanInfo>>() {
        }.getType());
        currentPage = page;
        // A page with fewer than 10 items, or none at all (a missing list), is treated as the last
        // one. For example, 7 items sets noMoreData, which makes the footer visible.
        if (items != null && items.size() >= 10) {
          adapter.noMoreData = false;
        } else {
          adapter.noMoreData = true;
        }
        // Page 1 replaces what is shown, so a refresh or a new filter never mixes old results with
        // new ones.
        if (page == 1) {
          adapter.setItems(items);
        } else {
          adapter.appendItems(items);
        }
        // A zero total turns off load-more and replaces the list with recommendations; the header
        // keeps its empty notice, since totalCount stays 0.
        if (totalCount == 0) {
          mRefreshLayout.setEnableLoadMore(false);
          loadRecommend();
        } else {
          mRefreshLayout.setEnableLoadMore(true);
        }
      }

      @Override
      public void onFinish() {
        // Both indicators are stopped, because the same method serves the refresh and the
        // load-more triggers.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
      }
    }, params);
  }

  private void loadFilters() {
    // Parses four option sets from one response; sort and apply_list are nested objects, each with
    // a display name and a list that share the LoanApply type.
    ApiClient.request("LoanSearch/searchWhere", new SimpleApiObserver<JSONObject>() {
      @Override
      public void onSuccess(JSONObject object) {
        Gson gson = new Gson();
        String money = object.optString("money_list");
        loanMoneys = gson.fromJson(money, new TypeToken<List<LoanMoney>>() {
        }.getType());

        String tag = object.optString("tag_list");
        loanTags = gson.fromJson(tag, new TypeToken<List<LoanTag>>() {
        }.getType());

        Type listType = new TypeToken<List<LoanApply>>() {
        }.getType();

        JSONObject sort = object.optJSONObject("sort");
        sortName = sort.optString("name");
        String sortList = sort.optString("list");
        sortOptions = gson.fromJson(sortList, listType);

        JSONObject statusOptions = object.optJSONObject("apply_list");
        applyStatusName = statusOptions.optString("name");
        String statusList = statusOptions.optString("list");
        applyStatusOptions = gson.fromJson(statusList, listType);

        // Hands over to applyTagFilter(), which performs the first page load.
        applyTagFilter();
      }
    });
  }

  private void loadRecommend() {
    // Replaces the current items with recommended loans and sets noMoreData to false, which hides
    // the footer.
    ApiClient.request("loanSearch/recommend", new ApiObserver<List<LoanInfo>>() {
      @Override
      public void onSuccess(List<LoanInfo> infos) {
        adapter.noMoreData = false;
        adapter.setItems(infos);
      }
    });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The item is added without an id, so its id is 0. onOptionsItemSelected() matches on that 0.
    MenuItem menuItem = menu.add("精准推荐");
    // Keeps the single item visible in the action bar rather than in the overflow menu.
    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case 0:
        // Logged-in users open BaseInfoActivity for a result; others go to the login screen, which
        // returns nothing to this fragment.
        if (CommonUtil.isLoggedIn()) {
          Intent intent = new Intent(getActivity(), BaseInfoActivity.class);
          startActivityForResult(intent, REQUEST_INFO);
        } else {
          UiUtils.startActivity(getActivity(), LoginActivity.class);
        }
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void setArguments(Bundle bundle) {
    super.setArguments(bundle);
    // Reapplies the tag filter from a new non-null bundle, only when isAdded() holds.
    if (isAdded() && bundle != null) {
      tagFilter = bundle.getString(TAG_KEY);
      applyTagFilter();
    }
  }

  /**
   * With no tag filter it simply reloads page 1. Otherwise, if tags are not yet loaded, it fetches
   * them, and loadFilters() calls back here; once tags exist it scans for the matching tag.
   * Example: tags [a, b, c] with tagFilter b gives selectedTypeIndex 1. If nothing matches, the
   * earlier index is kept. It also sets filterOpened, so the count header expands.
   */
  private void applyTagFilter() {
    if (tagFilter != null) {
      if (loanTags == null) {
        loadFilters();
        return;
      }
      filterOpened = true;
      int index = 0;
      for (LoanTag tag : loanTags) {
        if (tag.tag.equals(tagFilter)) {
          selectedTypeIndex = index;
          break;
        }
        index++;
      }
      mLoanTypeView.setText(loanTags.get(selectedTypeIndex).getText());
    }
    loadPage(1);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // resultCode is not checked, so the completion percentage is refetched however
    // BaseInfoActivity closed.
    if (requestCode == REQUEST_INFO) {
      ApiClient.request("User/fullInfo", new SimpleApiObserver<JSONObject>() {
        @Override
        public void onSuccess(JSONObject object) {
          // Stores full_percent in preferences, then posts the value 1 on RxBus so other listeners
          // can react.
          PrefsUtil.putInt("file_userinfo", "full_percent", object.optInt("full_percent"));
          RxBus.getInstance().post(1);
        }
      });
    }
  }

  /**
   * Shows a header at position 0 and a footer at the last position, with loan rows between them
   * offset by one. Example: three loans give five rows, where positions 1 to 3 show items 0 to 2
   * and position 4 is the footer.
   */
  private class LoanListAdapter extends RecyclerView.Adapter<CommonViewHolder> implements View.OnClickListener {

    private LayoutInflater inflater;

    private List<LoanInfo> loanInfos;

    private boolean noMoreData;

    private RequestOptions requestOptions;

    LoanListAdapter() {
      inflater = getLayoutInflater();
      requestOptions = new RequestOptions()
          .transforms(new CenterCrop(), new RoundedCorners(CommonUtil.dp2px(getContext(), 5.0F)));
    }

    @Override
    public int getItemCount() {
      // The two extra rows are the header and the footer, so an empty or missing list still yields
      // two rows.
      return (loanInfos != null ? loanInfos.size() : 0) + 2;
    }

    @Override
    public int getItemViewType(int position) {
      // View types: 1 is the header, 2 the footer, 3 an image row for info.type 2, 4 a text row
      // for info.type 3, and 0 a LoanItemView for any other type.
      if (position == 0) { // 头部
        return 1;
      } else if (position == getItemCount() - 1) { // 底部
        return 2;
      }
      LoanInfo info = getItem(position - 1);
      if (info.type == 2) {
        return 3;
      } else if (info.type == 3) {
        return 4;
      }
      return 0;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view;
      switch (viewType) {
        case 1:
          view = inflater.inflate(R.layout.query_header_layout, parent, false);
          break;
        case 2:
          view = inflater.inflate(R.layout.recycler_view_footer, parent, false);
          break;
        case 3:
          view = inflater.inflate(R.layout.loan_info_img, parent, false);
          // Image and text rows send clicks to this adapter's onClick, which reads the tags set in
          // onBindViewHolder.
          view.setOnClickListener(this);
          break;
        case 4:
          view = inflater.inflate(R.layout.loan_info_text, parent, false);
          view.setOnClickListener(this);
          break;
        default:
          view = new LoanItemView(getContext());
          break;
      }
      return new CommonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
      int type = getItemViewType(position);
      if (type == 1) {
        TextView countView = holder.getTextView(R.id.count);
        View emptyview = holder.findView(R.id.empty);
        // A zero total hides the count and shows the empty notice inside the same header row.
        if (totalCount == 0) {
          countView.setVisibility(View.GONE);
          emptyview.setVisibility(View.VISIBLE);
          holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT; // the empty notice shows even where the count header was collapsed
        } else {
          emptyview.setVisibility(View.GONE);
          countView.setVisibility(View.VISIBLE);
          countView.setText(Html.fromHtml(getString(R.string.query_count, totalCount)));
          RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
          if (params != null) { //更新RecyclerView.ViewHolder布局
            // A height of 1 keeps the count header collapsed until a filter
            // has been opened.
            params.height = filterOpened ? ViewGroup.LayoutParams.WRAP_CONTENT : 1;
          }
        }
      } else if (type == 2) {
        // The footer is shown only after the last page is reached.
        holder.itemView.setVisibility(noMoreData ? View.VISIBLE : View.GONE);
      } else if (type == 4) {
        TextView textView = (TextView) holder.itemView;
        LoanInfo info = getItem(position - 1);
        // url and loan_id are stored as view tags so onClick can choose between a web page and the
        // detail screen.
        textView.setTag(R.id.loan, info.url);
        textView.setTag(R.id.loan_type, info.loan_id);
        textView.setText(Html.fromHtml(info.content));
      } else if (type == 3) {
        ImageView imageView = (ImageView) holder.itemView;
        LoanInfo info = getItem(position - 1);
        imageView.setTag(R.id.loan, info.url);
        imageView.setTag(R.id.loan_type, info.loan_id);
        Logger.error(info.img);
        Glide.with(QueryFragment.this)
            .load(info.img)
            .apply(requestOptions)
            .into(imageView);
      } else {
        LoanItemView view = (LoanItemView) holder.itemView;
        view.bindInfo(getItem(position - 1));
      }
    }

    /**
     * Takes a data index, so callers subtract 1 from the adapter position to skip the header.
     */
    public LoanInfo getItem(int position) {
      return loanInfos.get(position);
    }

    @Override
    public void onClick(View v) {
      // An empty url opens LoanDetailActivity with the loan id as EXTRA_INDEX; a non-empty one
      // opens it in WebActivity.
      String url = (String) v.getTag(R.id.loan);
      if (TextUtils.isEmpty(url)) {
        String id = (String) v.getTag(R.id.loan_type);
        Intent intent = new Intent(getActivity(), LoanDetailActivity.class);
        intent.putExtra(Intent.EXTRA_INDEX, id);
        startActivity(intent);
      } else {
        WebActivity.start(getContext(), null, url);
      }
    }

    /**
     * Copies the given items into a new list, and null yields an empty one; notifyDataSetChanged
     * also rebinds the header and footer, so they pick up the new totalCount and noMoreData.
     */
    public void setItems(Collection<LoanInfo> infos) {
      loanInfos = new ArrayList<>();
      if (infos != null) {
        loanInfos.addAll(infos);
      }
      notifyDataSetChanged();
    }

    /**
     * A null page is ignored; the list is created here when append happens before any setItems
     * call.
     */
    public void appendItems(Collection<LoanInfo> infos) {
      if (infos == null) {
        return;
      }
      if (loanInfos == null) {
        loanInfos = new ArrayList<>();
      }
      loanInfos.addAll(infos);
      notifyDataSetChanged();
    }
  }
}
