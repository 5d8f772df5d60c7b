// Stand-in for the Umeng share SDK's UMWeb: a web link to share; toString() gives it as JSON
// (url, title, description, thumb).
package com.umeng.socialize.media;

import org.json.JSONException;
import org.json.JSONObject;

public class UMWeb {
    private final String url;
    private String title, description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("url", url).put("title", title).put("description", description)
                    .put("thumb", thumb == null ? null : thumb.toString()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
