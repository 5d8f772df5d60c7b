/*
 * Hosts the app's main tab screen, where a radio-button bar picks which fragment fills the single
 * main_content container. Launch and later intents go through onNewIntent, which maps a "position"
 * extra to a tab button and calls handleClick, the same path a tab tap takes. handleClick sets the
 * title from the button's tag and chooses a fragment class, and showFragment reuses one instance
 * per class by hiding every other fragment. At startup loadRemoteConfig sends four requests: an
 * update notice, settings cached in "file_common" preferences that MineFragment reads, a home
 * message dialog, and the menu that reveals the credit tab. Exiting takes two back presses within
 * 2000 ms.
 */
package com.by.loan.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.OnClick;

import com.by.loan.LoanApp;
import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.net.SimpleApiObserver;
import com.by.loan.ui.BaseActivity;
import com.by.loan.ui.BaseFragment;
import com.by.loan.ui.center.AllInfoActivity;
import com.by.loan.ui.widget.dialog.InputDialog;
import com.by.loan.ui.widget.dialog.ListDialog;
import com.by.loan.ui.widget.dialog.ShareDialog;
import com.by.loan.util.Logger;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.ToastUtils;
import com.by.loan.util.UiUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    protected void initViews() {
        // The title stays empty until handleClick sets it from the chosen tab's tag.
        setPageTitle(null);
        //默认显示首页
        onNewIntent(getIntent());
        //加载远程配置
        loadRemoteConfig();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent); // clears the stopped state, so the commit below is allowed

        int id;
        // With no "position" extra the default 0 selects the loan tab, and 1 selects query. Any
        // value other than 0, 1 or 2 returns early and leaves the current tab unchanged, so no
        // position can open the credit tab.
        switch (intent.getIntExtra("position", 0)) {
            case 0:
                id = R.id.loan;
                break;
            case 1:
                id = R.id.query;
                break;
            case 2:
                id = R.id.mine;
                break;
            default:
                return;
        }
        // This may be null. It is passed on unchanged as the arguments of the shown fragment.
        Bundle bundle = intent.getBundleExtra("params");
        RadioButton view = (RadioButton) findViewById(id);
        // setChecked only updates the radio group's checked state and does not fire the click
        // listener, so handleClick is called directly to switch the fragment.
        view.setChecked(true);
        handleClick(view, bundle);
    }

    /**
     * Every tap passes null params, so a fragment opened by a tap gets no arguments, except the
     * credit tab, which builds its own Bundle.
     */
    @OnClick({R.id.mine, R.id.loan, R.id.query, R.id.credit})
    void onCLick(View view) {
        handleClick(view, null);
    }

    private void handleClick(View view, Bundle params) {
        // The title comes from the view's plain tag. For the credit tab this is the menu "title"
        // stored by the SysMenu/getMenu callback.
        setPageTitle((String) view.getTag());

        switch (view.getId()) {
            case R.id.loan:
                showFragment(HomeFragment.class, params);
                break;
            case R.id.mine:
                showFragment(MineFragment.class, params);
                break;
            case R.id.query:
                showFragment(QueryFragment.class, params);
                break;
            case R.id.credit:
                // The url is stored under the key R.id.credit by the menu callback. When params
                // came from an intent, that same Bundle gets the "url" entry added to it.
                String url = (String) view.getTag(R.id.credit);
                if (params == null) {
                    params = new Bundle();
                }
                params.putString("url", url);
                showFragment(WebFragment.class, params);
                break;
        }
    }

    /**
     * The simple class name is the fragment tag, so each class has at most one instance.
     * HomeFragment, for example, is found again under "HomeFragment", shown, and given the new
     * args, while every other attached fragment is hidden in the same transaction.
     */
    private void showFragment(Class<? extends BaseFragment> cls, Bundle args) {
        String tag = cls.getSimpleName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //被恢复的Fragment，新生成的Fragment都是null
        BaseFragment target = (BaseFragment) fragmentManager.findFragmentByTag(tag);
        //从FragmentManager中获取所有与Activity关联的Fragment
        List<Fragment> fragments = fragmentManager.getFragments();
        // Null entries in the manager's list are skipped.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    if (fragment == target) {
                        fragment.setArguments(args);
                        transaction.show(fragment);
                    } else {
                        //隐藏不显示的Fragment
                        transaction.hide(fragment);
                    }
                }
            }
        }
        //如果是新生成的Fragment则加入
        if (target == null) {
            // newInstance needs a public no-argument constructor. If it fails, the error is only
            // logged and the transaction still commits, so the other fragments are hidden and no
            // fragment is shown.
            try {
                target = cls.newInstance();
                target.setArguments(args);
                transaction.add(R.id.main_content, target, tag);
            } catch (InstantiationException e) {
                Logger.error("V", "", e);
            } catch (IllegalAccessException e) {
                Logger.error("V", "", e);
            }
        }
        // commit() is applied asynchronously on the main thread, not before this method returns.
        transaction.commit();
    }

    /**
     * Time in milliseconds of the last back press that showed the hint. Because it starts at 0,
     * the first press always shows the toast.
     */
    private long lastBackPressTime;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Example: a press at t shows the toast. A second press at t+1500 exits, but a second
        // press at t+2500 shows the toast again and restarts the window from t+2500.
        if (currentTime - lastBackPressTime > 2000) {
            ToastUtils.show("再按一次返回键退出应用");
            lastBackPressTime = currentTime;
        } else {
            exitApp();
        }
    }

    private void exitApp() {
        // LoanApp's devOptionsEnabled flag is cleared before the activity finishes.
        LoanApp.getInstance().devOptionsEnabled = false;
        // No fragment here is added to a back stack, so the default back handling finishes the
        // activity.
        super.onBackPressed();
    }

    private void loadRemoteConfig() {
        // 发布新版App提醒
        ApiClient.request("Third/appUpdate", new SimpleApiObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                ListDialog.show(data);
            }
        });
        // 加载其它配置
        ApiClient.request("Third/systemSet", new SimpleApiObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // A missing "auth_show" reads as 0 and is stored as false, which makes
                // MineFragment hide its auth entry.
                PrefsUtil.putBoolean("file_common", "show_auth", data.optInt("auth_show") == 1);
                PrefsUtil.putString("file_common", "mine_tips", data.optString("center_desc"));
                Object object = data.opt("my_menu");
                // If "my_menu" is missing or not an object, all three keys are written as empty
                // strings. MineFragment then hides its menu tile because "mine_img" is empty.
                if (object instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) object;
                    PrefsUtil.putStrings("file_common", Pair.create("mine_img", jsonObject.optString("img")),
                        Pair.create("mine_text", jsonObject.optString("word")),
                        Pair.create("mine_url", jsonObject.optString("url")));
                }
                else {
                    PrefsUtil.putStrings("file_common", Pair.create("mine_img", ""), Pair.create("mine_text", ""), Pair.create("mine_url", ""));
                }
                // Without a custom object the service phone is cleared, like the menu above.
                JSONObject custom = data.optJSONObject("custom");
                PrefsUtil.putString("file_common", "custom_phone", custom == null ? "" : custom.optString("tel"));
            }
        });
        // 加载首页的消息推送
        ApiClient.request("User/showImgCode", new ApiObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data == null) return;

                Object obj = data.opt("index_message");
                if (obj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) obj;
                    final String type = jsonObject.optString("type_key");
                    if (TextUtils.isEmpty(type)) return;

                    // Captured as final so the sure-button listener can pass it to the detail
                    // screen.
                    final String id = jsonObject.optString("other_id");

                    InputDialog inputDialog = new InputDialog(getActivity());
                    inputDialog.setText(jsonObject.optString("remark"));
                    inputDialog.setCancelButton(jsonObject.optString("left_desc"), null);
                    inputDialog.setSureButton(jsonObject.optString("right_desc"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For type "index_message" the detail screen opens with other_id under
                            // EXTRA_INDEX, and for "index_userinfo" the profile info screen opens.
                            // Any other non-empty type still shows the dialog, but its sure button
                            // starts nothing.
                            if ("index_message".equals(type)) {
                                Intent intent = new Intent(getActivity(), LoanDetailActivity.class);
                                intent.putExtra(Intent.EXTRA_INDEX, id);
                                startActivity(intent);
                            }
                            else if ("index_userinfo".equals(type)) {
                                //用户资料完成消息提醒
                                UiUtils.startActivity(getActivity(), AllInfoActivity.class);
                            }
                        }
                    });
                    inputDialog.show();
                }
            }
        });
        // 加载菜单信息
        ApiClient.request("SysMenu/getMenu", new ApiObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Only status 1 changes the view. Otherwise the credit tab stays as the layout
                // defines it.
                if (data.optInt("status") == 1) {
                    JSONArray array = data.optJSONArray("menu");
                    //只有第三个菜单启用
                    if (array.length() == 4) {
                        JSONObject object = array.optJSONObject(2);
                        TextView textView = (TextView) findViewById(R.id.credit);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(object.optString("name"));
                        textView.setTag(object.optString("title"));
                        textView.setTag(R.id.credit, object.optString("url"));
                    }
                }
            }
        });
    }

    private void setPageTitle(String title) {
        setTitle(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is also forwarded to ShareDialog after the base class has handled
        // it.
        ShareDialog.forwardActivityResult(this, requestCode, resultCode, data);
    }
}
