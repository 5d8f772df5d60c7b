/*
 * Shows the personal tab: phone-based name, profile-completion progress, loan status badges, a
 * configurable menu tile, and a message icon in the options menu. On view creation it reads cached
 * preferences: "file_common" values written by MainActivity's settings request and "file_userinfo"
 * user values. onResume polls badge and message state while the user is logged in, and onEvent
 * code 1 redraws the user block. One click handler requires login and redirects to LoginActivity
 * otherwise, while the other does not. hasNewMessage is the state shared between
 * loadMessageStatus, refreshUserInfo and the options menu, and an avatar pick runs a compress,
 * upload and register chain on RxJava.
 */
package com.by.loan.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.net.ApiResponse;
import com.by.loan.net.ImageLoader;
import com.by.loan.net.SimpleApiObserver;
import com.by.loan.ui.BaseFragment;
import com.by.loan.ui.center.AllInfoActivity;
import com.by.loan.ui.center.MyFavActivity;
import com.by.loan.ui.center.MyLoanActivity;
import com.by.loan.ui.center.PicturesActivity;
import com.by.loan.ui.center.SettingsActivity;
import com.by.loan.ui.login.LoginActivity;
import com.by.loan.ui.msg.MessageActivity;
import com.by.loan.ui.web.WebActivity;
import com.by.loan.ui.widget.dialog.ImagePickerDialog;
import com.by.loan.ui.widget.dialog.ShareDialog;
import com.by.loan.util.BitmapUtil;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.FileStorage;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.UiUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class MineFragment extends BaseFragment {

    @BindView(R.id.name)
    TextView mNammeView;
    @BindView(R.id.tips)
    TextView mTipsView;
    /**
     * These three badge views are shown or hidden per loan status by loadMessageStatus and hidden
     * together on logout.
     */
    @BindView(R.id.red_apply)
    View mRedApply;
    @BindView(R.id.red_repay)
    View mRedRepay;
    @BindView(R.id.red_finish)
    View mRedFinish;
    @BindView(R.id.mine_menu)
    FrameLayout mMenuView;
    @BindView(R.id.my_info_progress_value)
    TextView mProgressValue;
    @BindView(R.id.my_info_progress)
    ProgressBar mProgressBar;
    @BindView(R.id.my_info_progress_layout)
    View mProgressLayout;
    @BindView(R.id.logo)
    ImageView mlogoView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // This is needed for onCreateOptionsMenu below to add the message icon.
        setHasOptionsMenu(true);
        // onEvent below reruns refreshUserInfo when code 1 arrives.
        subscribeEvents();
        refreshUserInfo();

        mTipsView.setText(PrefsUtil.getString("file_common", "mine_tips"));

        // 动态控制菜单内容显示
        String imageUrl = PrefsUtil.getString("file_common", "mine_img");
        // An empty "mine_img", including the empty value MainActivity writes when no menu is
        // configured, hides the tile. Otherwise child 0 must be an ImageView and child 1 a
        // TextView.
        if (TextUtils.isEmpty(imageUrl)) {
            mMenuView.setVisibility(View.GONE);
        }
        else {
            // 填充更多图片菜单
            ImageLoader.load(this, imageUrl, (ImageView) mMenuView.getChildAt(0));
            ((TextView) mMenuView.getChildAt(1)).setText(PrefsUtil.getString("file_common", "mine_text"));
        }

        // The auth entry is shown only when the cached "show_auth" flag is true.
        if (!PrefsUtil.getBoolean("file_common", "show_auth")) {
            ButterKnife.findById(view, R.id.my_auth).setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.mine_fragment;
    }

    @OnClick({
        R.id.my_info, R.id.my_finsih, R.id.my_apply, R.id.my_repay, R.id.my_simple_info,
        R.id.my_fav, R.id.my_auth, R.id.my_images, R.id.settings, R.id.more_loan
    })
    void onLoginClick(View view) {
        // This gate applies to every id listed above, so a logged-out tap on any of them opens the
        // login screen instead.
        if (!CommonUtil.isLoggedIn()) {
            UiUtils.startActivity(getActivity(), LoginActivity.class);
            return;
        }

        switch (view.getId()) {
            case R.id.more_loan:
                // The second argument of MyLoanActivity.start depends on the entry: more_loan
                // passes 0, apply 1, repay 2, and finish 4.
                MyLoanActivity.start(getActivity(), 0);
                break;
            case R.id.my_info:
                // REQUEST_INFO is shared by my_info, my_images and my_auth, so returning from any
                // of them refreshes the completion percent in onActivityResult.
                startActivityForResult(new Intent(getActivity(), AllInfoActivity.class), REQUEST_INFO);
                break;
            case R.id.my_apply:
                MyLoanActivity.start(getActivity(), 1);
                break;
            case R.id.my_repay:
                MyLoanActivity.start(getActivity(), 2);
                break;
            case R.id.my_finsih:
                MyLoanActivity.start(getActivity(), 4);
                break;
            case R.id.my_simple_info:
                // The picker is created on first use and reused afterwards. Its listener sends the
                // picked path to uploadAvatar.
                if (imagePicker == null) {
                    imagePicker = new ImagePickerDialog();
                    imagePicker.setListener(new ImagePickerDialog.OnImagePickedListener() {
                        @Override
                        public void onPicked(String imagePath) {
                            uploadAvatar(imagePath);
                        }
                    });
                }
                imagePicker.show(getChildFragmentManager(), "image");
                break;
            case R.id.my_images:
                startActivityForResult(new Intent(getActivity(), PicturesActivity.class), REQUEST_INFO);
                break;
            case R.id.my_fav:
                UiUtils.startActivity(getActivity(), MyFavActivity.class);
                break;
            case R.id.my_auth:
                WebActivity.startForResult(getActivity(), "授权认证", "https://m.app-site.example/#/authorize", REQUEST_INFO);
                break;
            case R.id.settings:
                UiUtils.startActivity(getActivity(), SettingsActivity.class);
                break;
        }
    }

    private ImagePickerDialog imagePicker;

    @OnClick({R.id.share, R.id.help, R.id.about, R.id.mine_menu})
    void onNoLoginClick(View view) {
        switch (view.getId()) {
            case R.id.help:
                WebActivity.start(getActivity(), "帮助中心", "https://m.app-site.example/#/help");
                break;
            case R.id.about:
                WebActivity.start(getActivity(), "关于示例", "https://m.app-site.example/#/about");
                break;
            case R.id.mine_menu:
                WebActivity.start(getActivity(), null, PrefsUtil.getString("file_common", "mine_url"));
                break;
            case R.id.share:
                // The share payload is fetched again on every tap before the dialog opens.
                ApiClient.request("Share/share", new ApiObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        ShareDialog.show(MineFragment.this.getChildFragmentManager(), data);
                    }
                });
                break;
        }
    }

    @Override
    public void onEvent(int code, Object event) {
        switch (code) {
            case 1:
                refreshUserInfo();
                break;
        }
    }

    /**
     * When logged in, a cached percent of 65, for example, fills the bar to 65 and shows "65%".
     * When logged out, it resets the avatar and name, hides the progress and badges, and clears
     * hasNewMessage. refreshOptionsMenu then redraws the icon without the red dot.
     */
    private void refreshUserInfo() {
        if (CommonUtil.isLoggedIn()) {
            mProgressLayout.setVisibility(View.VISIBLE);
            mNammeView.setText(PrefsUtil.getString("file_userinfo", "tel_hide"));
            int percent = PrefsUtil.getInt("file_userinfo", "full_percent");
            mProgressBar.setProgress(percent);
            mProgressValue.setText(percent + "%");

            String logoUrl = PrefsUtil.getString("file_userinfo", "USER_LOGO");
            ImageLoader.loadWithSignature(this, logoUrl, mlogoView);
        }
        else {
            mlogoView.setImageResource(R.mipmap.img_default);
            mNammeView.setText(R.string.no_login_text);
            UiUtils.hide(mProgressLayout, mRedApply, mRedFinish, mRedRepay);
            hasNewMessage = false;
            refreshOptionsMenu();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Badge and message state is fetched again on each resume, but only for a logged-in user.
        if (CommonUtil.isLoggedIn()) {
            loadMessageStatus();
        }
    }

    private final static int REQUEST_INFO = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so any return from these screens triggers the request. The new
        // percent is cached and then drawn.
        if (requestCode == REQUEST_INFO) {
            ApiClient.request("User/fullInfo", new SimpleApiObserver<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    int percent = data.optInt("full_percent");
                    PrefsUtil.putInt("file_userinfo", "full_percent", percent);
                    mProgressBar.setProgress(percent);
                    mProgressValue.setText(percent + "%");
                }
            });
        }
    }

    private void loadMessageStatus() {
        // 我的贷款消息
        ApiClient.request("UserLoan/UserLoanMsgNum", new ApiObserver<JSONObject>("userLoanMsgNum") {
            @Override
            public void onSuccess(JSONObject data) {
                updateState(mRedApply, data, "apply");
                updateState(mRedRepay, data, "refund");
                updateState(mRedFinish, data, "complete");
            }

            private void updateState(View view, JSONObject data, String key) {
                // A value of 1 shows the badge, while any other value, including a missing key,
                // hides it.
                boolean show = data.optInt(key) == 1;
                view.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        // 加载Message更新状态
        ApiClient.request("Message/msgPoint", new ApiObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The menu is rebuilt so that onCreateOptionsMenu picks the red or plain icon from
                // this flag.
                hasNewMessage = data.optInt("is_red") == 1;
                MineFragment.this.refreshOptionsMenu();
            }
        });
    }

    private void uploadAvatar(final String imagePath) {
        // An empty or null path starts no work and no loading indicator.
        if (TextUtils.isEmpty(imagePath)) return;

        // This observer shows the loading indicator for the whole chain. On success it caches the
        // returned avatar URL under USER_LOGO and reloads the logo view.
        final ApiObserver listener = new ApiObserver<String>() {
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
                PrefsUtil.putString("file_userinfo", "USER_LOGO", data);
                ImageLoader.loadWithSignature(MineFragment.this, data, mlogoView);
            }
        };

        // The picked image is decoded with a 300x300 target, saved at quality 80 to a fixed file
        // in the images directory, and that path is emitted. Each upload therefore overwrites the
        // same file.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String path = new File(FileStorage.getImagesDir(), "dest.jpg").getAbsolutePath();
                BitmapUtil.saveBitmap(BitmapUtil.decodeFileToSize(imagePath, 300, 300), 80, path);
                emitter.onNext(path);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<String, ObservableSource<ApiResponse<Object>>>() {
            @Override
            public ObservableSource<ApiResponse<Object>> apply(String path) throws Exception {
                // The uploaded image's URL comes back in the response data and feeds the next
                // step.
                return ApiClient.uploadObservable("upload/upload_img", new File(path), "url", String.class);
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<ApiResponse<Object>, ObservableSource<ApiResponse<Object>>>() {
            @Override
            public ObservableSource<ApiResponse<Object>> apply(ApiResponse<Object> response) throws Exception {
                Map<String, String> params = ApiClient.newStringParams();
                // The uploaded URL is sent as "headimg" to register it as the avatar. That
                // request's String result is what the listener receives.
                params.put("headimg", response.data.toString());
                return ApiClient.requestObservable("User/headImgUpload", params, "headimg", String.class);
            }
        }).compose(ApiClient.ioToMainTransformer()).subscribe(listener);
    }

    private boolean hasNewMessage = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This adds one item with an empty title that shows only an icon, and it is always shown
        // as an action.
        MenuItem item = menu.add("").setIcon(hasNewMessage ? R.drawable.ic_mine_message_red : R.drawable.ic_mine_message);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This item is the only one added here, so every selection is treated as the message icon
        // and the method always returns true.
        if (CommonUtil.isLoggedIn()) {
            UiUtils.startActivity(getContext(), MessageActivity.class);
        }
        else {
            UiUtils.startActivity(getContext(), LoginActivity.class);
        }
        return true;
    }
}
