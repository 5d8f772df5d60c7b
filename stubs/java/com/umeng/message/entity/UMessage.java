// Stand-in for the Umeng push SDK's UMessage: a push message read from its JSON,
// {"body": {"title", "text", "ticker", "play_sound", "play_vibrate", "play_lights"}, "extra": {...}}.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public String ticker;
    public boolean play_sound;
    public boolean play_vibrate;
    public boolean play_lights;
    public Map<String, String> extra;

    public UMessage(JSONObject json) throws JSONException {
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title");
        text = body.optString("text");
        ticker = body.optString("ticker");
        play_sound = body.optBoolean("play_sound");
        play_vibrate = body.optBoolean("play_vibrate");
        play_lights = body.optBoolean("play_lights");
        JSONObject ext = json.optJSONObject("extra");
        if (ext != null) {
            extra = new HashMap<>();
            for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, ext.getString(key));
            }
        }
    }
}
