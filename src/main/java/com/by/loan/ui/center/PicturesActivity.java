/*
 * Shows a list of image questions fetched from the server, each row holding its own two-column
 * grid of thumbnails. Tapping a thumbnail asks for storage read permission, opens the gallery
 * picker, uploads the chosen file and then submits the upload result as the answer to that
 * question. The click handler stores the tapped ImageView and the question id in logoView and
 * subjectId. The permission callback, the picker result and uploadImage all run later and read
 * that shared state. So the calls happen in the order onItemClick, onRequestPermissionsResult,
 * onActivityResult, uploadImage.
 */
package com.by.loan.ui.center;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.net.ApiResponse;
import com.by.loan.net.ImageLoader;
import com.by.loan.pojo.UserQuestion;
import com.by.loan.ui.BaseActivity;
import com.by.loan.ui.widget.CommonViewHolder;
import com.by.loan.ui.widget.DividerDecoration;
import com.by.loan.ui.widget.ItemListAdapter;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.FileStorage;
import com.by.loan.util.Logger;
import com.by.loan.util.ToastUtils;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 图片资料
 */
public class PicturesActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * The two request codes let the permission and activity-result callbacks tell this screen's
     * requests apart from any others.
     */
    private static final int REQUEST_READ_STORAGE = 2;
    private static final int REQUEST_PICK_IMAGE = 1;

    /**
     * Set by the last thumbnail click and filled with the picked image once the upload succeeds.
     */
    ImageView logoView;

    /**
     * Id of the question whose thumbnail was tapped last, sent as subject_id when the answer is
     * submitted.
     */
    private String subjectId;

    private SectionAdapter adapter;
    @Override
    protected int getLayoutId() {
        return R.layout.toolbar_recyclerview_layout;
    }
    @Override
    protected void initViews() {
        setTitle("图片资料");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is assigned before loadQuestions runs, so the success callback can hand the
        // list to it.
        mRecyclerView.setAdapter(adapter = new SectionAdapter());

        loadQuestions();
    }


    /**
     * 加载问题
     */
    private void loadQuestions() {
        // Requests the questions with type "3" and replaces the whole outer list with the returned
        // items.
        ApiClient.request("User/userInfoSubject", new ApiObserver<List<UserQuestion>>() {
            @Override
            public void onSuccess(List<UserQuestion> data) {
                adapter.setItems(data);
            }
        },
                Pair.create("type", "3"));
    }

    /**
     * 上传图片
     */
    private void uploadImage( final String path) {
        // TextUtils.isEmpty is true for both null and "", so a picker result whose path could not
        // be resolved uploads nothing.
        if (!TextUtils.isEmpty(path)) {
            ApiObserver<String> observer = new ApiObserver<String>() {

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onFinish() {
                    hideLoading();
                }

                @Override
                public void onSuccess(String data) {
                    // Shows the local file that was just uploaded, not a URL from the server, in
                    // the ImageView remembered from the click.
                    ImageLoader.load(getActivity(), path, logoView);
                }
            };
            // The upload response is cast to ApiResponse and passed to flatMap. The string form of
            // its data becomes the "result" of a second request, so the submit only starts after
            // the upload emits. ioToMainTransformer delivers the final result to the observer,
            // whose onStart and onFinish show and hide the loading indicator around the whole
            // chain.
            ApiClient.uploadObservable("upload/upload_img", new File(path), "url", String.class)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(new Function() {
                        @Override
                        public Object apply(Object o) throws Exception {    //提交用户信息
                            return submitUserInfo((ApiResponse<Object>) o);
                        }

                        public ObservableSource<?> submitUserInfo(ApiResponse<Object> response) throws Exception {
                            Map<String, String> params = ApiClient.newStringParams();
                            params.put("subject_id", subjectId);
                            params.put("result", response.data.toString());
                            return ApiClient.requestObservable("User/submitUserInfo", params, null, String.class);
                        }
                    })
                    .compose(ApiClient.ioToMainTransformer())
                    .subscribe(observer);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request started by a thumbnail click is handled here; other request
        // codes only reach the superclass.
        if (requestCode == REQUEST_READ_STORAGE) {
            // Android can deliver empty arrays when a permission request is interrupted; the
            // length checks send that case to the toast instead of indexing into an empty array.
            if (permissions.length > 0 && grantResults.length > 0
                    && CommonUtil.isPermissionGranted(getActivity(), permissions[0], grantResults[0])) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            } else {
                ToastUtils.show(R.string.permission_read_storage);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or any other request code is ignored, so nothing is uploaded.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // Turns the content Uri returned by the gallery into a file path, because the upload
            // is built from a File.
            String path = FileStorage.getPathFromUri(this, data);
            Logger.debug("image path : ", path);
            uploadImage(path);
        }
    }

    /**
     * Builds each thumbnail cell in code as a centred vertical LinearLayout: a 148 by 96.5 dp
     * center-cropped image above a 15sp title.
     */
    private class ThumbnailAdapter extends ItemListAdapter<UserQuestion> {

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            BaseActivity activity = getActivity();
            LinearLayout layout = new LinearLayout(activity);
            layout.setPadding(0, CommonUtil.dp2px(activity, 15), 0, CommonUtil.dp2px(activity, 11));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            ImageView logoImage = new ImageView(activity);
            // The id lets bindItemView find this image through the holder with
            // getImageView(R.id.logo).
            logoImage.setId(R.id.logo);
            logoImage.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil.dp2px(activity, 148), CommonUtil.dp2px(activity, 96.5f)));
            logoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(logoImage);

            TextView titleView = new TextView(getActivity());
            titleView.setPadding(0, CommonUtil.dp2px(activity, 11), 0, 0);
            // The id lets bindItemView find this text through the holder with
            // getTextView(R.id.title).
            titleView.setId(R.id.title);
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            titleView.setTextSize(15);
            titleView.setTextColor(0xFF676A88);
            layout.addView(titleView);
            return layout;
        }

        @Override
        public void bindItemView(CommonViewHolder holder, UserQuestion item, int position) {
            holder.getTextView(R.id.title).setText(item.title);
            // A non-empty sub_result, the user's earlier answer, is shown in place of the
            // question's own img.
            if (TextUtils.isEmpty(item.sub_result)) {
                ImageLoader.load(getActivity(), item.img, holder.getImageView(R.id.logo));
            } else {
                ImageLoader.load(getActivity(), item.sub_result, holder.getImageView(R.id.logo));
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The view and the question id are kept in fields because the permission and picker
            // callbacks that follow do not receive them.
            logoView = (ImageView) view.findViewById(R.id.logo);
            subjectId = getItem(position).id;
            CommonUtil.requestPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_READ_STORAGE);
        }
    }

    /**
     * Outer adapter: each row shows a section title and a nested RecyclerView that holds that
     * question's two_get items as thumbnails.
     */
    private class SectionAdapter extends ItemListAdapter<UserQuestion> {
        LayoutInflater inflater = getLayoutInflater();
        DividerDecoration divider;

        SectionAdapter() {
            // 0.6 dp converted to pixels is passed as both padding arguments of the shared
            // divider.
            int padding = CommonUtil.dp2px(PicturesActivity.this.getActivity(), 0.6f);
            divider = new DividerDecoration(getResources().getDrawable(R.color.default_line), padding, padding);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.pictures_activity_item, parent, false);
        }

        @Override
        public void bindItemView(CommonViewHolder holder, UserQuestion item, int position) {
            holder.getTextView(R.id.title).setText(item.title);
            RecyclerView recyclerView = holder.findView(R.id.recycler_view);
            // Row views are recycled, so the grid layout, the divider and the nested adapter are
            // set up only the first time a given view is bound. Later binds reuse the existing
            // adapter, which keeps the same divider from being added twice.
            ThumbnailAdapter adapter = (ThumbnailAdapter) recyclerView.getAdapter();
            if (adapter == null) {
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                recyclerView.addItemDecoration(divider);
                adapter = new ThumbnailAdapter();
                recyclerView.setAdapter(adapter);
            }
            // Only the items are swapped on each bind, so a recycled row shows the current
            // question's thumbnails.
            adapter.setItems(item.two_get);
        }

    }
}
