/*
 * Drives the account flows through the real screens. Each test opens activities with RunApp.start,
 * presses views with performClick and lets RunApp.run advance time, as the resend countdown shows.
 * It then checks toasts, views and stored prefs. SMS codes come from RunApp.server().lastSmsCode,
 * and each test uses its own number, so one test's accounts and sessions cannot change another's
 * result. A second device is imitated by loginElsewhere, which speaks the encrypted form protocol
 * over its own HttpClient, so a test can create server state the app did not create.
 */
package com.by.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.by.loan.config.ApiUrls;
import com.by.loan.ui.SplashActivity;
import com.by.loan.ui.login.CodeLoginFragment;
import com.by.loan.ui.login.FastLoginDialog;
import com.by.loan.ui.login.LoginActivity;
import com.by.loan.ui.login.PasswordLoginFragment;
import com.by.loan.ui.login.SetPasswordActivity;
import com.by.loan.ui.main.LoanDetailActivity;
import com.by.loan.ui.main.MainActivity;
import com.by.loan.util.AesCipher;
import com.by.loan.util.PrefsUtil;
import com.umeng.message.PushAgent;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logins, password, silent login, session end, logout (numbers 1308000xxxx). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() {
        RunApp.server();
        RunApp.newProcess();
    }

    // ---- the jobs ----

    @Test
    public void codeLoginRegistersANewNumberThenLogsItIn() {
        // The first code login of a new number registers it. The test walks through each refusal
        // in order (no number, no agreement, a wrong code) before using the right code, then
        // checks the stored login state and the push alias.
        Activity login = open(LoginActivity.class);
        Fragment code = tab(login, CodeLoginFragment.class);
        click(view(code, R.id.sms_code));
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        type(view(code, R.id.phone), "13080000001");
        // The phone field groups the digits as 3-4-4 while typing, yet the stored PHONE pref holds
        // the plain digits.
        assertEquals("130 8000 0001", text(view(code, R.id.phone)));
        click(view(code, R.id.sms_code));
        assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());
        RunApp.run(1000);
        // One second of run after the send, the button shows 58 seconds left to wait.
        assertEquals("重新获取(58s)", text(view(code, R.id.sms_code)));
        type(view(code, R.id.sms_code_value), "0");
        click(view(code, R.id.btn_sure));
        // The agreement is checked before the code, so this toast appears even though 0 is a wrong
        // code.
        assertEquals("您须同意易借通用户协议才能进行下一步操作", ShadowToast.getTextOfLatestToast());
        view(code, R.id.checkbox).performClick();
        click(view(code, R.id.btn_sure));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The test takes the code the server issued for this number straight from the server.
        type(view(code, R.id.sms_code_value), RunApp.server().lastSmsCode("13080000001"));
        click(view(code, R.id.btn_sure));
        Dialog notice = shown(login);
        assertTrue(text(notice.findViewById(R.id.text)).startsWith("注册成功"));
        click(notice.findViewById(R.id.btn_sure));
        assertTrue(login.isFinishing());
        assertTrue(PrefsUtil.getBoolean("file_userinfo", "is_login"));
        assertEquals("13080000001", PrefsUtil.getString("file_userinfo", "PHONE"));
        assertEquals("130****0001", PrefsUtil.getString("file_userinfo", "tel_hide"));
        assertNotNull(LoanApp.getInstance().sessionId);
        // The push alias must equal the stored umeng_id pref, tying push messages to this account.
        assertEquals(PrefsUtil.getString("file_userinfo", "umeng_id"), alias());

        // Again: the stored number comes pre-filled and agreed, and logs in without a notice.
        login = open(LoginActivity.class);
        code = tab(login, CodeLoginFragment.class);
        assertEquals("130 8000 0001", text(view(code, R.id.phone)));
        assertTrue(((CheckBox) view(code, R.id.checkbox)).isChecked());
        click(view(code, R.id.sms_code));
        type(view(code, R.id.sms_code_value), RunApp.server().lastSmsCode("13080000001"));
        click(view(code, R.id.btn_sure));
        // A returning number gets no registration notice; null from shown means no dialog is over
        // the login screen.
        assertNull(shown(login));
        assertTrue(login.isFinishing());
    }

    /**
     * Sets a password through the find link on the password tab, then logs in with it on that same
     * tab, which stays open beneath the screen it started.
     */
    @Test
    public void passwordSetThroughFindPasswordLogsInOnThePasswordTab() {
        codeLogin("13080000002");
        Activity login = open(LoginActivity.class);
        Fragment pwd = tab(login, PasswordLoginFragment.class);
        click(view(pwd, R.id.find_pwd));
        Activity set = RunApp.start(shadowOf(login).getNextStartedActivity());
        RunApp.run(400);
        assertEquals("130 8000 0002", text(set.findViewById(R.id.phone)));
        // With a logged-in account, the set-password screen fills in the stored number and locks
        // the field.
        assertFalse(set.findViewById(R.id.phone).isEnabled());
        click(set.findViewById(R.id.sms_code));
        type(set.findViewById(R.id.password), "abc12345");
        confirmCode(set, "13080000002", "设置密码成功");

        type(view(pwd, R.id.phone), "13080000002");
        type(view(pwd, R.id.password), "wrong123");
        // Unlike the code tab, which keeps its button active and refuses with a toast, this tab
        // disables the button until the agreement is checked.
        assertFalse(view(pwd, R.id.btn_sure).isEnabled()); // the agreement gates the button here
        view(pwd, R.id.checkbox).performClick();
        click(view(pwd, R.id.btn_sure));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        EditText password = (EditText) view(pwd, R.id.password);
        // Two toggles prove it flips both ways: first shown, then masked again.
        click(view(pwd, R.id.toggle));
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(view(pwd, R.id.toggle));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        type(password, "abc12345");
        click(view(pwd, R.id.btn_sure));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    /**
     * A guest on a loan page logs in through the quick-login screen. Afterwards the page reloads
     * as that user and knows about the favourite made on another device, so the favourite menu now
     * removes it.
     */
    @Test
    public void quickLoginOnALoanPageReloadsIt() throws Exception {
        // The user favoured the loan on another device.
        call(loginElsewhere("13080000003"), "Collect/userCollect", new JSONObject().put("plat_id", "2"));
        Activity detail = RunApp.start(new Intent(RuntimeEnvironment.getApplication(), LoanDetailActivity.class)
                .putExtra(Intent.EXTRA_INDEX, "2"));
        RunApp.run(600);
        // While logged out, the first menu item opens the quick-login screen instead of acting.
        detail.onOptionsItemSelected(((Toolbar) detail.findViewById(R.id.tool_bar)).getMenu().getItem(0));
        assertEquals(FastLoginDialog.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        click(detail.findViewById(R.id.get_money));
        // get_money starts the quick-login screen for a result; the request intent is kept so the
        // result can be delivered back with it.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        Activity fast = RunApp.start(request.intent);
        RunApp.run(400);
        click(fast.findViewById(R.id.sms_code));
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        type(fast.findViewById(R.id.phone), "13080000003");
        click(fast.findViewById(R.id.sms_code));
        confirmCode(fast, "13080000003", "登录成功");

        // Even a cancelled result makes the page reload, as the later favourite toggle shows.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        RunApp.run(600);
        // Reloaded as the logged-in user, the page knows the loan is a favourite.
        detail.onOptionsItemSelected(((Toolbar) detail.findViewById(R.id.tool_bar)).getMenu().getItem(0));
        RunApp.run(400);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the welcome already seen and a stored login, the splash screen logs in silently and
     * restores tel_hide, which was cleared beforehand to prove it is refreshed.
     */
    @Test
    public void launchWhileLoggedInLogsInSilently() {
        codeLogin("13080000004");
        PrefsUtil.putInt("file_common", "welcome", 1);
        PrefsUtil.putString("file_userinfo", "tel_hide", "");
        Intent splash = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        assertEquals(MainActivity.class.getName(), RunApp.next(RunApp.start(splash), 3000).getComponent().getClassName());
        assertEquals("130****0004", PrefsUtil.getString("file_userinfo", "tel_hide"));
        assertTrue(PrefsUtil.getBoolean("file_userinfo", "is_login"));

        // A stale open_id makes the silent login fail; the splash still goes to the main screen,
        // but shows the expired-login toast and clears is_login.
        PrefsUtil.putString("file_userinfo", "open_id", "stale");
        assertEquals(MainActivity.class.getName(), RunApp.next(RunApp.start(splash), 3000).getComponent().getClassName());
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsUtil.getBoolean("file_userinfo", "is_login"));
    }

    /**
     * Once the same number logs in from another device, the app's next calls find its session
     * ended.
     */
    @Test
    public void aLoginElsewhereEndsTheSession() throws Exception {
        codeLogin("13080000005");
        assertNotNull(alias());
        loginElsewhere("13080000005");
        Activity main = RunApp.start(mine());
        RunApp.run(1000);
        // One call got url_code 103 (the kicked-out dialog), the mine tab's others 101.
        assertFalse(PrefsUtil.getBoolean("file_userinfo", "is_login"));
        assertEquals("点击登录", text(main.findViewById(R.id.name)));
        Intent started;
        // Intents are taken one by one until the one whose dialog extra is 1, the kicked-out
        // notice.
        do {
            started = RunApp.next(main, 10000);
        } while (started.getIntExtra("dialog", 0) != 1);
        Activity kicked = RunApp.start(started);
        RunApp.run(300);
        Dialog dialog = shown(kicked);
        assertEquals("您的账号在其他设备登录", text(dialog.findViewById(R.id.text)));
        // The push alias is already removed by the time the notice shows.
        assertNull(alias());
        click(dialog.findViewById(R.id.btn_sure));
        Intent login = shadowOf(kicked).getNextStartedActivity();
        // backMain makes the back key on the login screen lead to the main screen, as checked
        // below.
        assertTrue(login.getBooleanExtra("backMain", false));
        assertTrue(kicked.isFinishing());
        Activity loginScreen = RunApp.start(login);
        loginScreen.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(loginScreen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Logging out from settings clears the login state and the push alias, and resets the already
     * open mine tab to its logged-out label.
     */
    @Test
    public void logoutFromSettings() {
        codeLogin("13080000006");
        Activity main = RunApp.start(mine());
        RunApp.run(800);
        RunApp.dropUpdatePrompt(main);
        assertEquals("130****0006", text(main.findViewById(R.id.name)));
        click(main.findViewById(R.id.settings));
        Activity settings = RunApp.start(shadowOf(main).getNextStartedActivity());
        RunApp.dropUpdatePrompt(settings);
        click(settings.findViewById(R.id.set_pwd));
        assertEquals(SetPasswordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings.findViewById(R.id.btn_exit));
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertFalse(PrefsUtil.getBoolean("file_userinfo", "is_login"));
        assertNull(alias());
        // main was started before the logout, so this checks that the open tab reacts to it.
        assertEquals("点击登录", text(main.findViewById(R.id.name)));
    }

    // ---- rules the logins rest on ----

    @Test
    public void theNumberMovesBetweenTheLoginTabs() {
        // A number typed on either tab appears on the other, in grouped form, after switching
        // pages.
        Activity login = open(LoginActivity.class);
        ViewPager pager = login.findViewById(R.id.view_pager);
        type(view(tab(login, CodeLoginFragment.class), R.id.phone), "13080000007");
        pager.setCurrentItem(1);
        RunApp.run(300);
        assertEquals("密码登录", text(login.findViewById(R.id.tool_bar_title)));
        assertEquals("130 8000 0007", text(view(tab(login, PasswordLoginFragment.class), R.id.phone)));
        type(view(tab(login, PasswordLoginFragment.class), R.id.phone), "13080000008");
        pager.setCurrentItem(0);
        RunApp.run(300);
        assertEquals("130 8000 0008", text(view(tab(login, CodeLoginFragment.class), R.id.phone)));
    }

    // ---- helpers ----

    private static Activity open(Class<? extends Activity> type) {
        // Every screen gets 400 ms to settle before the test reads it.
        Activity activity = RunApp.start(new Intent(RuntimeEnvironment.getApplication(), type));
        RunApp.run(400);
        return activity;
    }

    private static Intent mine() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("position", 2);
    }

    private static Fragment tab(Activity activity, Class<?> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Fragments are found by class, not by page index, so the tab order does not matter
            // here.
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void type(View v, String text) {
        ((EditText) v).setText(text);
    }

    private static void click(View v) {
        v.performClick();
        // Each click is followed by 400 ms, so the resulting toast or screen change is in place
        // before the next assertion.
        RunApp.run(400);
    }

    /** A wrong SMS code is refused; the one sent to tel goes through with the done toast and closes the screen. */
    private static void confirmCode(Activity screen, String tel, String done) {
        type(screen.findViewById(R.id.sms_code_value), "0");
        click(screen.findViewById(R.id.btn_sure));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(screen.findViewById(R.id.sms_code_value), RunApp.server().lastSmsCode(tel));
        click(screen.findViewById(R.id.btn_sure));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    private static String alias() {
        RunApp.run(100);
        return PushAgent.getInstance(RuntimeEnvironment.getApplication()).getAlias("open_key");
    }

    /** The dialog showing over the activity, or null. */
    private static Dialog shown(Activity activity) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog belongs to the activity when its context wraps that activity; ShadowDialog
            // also lists dialogs that were dismissed, so isShowing filters those out.
            if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == activity) return d;
        }
        return null;
    }

    /** Logs tel in on the code tab of the login screen, as a user does. */
    private static void codeLogin(String tel) {
        Activity login = open(LoginActivity.class);
        RunApp.login(login, tel);
        assertTrue(login.isFinishing());
    }

    /** Another device: logs tel in through the server's actions, in a session of its own. */
    private static HttpClient loginElsewhere(String tel) throws Exception {
        // A cookie manager of its own keeps this device's session cookie apart from the app's.
        HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL)).build();
        // The channel_type from the image-code call has to accompany the SMS request.
        String channel = call(http, "User/showImgCode", new JSONObject()).getJSONObject("data").getString("channel_type");
        call(http, "User/sendSmsCode", new JSONObject().put("tel", tel).put("send_type", "1").put("channel_type", channel));
        call(http, "User/regAndLogin", new JSONObject().put("tel", tel).put("check_type", "1")
                .put("sms_code", RunApp.server().lastSmsCode(tel)));
        return http;
    }

    private static JSONObject call(HttpClient http, String opact, JSONObject params) throws Exception {
        // Requests follow the app's form: opact in plain text, plus the whole parameter object,
        // opact included, encrypted with ApiUrls.ENCRYPT_KEY and URL-encoded as en_data.
        String form = "opact=" + opact + "&en_data=" + URLEncoder.encode(
                AesCipher.encrypt(params.put("opact", opact).toString(), ApiUrls.ENCRYPT_KEY), "UTF-8");
        HttpResponse<String> reply = http.send(HttpRequest.newBuilder(URI.create(ApiUrls.BASE_URL + "/"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
        // Replies carry en_data too; it is decrypted with the same key before parsing.
        JSONObject answer = new JSONObject(AesCipher.decrypt(new JSONObject(reply.body()).getString("en_data"), ApiUrls.ENCRYPT_KEY));
        // Any code other than 1000 fails the test, with the whole answer as the message.
        assertEquals(answer.toString(), 1000, answer.getInt("code"));
        return answer;
    }
}
