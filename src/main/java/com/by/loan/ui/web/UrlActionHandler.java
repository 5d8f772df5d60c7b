/*
 * Turns in-page links with the "lyaction:" scheme into app navigation. The part after the scheme
 * is parsed as "&"-separated key=value pairs, and the "type" value chooses the target screen.
 * handleAction returns true only when it started a screen, so the caller loads every other URL
 * itself.
 */
package com.by.loan.ui.web;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.webkit.WebView;

import com.by.loan.ui.center.MyLoanDetailActivity;
import com.by.loan.ui.main.LoanDetailActivity;
import com.by.loan.ui.main.MainActivity;
import com.by.loan.util.Logger;

import java.util.Collections;
import java.util.Map;

public class UrlActionHandler {
    /**
     * The colon belongs to the prefix, so "lyaction:type=3" leaves "type=3" to be parsed.
     */
    private static final String SCHEME = "lyaction:";

    /**
     * For example, "lyaction:type=1&id=42" parses to {type=1, id=42} and opens LoanDetailActivity
     * with EXTRA_INDEX "42". The url is logged before the check, so every URL passed in is logged.
     */
    public boolean handleAction(Context context, WebView webView, String url) {
        Logger.debug("url load :", url);
        if (null != url && url.startsWith(SCHEME)) {
            Intent intent = new Intent();
            Map<String, String> params = parseParams(url.substring(SCHEME.length()));
            String type = params.get("type");
            // A scheme URL without a type, or with an unknown type, returns false, and the caller
            // then loads it as an ordinary URL.
            if (type == null) {
                return false;
            }
            switch (type) {
                case "1"://贷款详情
                    intent.setClass(context, LoanDetailActivity.class);
                    intent.putExtra(Intent.EXTRA_INDEX, params.get("id"));
                    context.startActivity(intent);
                    break;
                case "2"://我的贷款详情
                    intent.setClass(context, MyLoanDetailActivity.class);
                    // Unlike type 1, the id travels under the plain "id" key, matching what
                    // MyLoanDetailActivity is given.
                    intent.putExtra("id", params.get("id"));
                    context.startActivity(intent);
                    break;
                case "3":
                    intent.setClass(context, MainActivity.class);
                    // Type 3 needs no id; it only opens MainActivity at position 1.
                    intent.putExtra("position", 1);
                    context.startActivity(intent);
                    break;
                default:
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Values are taken as they stand, with no URL decoding, and a repeated key keeps its last
     * value.
     */
    protected Map<String, String> parseParams(String query) {
        String[] keyValuePairs = query.split("&");
        // split never returns null, and an empty query still gives one empty entry; the empty-map
        // branch is reached only for input such as "&&", where split drops all the trailing empty
        // strings.
        if (null != keyValuePairs && keyValuePairs.length != 0) {
            Map<String, String> params = new ArrayMap<>();
            for (int i = 0; i < keyValuePairs.length; i++) {
                // For "a=b=c", only a→b is kept; "id=" splits to a single element and is dropped.
                String[] nameValue = keyValuePairs[i].split("=");
                if (nameValue.length >= 2) {
                    params.put(nameValue[0], nameValue[1]);
                }
            }
            return params;
        } else {
            return Collections.emptyMap();
        }
    }
}
