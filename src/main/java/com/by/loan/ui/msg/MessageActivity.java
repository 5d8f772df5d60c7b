/*
 * Lists the user's messages. initViews sets the title, the up button and a vertical list, then
 * loadMessages requests "Message/center" and hands the returned list to the adapter. Each row
 * shows a title, an image and an unread dot, and tapping a row opens its url in WebActivity under
 * its title.
 */
package com.by.loan.ui.msg;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.net.ImageLoader;
import com.by.loan.pojo.MessageInfo;
import com.by.loan.ui.BaseActivity;
import com.by.loan.ui.web.WebActivity;
import com.by.loan.ui.widget.CommonViewHolder;
import com.by.loan.ui.widget.ItemListAdapter;
import com.by.loan.util.CommonUtil;

import java.util.List;

public class MessageActivity extends BaseActivity {

  @Override
  protected int getLayoutId() {
    return R.layout.toolbar_recyclerview_layout;
  }

  @BindView(R.id.recycler_view)
  RecyclerView mRecyclerView;

  private MessageAdapter adapter;

  @Override
  protected void initViews() {
    setTitle("消息中心");
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new MessageAdapter();
    mRecyclerView.setAdapter(adapter);
    // The cast assumes the RecyclerView sits in a LinearLayout and throws ClassCastException
    // otherwise; the top margin is the value CommonUtil.dp2px gives for 16.
    final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
    layoutParams.topMargin = CommonUtil.dp2px(this, 16.0F);

    loadMessages();
  }

  private void loadMessages() {
    ApiClient.request("Message/center", new ApiObserver<List<MessageInfo>>() {
      @Override
      public void onSuccess(List<MessageInfo> messageInfos) {
        // The adapter gets items only on success; until then the list stays empty.
        adapter.setItems(messageInfos);
      }
    });
  }

  private class MessageAdapter extends ItemListAdapter<MessageInfo> {

    private LayoutInflater inflater;

    private MessageAdapter() {
      inflater = getLayoutInflater();
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
      return inflater.inflate(R.layout.message_activity_item, parent, false);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, MessageInfo item, int position) {
      holder.getTextView(R.id.title).setText(item.title);
      ImageLoader.load(MessageActivity.this.getActivity(), item.img, holder.getImageView(R.id.logo));
      // The red dot shows only when isRead() is false and is hidden otherwise. Recycled rows need
      // both branches so a dot from an earlier item does not linger.
      holder.findView(R.id.red_point).setVisibility(item.isRead() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // position indexes the list last passed to setItems.
      MessageInfo messageInfo = getItem(position);
      WebActivity.start(MessageActivity.this.getActivity(), messageInfo.title, messageInfo.url);
    }
  }
}
