// Stand-in for the Umeng share SDK's ShareAction: shares to an installed platform by recording
// the item (lastShared()); a platform that is not installed answers onError.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAction {
    private static String lastShared;

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private UMWeb media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public void share() {
        if (listener != null) listener.onStart(platform);
        if (platform == null || !UMShareAPI.get(activity).isInstall(activity, platform)) {
            if (listener != null) listener.onError(platform, new IllegalStateException(platform + " is not installed"));
            return;
        }
        try {
            String item = new JSONObject(String.valueOf(media)).put("platform", platform.name()).toString();
            synchronized (ShareAction.class) {
                lastShared = item;
            }
        } catch (JSONException e) {
            if (listener != null) listener.onError(platform, e);
            return;
        }
        if (listener != null) listener.onResult(platform);
    }

    /** The last item shared, as JSON: platform, url, title, description, thumb; null before any. */
    public static synchronized String lastShared() {
        return lastShared;
    }
}
