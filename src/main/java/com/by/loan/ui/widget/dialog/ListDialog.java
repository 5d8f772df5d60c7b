/*
 * Backs a plain string list dialog and the app's update prompt. check decides from the update data
 * whether a newer version exists and stores that flag. When it prompts, it first saves the data in
 * the static update field and then starts DialogActivity. A ListDialog built while that field is
 * set reads it to add the version header and to decide whether the dialog can be cancelled.
 * onItemClick reads it again to act on the chosen option.
 */
package com.by.loan.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.by.loan.BuildConfig;
import com.by.loan.ui.DialogActivity;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.ToastUtils;

import org.json.JSONObject;

/**
 * A dialog listing strings; a tap on a row closes it. It also carries the app update prompt:
 * show/handleUpdate take the Third/appUpdate data {version, is_force, desc, url}, store whether
 * version is newer than this build under file_common/new_version, and list the update options in
 * DialogActivity.
 */
public class ListDialog extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * onItemClick matches options by their text, so these must be the exact strings passed to
     * DialogActivity.
     */
    private static final String ITEM_UPDATE = "立即更新";
    private static final String ITEM_IGNORE = "忽略此版本";
    private static final String ITEM_LATER = "以后再说";

    /**
     * The update the listed options act on, set before DialogActivity is started.
     */
    private static JSONObject update;

    public ListDialog(Activity activity, String[] items) {
        super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        ListView listView = new ListView(getContext());
        // Without a pending update the dialog is a plain list, with no header and the default
        // cancelable setting.
        if (update != null) {
            TextView header = new TextView(getContext());
            int padding = CommonUtil.dp2px(activity, 15f);
            header.setPadding(padding, padding, padding, padding);
            header.setText("发现新版本" + update.optString("version") + "\n\n" + update.optString("desc"));
            // Passing false makes the header unselectable. It also shifts list positions by one,
            // which is why onItemClick asks the adapter view for the item instead of indexing
            // items directly.
            listView.addHeaderView(header, null, false);
            // With a forced update, back and outside taps cannot dismiss the dialog, leaving the
            // single update option as the way out.
            setCancelable(update.optInt("is_force") != 1);
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                items == null ? new String[0] : items));
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (update != null) {
            if (ITEM_UPDATE.equals(item)) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.optString("url"))));
            } else if (ITEM_IGNORE.equals(item)) {
                // Read back by check, so later startup checks skip this exact version string
                // unless it is forced.
                PrefsUtil.putString("file_common", "ingore_version", update.optString("version"));
            }
        }
        // Every tap closes the dialog, the later option included; only the first two options do
        // anything more.
        dismiss();
    }

    /**
     * Startup check: a version the user chose to ignore is not shown again unless it is forced.
     */
    public static void show(JSONObject data) {
        check(data, false);
    }

    /**
     * Manual check: shows any newer version, or says that this one is the latest.
     */
    public static void handleUpdate(JSONObject data) {
        check(data, true);
    }

    private static void check(JSONObject data, boolean manual) {
        String version = data == null ? "" : data.optString("version");
        boolean newVersion = isNewer(version, BuildConfig.VERSION_NAME);
        PrefsUtil.putBoolean("file_common", "new_version", newVersion);
        if (!newVersion) {
            if (manual) {
                ToastUtils.show("已是最新版本");
            }
            return;
        }
        boolean force = data.optInt("is_force") == 1;
        // The ignore applies only to automatic checks of updates that are not forced. For example,
        // after ignoring 2.1 a startup check receiving 2.1 returns here, but 2.2 or a manual check
        // still prompts.
        if (!manual && !force && version.equals(PrefsUtil.getString("file_common", "ingore_version"))) {
            return;
        }
        // Must be set before startDialog, so the dialog built for it shows the header and acts on
        // the options.
        update = data;
        if (force) {
            DialogActivity.startDialog(DialogActivity.TYPE_SELECT_LIST, ITEM_UPDATE);
        } else {
            DialogActivity.startDialog(DialogActivity.TYPE_SELECT_LIST, ITEM_UPDATE, ITEM_IGNORE, ITEM_LATER);
        }
    }

    /**
     * Compares dotted numbers part by part: "2.10" is newer than "2.9.1"; missing parts count as 0.
     */
    private static boolean isNewer(String version, String current) {
        String[] a = version.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0, y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        // Equal versions fall through to false, and so do 2.0 and 2, because the missing part
        // counts as 0.
        return false;
    }

    private static int toInt(String part) {
        // Non-digits are stripped, so a part like 3b reads as 3 and a part with no digits, such as
        // beta, reads as 0.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
