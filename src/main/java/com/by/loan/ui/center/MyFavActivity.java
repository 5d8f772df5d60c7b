/*
 * Shows the user's favourite loan platforms and lets them remove one. initViews sets up the list
 * and starts loadFavorites, whose result becomes the favorites list that cancelFavorite also uses.
 * A successful cancel removes that same LoanInfo from the list and rebinds the adapter, so the row
 * disappears without fetching the list again. Each row is a fav_activity_item wrapped in a
 * SwipeDeleteLayout, and dispatchTouchEvent runs before any child sees a touch, so open rows close
 * first.
 */
package com.by.loan.ui.center;

import android.content.Intent;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.net.ImageLoader;
import com.by.loan.pojo.LoanInfo;
import com.by.loan.ui.BaseActivity;
import com.by.loan.ui.main.LoanDetailActivity;
import com.by.loan.ui.widget.CommonViewHolder;
import com.by.loan.ui.widget.ItemListAdapter;
import com.by.loan.ui.widget.SwipeDeleteLayout;
import com.by.loan.util.ToastUtils;

import java.util.List;

/**
 * Lists the platforms from "Collect/userCollectList". Swiping a row left reveals its cancel
 * button, which removes the platform through "Collect/cancleCollect"; tapping a row opens its
 * loan detail.
 */
public class MyFavActivity extends BaseActivity {

    private RecyclerView mRecyclerView;

    /**
     * Null until the first list arrives; cancel buttons exist only on rows bound from this list,
     * so cancelFavorite finds it set.
     */
    private List<LoanInfo> favorites;

    private FavAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.toolbar_recyclerview_layout;
    }

    @Override
    protected void initViews() {
        setTitle("我的收藏");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = ButterKnife.findById(this, R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no rows; only the success callback in loadFavorites gives it items.
        mRecyclerView.setAdapter(adapter = new FavAdapter());

        loadFavorites();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A new touch closes the rows left open by an earlier swipe; the event is in window
        // coordinates, as SwipeDeleteLayout compares them.
        SwipeDeleteLayout.closeOpenedItems(mRecyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }

    private void loadFavorites() {
        ApiClient.request("Collect/userCollectList", new ApiObserver<List<LoanInfo>>() {
            @Override
            public void onSuccess(List<LoanInfo> list) {
                favorites = list;
                adapter.setItems(favorites);
            }
        });
    }

    private void cancelFavorite(final LoanInfo info) {
        ApiClient.request("Collect/cancleCollect", new ApiObserver() {
            @Override
            public void onSuccess(Object o) {
                ToastUtils.show("取消成功");
                // The removal is local only; the list is not requested from the server again.
                favorites.remove(info);
                // The rows are rebound to other items, so none may stay swiped open.
                SwipeDeleteLayout.closeOpenedItems(mRecyclerView, null);
                adapter.setItems(favorites);
            }
        }, Pair.create("plat_id", info.id));
    }

    private class FavAdapter extends ItemListAdapter<LoanInfo> {

        /**
         * Taken once from the activity when the adapter is built, and reused for every row.
         */
        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Wrapping the inflated row lets SwipeDeleteLayout handle the left swipe; bindItemView
            // relies on holder.itemView being this wrapper when it casts it.
            SwipeDeleteLayout layout = new SwipeDeleteLayout(inflater.inflate(R.layout.fav_activity_item, parent, false));
            // A RecyclerView child needs RecyclerView.LayoutParams; full width makes the swipe
            // span the whole row, and wrap-content keeps the item layout's own height.
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return layout;
        }

        @Override
        public void bindItemView(CommonViewHolder holder, final LoanInfo item, int position) {
            holder.getTextView(R.id.title).setText(item.plat_name);
            holder.getTextView(R.id.loan_money).setText("额度：" + item.loan_quota);
            ImageLoader.loadWithSignature(MyFavActivity.this, item.plat_img, holder.getImageView(R.id.logo));
            ((SwipeDeleteLayout) holder.itemView).setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelFavorite(item);
                }
            });
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The detail screen reads the platform id from EXTRA_INDEX.
            Intent intent = new Intent(MyFavActivity.this, LoanDetailActivity.class);
            // This id is the same platform id that cancelFavorite sends as plat_id.
            intent.putExtra(Intent.EXTRA_INDEX, getItem(position).id);
            startActivity(intent);
        }
    }
}
