/*
 * Shows a full-screen share panel. The static show() packs title, content, url and image from a
 * JSON object into fragment arguments, and onCreate reads them back into fields. Tapping a target
 * icon calls shareTo. On API 23 and up, shareTo first requests the two storage permissions and
 * stores the target in media, and the permission callback then calls shareLink. shareLink checks
 * that the target app is installed, builds a web link with a thumbnail and hands it to the share
 * SDK, whose listener dismisses the dialog only on success.
 */
package com.by.loan.ui.widget.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.by.loan.R;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.Logger;
import com.by.loan.util.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONObject;

public class ShareDialog extends DialogFragment implements View.OnClickListener {
    private String url;
    private String title;
    private String content;
    private String imgUrl;
    /**
     * Target chosen in shareTo, held across the permission request so onRequestPermissionsResult
     * knows where to share; it is only assigned on API 23 and up.
     */
    private SHARE_MEDIA media;
    private static final boolean DEBUG = false;

    /**
     * Start, cancel and error are only logged. Only a successful result also calls dismiss().
     */
    private UMShareListener listener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.debug("share start");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Logger.debug("share success");
            dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Logger.error(throwable);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Logger.debug("share cancel");
        }
    };

    /**
     * Hands an activity result to the share SDK instance for that activity; a host activity can
     * call it from its own onActivityResult so the SDK sees results coming back from the target
     * apps.
     */
    public static void forwardActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a device-default full-screen theme lets the inflated layout and the
        // translucent backdrop cover the whole screen.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);
        // Expects the arguments that show() sets; keys missing from the original JSON arrive here
        // as empty strings, not null.
        Bundle bundle = getArguments();
        url = bundle.getString("url");
        content = bundle.getString("content");
        imgUrl = bundle.getString("img");
        title = bundle.getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // semi-transparent black backdrop
        window.setBackgroundDrawable(new ColorDrawable(0x7f000000));
        // setStatusBarColor only exists from API 21, hence the check; a transparent status bar
        // lets the backdrop show through beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(Color.TRANSPARENT);
        return inflater.inflate(R.layout.share_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The root view listens too, so a tap outside the five icons reaches the default branch of
        // onClick and dismisses the dialog.
        view.setOnClickListener(this);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        view.findViewById(R.id.share_wx).setOnClickListener(this);
        view.findViewById(R.id.share_weibo).setOnClickListener(this);
        view.findViewById(R.id.share_circle).setOnClickListener(this);
        view.findViewById(R.id.share_qzone).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_qq:
                shareTo(SHARE_MEDIA.QQ);
                break;
            case R.id.share_wx:
                shareTo(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_weibo:
                shareTo(SHARE_MEDIA.SINA);
                break;
            case R.id.share_circle:
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_qzone:
                shareTo(SHARE_MEDIA.QZONE);
                break;
            default:
                dismiss();
        }
    }

    private void shareTo(SHARE_MEDIA share_media) {
        // Runtime permissions apply from API 23; on older versions they are granted at install, so
        // the share goes straight to shareLink without any request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // remember the target and share once the storage permissions are answered
            media = share_media;
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        } else {
            shareLink(share_media);
        }
    }

    private void shareLink(SHARE_MEDIA share_media) {
        FragmentActivity activity = getActivity();
        String hint = null;
        // QQ and QZONE both rely on the QQ app, so both check installation of SHARE_MEDIA.QQ,
        // while the two WEIXIN targets check their own media; SINA is never checked and always
        // shares directly.
        if (share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE) {
            if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                hint = "QQ";
            }
        } else if (SHARE_MEDIA.WEIXIN == share_media || SHARE_MEDIA.WEIXIN_CIRCLE == share_media) {
            if (!UMShareAPI.get(activity).isInstall(activity, share_media)) {
                hint = "微信";
            }
        }
        // hint stays null when the app is installed or was not checked; otherwise a long toast
        // names the missing app and nothing is shared.
        if (hint == null) {
            UMWeb link = new UMWeb(url);
            link.setTitle(title);
            // The thumbnail is built from the image URL string passed in through the arguments.
            link.setThumb(new UMImage(activity, imgUrl));
            link.setDescription(content);
            // Results arrive through listener, so the dialog stays open on cancel or error and
            // closes only from onResult.
            new ShareAction(activity).setPlatform(share_media).setCallback(listener)
                    .withMedia(link).share();
        } else {
            ToastUtils.showLong(hint + "没有安装");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the request code sent in shareTo; a refusal only shows a warning toast, and
            // shareLink still runs with the stored media.
            case 123:
                if (!CommonUtil.isAllGranted(getActivity(), permissions, grantResults)) {
                    ToastUtils.show("权限被禁止，可能会影响分享功能的使用");
                }
                shareLink(media);
        }
    }

    /**
     * optString returns an empty string for an absent key, so all four arguments are non-null
     * strings; the fragment is added under the tag "share".
     */
    public static void show(FragmentManager manager, JSONObject param) {
        Bundle bundle = new Bundle();
        bundle.putString("title", param.optString("title"));
        bundle.putString("content", param.optString("content"));
        bundle.putString("url", param.optString("url"));
        bundle.putString("img", param.optString("img"));
        ShareDialog dialog = new ShareDialog();
        dialog.setArguments(bundle);
        dialog.show(manager, "share");
    }
}
