/*
 * Shows the two login tabs, SMS code and password, in a ViewPager joined to a TabLayout, and keeps
 * the activity title matched to the selected page. It also holds static steps shared by the login
 * screens. onLoginSuccess saves the returned user data in "file_userinfo", binds a push alias when
 * a device token is stored, and posts 1 on RxBus. syncPhoneField saves a tab's phone text into
 * savedPhone when the tab is hidden and restores it when a tab is shown. A true "backMain" extra
 * makes back open MainActivity.
 */
package com.by.loan.ui.login;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.by.loan.LoanApp;
import com.by.loan.R;
import com.by.loan.net.ApiClient;
import com.by.loan.net.RxBus;
import com.by.loan.ui.BaseActivity;
import com.by.loan.ui.BaseFragment;
import com.by.loan.ui.main.MainActivity;
import com.by.loan.util.Logger;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.TextHelper;
import com.by.loan.util.ToastUtils;
import com.by.loan.util.UiUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    LoginPagerAdapter pagerAdapter;

    /**
     * Read from the "backMain" intent extra; false when the extra is absent.
     */
    boolean backToMain;
    /**
     * Holds the phone text of the tab that was last hidden; syncPhoneField is the only method that
     * writes or reads it.
     */
    String savedPhone;


    @Override
    protected int getLayoutId() {
        return R.layout.tab_viewpager_activity;
    }

    @Override
    protected void initViews() {
        backToMain = getIntent().getBooleanExtra("backMain", false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = ButterKnife.findById(this, R.id.view_pager);
        viewPager.setAdapter(pagerAdapter = new LoginPagerAdapter());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTitle(pagerAdapter.getPageTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = ButterKnife.findById(this, R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // ViewPager does not call onPageSelected for the page it starts on, so the first title is
        // set here.
        setTitle(pagerAdapter.getPageTitle(0));
    }

    @Override
    public void onBackPressed() {
        if(backToMain){
            // With backToMain set, back starts MainActivity and skips super, so the back press
            // does not finish this activity.
            UiUtils.startActivity(this, MainActivity.class);
        }
        else{
            super.onBackPressed();
        }
    }

    /**
     * getCount is 2, so only positions 0 and 1 are asked for; any other position would give a null
     * fragment and a null title.
     */
    private class LoginPagerAdapter extends FragmentPagerAdapter {
        public LoginPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new CodeLoginFragment();
                    break;
                case 1:
                    fragment = new PasswordLoginFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "验证码登录";
                    break;
                case 1:
                    title = "密码登录";
                    break;
                default:
                    break;
            }
            return title;
        }
    }

    /**
     * Static so every login screen can call it after a successful regAndLogin. The session cookie
     * is synced first. Values are read with opt methods, so a missing key is stored as an empty
     * string or 0.
     */
    public static void onLoginSuccess(JSONObject data, boolean toastTips)
    {
        ApiClient.syncSessionCookie();

        String umeng_id = data.optString("umeng_id");
        PrefsUtil.putBoolean("file_userinfo", "is_login", true);
        PrefsUtil.putString("file_userinfo", "PHONE", data.optString("tel"));
        PrefsUtil.putString("file_userinfo", "open_id", data.optString("open_id"));
        PrefsUtil.putString("file_userinfo", "tel_hide", data.optString("tel_hide"));
        PrefsUtil.putInt("file_userinfo", "full_percent", data.optInt("full_percent"));
        PrefsUtil.putString("file_userinfo", "USER_LOGO", data.optString("logo"));
        PrefsUtil.putString("file_userinfo", "USER_LOGO", data.optString("logo"));
        PrefsUtil.putString("file_userinfo", "umeng_id", umeng_id);

        if(toastTips)
            ToastUtils.show("登录成功");

        // Bind the push alias only once a device token has been registered
        if(!TextUtils.isEmpty(PrefsUtil.getString("file_common", "device_token"))){
            // The stored umeng_id becomes the alias, with the type "open_key"; the callback only
            // logs the result.
            PushAgent.getInstance(LoanApp.getInstance()).addExclusiveAlias(umeng_id, "open_key", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    Logger.warn("add alias :", isSuccess, message);
                }
            });
        }
        // Posted last, after every preference above has been written.
        RxBus.getInstance().post(1);
    }

    // Carries the typed phone number across the login tabs
    static void syncPhoneField(LoginActivity activity, boolean isVisibleToUser, EditText phone)
    {
        // A null activity, as when the fragment is not attached, leaves both the field and
        // savedPhone unchanged.
        if (activity != null)
        {
            // When the code tab is hidden its text is saved into savedPhone; when the password tab
            // is then shown, that text is set into its field and the cursor goes to the end.
            if (isVisibleToUser)
            {
                final String phoneText = activity.savedPhone;

                phone.setText(phoneText);
                phone.setSelection(phoneText.length());
            }
            else
            {
                activity.savedPhone = TextHelper.getText(phone);
            }
        }
    }
}
