/*
 * Exercises the app end to end under Robolectric against the local LoanApiServer: launch and
 * first-run guide, the main screen's tabs and intents, remote config and the update prompt, push
 * messages, the crash page and the developer entry. Every test starts from setUp, which brings up
 * the server and makes a fresh process. The tests then drive screens through RunApp's start, next,
 * run and login helpers. Private helpers find the shown main fragment and its title, build and
 * deliver push messages and return the notification each one posts, and crash a worker thread
 * while an outside OS process carries the shadow pid.
 */
package com.by.loan;

import static com.by.loan.RunApp.find;
import static com.by.loan.RunApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.ui.SplashActivity;
import com.by.loan.ui.WelcomeActivity;
import com.by.loan.ui.center.AllInfoActivity;
import com.by.loan.ui.center.MyLoanActivity;
import com.by.loan.ui.center.MyLoanDetailActivity;
import com.by.loan.ui.login.LoginActivity;
import com.by.loan.ui.main.HomeFragment;
import com.by.loan.ui.main.LoanDetailActivity;
import com.by.loan.ui.main.MainActivity;
import com.by.loan.ui.main.MineFragment;
import com.by.loan.ui.main.QueryFragment;
import com.by.loan.ui.main.WebFragment;
import com.by.loan.ui.web.LoanWebAcitivy;
import com.by.loan.ui.web.WebActivity;
import com.by.loan.ui.widget.dialog.InputDialog;
import com.by.loan.util.PrefsUtil;
import com.umeng.message.PushAgent;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Launch, first-run guide, main tabs, remote config, push, crash page, developer options. */
@RunWith(RobolectricTestRunner.class)
public class StartAndFrameTest {
    /**
     * The application for the current test, read after newProcess so that each test uses the one
     * Robolectric made for it.
     */
    private Application app;

    @Before
    public void setUp() {
        // Order matters: newProcess reads the answers of the server that server() starts.
        RunApp.server();
        RunApp.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launchRegistersPushAsksPermissionsAndWaitsASecondBeforeTheGuide() {
        // Start time, used to check that the guide does not open before a full second has passed.
        long t0 = System.currentTimeMillis();
        Activity splash = RunApp.start(new Intent(app, SplashActivity.class));
        RunApp.run(100);
        // Push registration during launch must have saved a device token of at least 20 hex
        // characters.
        assertTrue(PrefsUtil.getString("file_common", "device_token").matches("[0-9a-f]{20,}"));
        // Both permissions are asked in one request, phone state first.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[1]);
        // The user refuses: a toast tells what is missing, and the launch goes on.
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_read_phone_statue), ShadowToast.getTextOfLatestToast());
        // 1.5 s covers the one-second wait. After it, the next start must be the guide, and the
        // splash must finish itself.
        RunApp.run(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(System.currentTimeMillis() - t0 >= 1000);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void notificationHintPausesTheLaunchUntilTheSettingsScreenReturns() {
        // Notifications are switched off for the app's uid, which makes the splash show its hint.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_POST_NOTIFICATION,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // welcome set to 1 marks the guide as seen, so the launch goes to MainActivity rather than
        // WelcomeActivity.
        PrefsUtil.putInt("file_common", "welcome", 1);
        Activity splash = RunApp.start(new Intent(app, SplashActivity.class));
        View hint = splash.findViewById(R.id.notification_text);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.by.loan", settings.getDataString());
        // No activity starts during 1.5 s while settings are open. The cancelled result then lets
        // the launch go on to main.
        assertNull(RunApp.next(splash, 1500));
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), RunApp.next(splash, 1000).getComponent().getClassName());
    }

    @Test
    public void guidePagesMoveTheIndicatorAndTheLastPageEntersMainOnlyOnce() {
        // In a fresh process the guide has not been seen, so the splash's next start within 3 s is
        // WelcomeActivity.
        Activity welcome = RunApp.start(RunApp.next(RunApp.start(new Intent(app, SplashActivity.class)), 3000));
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        int[] indicators = {R.id.indicator_1, R.id.indicator_2, R.id.indicator_3};
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            for (int i = 0; i < 3; i++) {
                ImageView indicator = welcome.findViewById(indicators[i]);
                // On each page only the indicator with the same index shows the selected drawable,
                // checked by the resource the drawable was made from.
                assertEquals(i == page ? R.mipmap.indicator_selected : R.mipmap.indicator_normal,
                        shadowOf(indicator.getDrawable()).getCreatedFromResId());
            }
        }
        View enter = null;
        // The enter button is the second child of the page whose FrameLayout holds two children.
        for (int i = 0; i < pager.getChildCount(); i++) {
            FrameLayout page = (FrameLayout) pager.getChildAt(i);
            if (page.getChildCount() == 2) enter = page.getChildAt(1);
        }
        enter.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // A second launch goes straight to main, which shows that the guide recorded it was seen.
        Intent second = RunApp.next(RunApp.start(new Intent(app, SplashActivity.class)), 3000);
        assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
    }

    @Test
    public void tabsShowTheirPagesExtrasPickTheTabAlsoAfterStopAndBackTwiceExits() {
        // Logs in first so that main opens for a logged-in user.
        login(RunApp.start(new Intent(app, LoginActivity.class)), "13988010003");
        // A controller is kept, unlike with RunApp.start, so the test can send new intents to the
        // same activity and stop and restart it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        RunApp.run(1000);
        assertEquals(HomeFragment.class, shown(main).getClass());
        assertEquals("贷款超市", title(main));
        // A home tag opens the query tab with its params; an unknown position changes nothing.
        Bundle params = new Bundle();
        params.putString("tag", "2");
        // position 1 with a params bundle selects the query tab and hands it the bundle as its
        // arguments. position 7 is out of range and leaves the query tab shown.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("position", 1).putExtra("params", params));
        RunApp.run(50);
        assertEquals("2", shown(main).getArguments().getString("tag"));
        assertEquals("贷款查询", title(main));
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("position", 7));
        RunApp.run(50);
        assertEquals(QueryFragment.class, shown(main).getClass());
        int[] tabs = {R.id.credit, R.id.mine, R.id.query, R.id.loan};
        Class<?>[] pages = {WebFragment.class, MineFragment.class, QueryFragment.class, HomeFragment.class};
        String[] titles = {"信用查询", "个人中心", "贷款查询", "贷款超市"};
        // Each tap must show pages[i] under titles[i]; the loop ends back on the home tab.
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            RunApp.run(50);
            assertEquals(pages[i], shown(main).getClass());
            assertEquals(titles[i], title(main));
        }

        // A loan page's "已申请" reopens the stopped main screen on the mine tab.
        LoanWebAcitivy.startLoanApply(main, "闪电借", "2", "http://api.loanapp.example:" + RunApp.PORT + "/page/plat?id=2",
                new String[]{"1", "1000", "7", "0.0005"}, true);
        // startLoanApply only records an intent on main, so the web page is built from that intent
        // here.
        Activity web = RunApp.start(shadowOf(main).getNextStartedActivity());
        RunApp.dropUpdatePrompt(main); // so that only the page's own start follows
        // Main is paused and stopped as if the web page covered it, so the intent from the page
        // reaches a stopped activity.
        controller.pause().stop();
        web.onBackPressed();
        // Back on the loan page shows a dialog, and its confirm button starts main with position
        // 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Intent back = RunApp.next(web, 2000);
        assertEquals(2, back.getIntExtra("position", -1));
        // The intent is delivered and main restarted the way Android brings a stopped activity
        // back, so the mine radio button must then be checked.
        controller.newIntent(back).restart().start().resume();
        RunApp.run(50);
        assertTrue(((RadioButton) main.findViewById(R.id.mine)).isChecked());
        assertEquals(MineFragment.class, shown(main).getClass());
        assertEquals("个人中心", title(main));

        // The first back only shows a toast; a second back right after it finishes main.
        main.onBackPressed();
        assertEquals("再按一次返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void remoteConfigPromptsTheUpdateFillsTheMineTabShowsTheNoticeAndTheCreditTab() {
        // A guest opens main, and its version check starts a prompt activity within 10 s.
        MainActivity main = (MainActivity) RunApp.start(new Intent(app, MainActivity.class));
        Activity prompt = RunApp.start(RunApp.next(main, 10000));
        RunApp.run(500);
        // Remote config reports a newer version, and new_version is saved as true.
        assertTrue(PrefsUtil.getBoolean("file_common", "new_version"));
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("发现新版本2.4.0"));
        // The search starts at row 1 because row 0 holds the version text.
        int ignore = 1;
        while (!"忽略此版本".equals(list.getItemAtPosition(ignore))) ignore++;
        list.performItemClick(list.getChildAt(ignore), ignore, ignore);
        // Choosing the item saves 2.4.0 as the ignored version.
        assertEquals("2.4.0", PrefsUtil.getString("file_common", "ingore_version"));
        RunApp.run(50);
        assertTrue(prompt.isFinishing());

        // The home notice (a guest sees the loan offer) opens the loan detail.
        InputDialog notice = (InputDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof InputDialog).findFirst().get();
        assertEquals("立即申请", ((TextView) notice.findViewById(R.id.btn_sure)).getText().toString());
        notice.findViewById(R.id.btn_sure).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(LoanDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the offered loan's id, 1, as EXTRA_INDEX.
        assertEquals("1", detail.getStringExtra(Intent.EXTRA_INDEX));

        View credit = main.findViewById(R.id.credit);
        assertEquals(View.VISIBLE, credit.getVisibility());
        assertEquals("信用", ((TextView) credit).getText().toString());
        credit.performClick();
        RunApp.run(100);
        // The credit tab is a WebView page, and its last loaded URL must be the server's credit
        // page.
        assertEquals("http://api.loanapp.example:" + RunApp.PORT + "/page/credit", shadowOf((WebView) shown(main).getView()).getLastLoadedUrl());

        main.findViewById(R.id.mine).performClick();
        RunApp.run(50);
        View mine = shown(main).getView();
        // The tips text and the menu entries on the mine tab come from the remote config.
        assertEquals("借款有风险，选择需谨慎；请按时还款，保持良好信用", text(mine, R.id.tips));
        FrameLayout menu = mine.findViewById(R.id.mine_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("新手攻略", ((TextView) menu.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.my_auth).getVisibility());

        // Logged in with an unfinished profile, the next start offers the profile; the ignored version stays quiet;
        // settings without a service phone clear the one kept from before.
        login(RunApp.start(new Intent(app, LoginActivity.class)), "13988010004");
        // The change stays in force until the next test calls newProcess.
        RunApp.serverAnswers("Third/systemSet", 0, data -> {
            data.getAsJsonObject().remove("custom");
            return data;
        });
        MainActivity again = (MainActivity) RunApp.start(new Intent(app, MainActivity.class));
        RunApp.run(1000);
        assertEquals("", PrefsUtil.getString("file_common", "custom_phone"));
        // No prompt starts, because 2.4.0 was ignored above. The latest dialog is the profile
        // offer, and its confirm opens AllInfoActivity.
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertEquals(AllInfoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushMessagesPostNotificationsThatOpenTheirScreens() throws Exception {
        // Before login a type 3 message posts nothing, and malformed JSON or a message without
        // push_type posts nothing either.
        assertNull(push("{\"body\":{\"title\":\"我的贷款\"},\"extra\":{\"push_type\":\"3\"}}"));
        assertNull(push("{\"body\":{\"title\":\"T\"}")); // malformed: dropped
        assertNull(push("{\"body\":{\"title\":\"T\"},\"extra\":{\"other_id\":\"3\"}}")); // no push type: nothing to open
        login(RunApp.start(new Intent(app, LoginActivity.class)), "13988010005");

        // After login a full message posts a notification with its title, text and ticker, and
        // play_sound turns on the sound default.
        Notification n = push("{\"body\":{\"title\":\"新品上线\",\"text\":\"额度最高2万\",\"ticker\":\"新品\",\"play_sound\":true},"
                + "\"extra\":{\"push_type\":\"2\",\"other_id\":\"3\"}}");
        assertEquals("新品上线", shadowOf(n).getContentTitle().toString());
        assertEquals("额度最高2万", shadowOf(n).getContentText().toString());
        assertEquals("新品", n.tickerText.toString());
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        // Each type opens its own screen: 2 opens loan detail with other_id, 1 opens main, 3 opens
        // the loan list, 4 opens loan detail with id, and 6 opens a web page with url as path.
        assertTarget(push(message("2", "\"other_id\":\"5\"")), LoanDetailActivity.class, Intent.EXTRA_INDEX, "5");
        // Each notification keeps its own intent, so the later type 2 push with other_id 5 leaves
        // the first one's 3 in place.
        assertTarget(n, LoanDetailActivity.class, Intent.EXTRA_INDEX, "3"); // the first still opens its own loan
        assertTarget(push(message("1", "")), MainActivity.class, null, null);
        assertTarget(push(message("3", "")), MyLoanActivity.class, null, null);
        assertTarget(push(message("4", "\"other_id\":\"9\"")), MyLoanDetailActivity.class, "id", "9");
        assertTarget(push(message("6", "\"url\":\"http://api.loanapp.example/page/guide\"")), WebActivity.class, "path", "http://api.loanapp.example/page/guide");

        // Type 5: logged out on the server, no notification, the kicked-out dialog.
        assertNull(push(message("5", "")));
        RunApp.run(500);
        final String[] failure = new String[1];
        // The request is made directly to read the failure message the server now returns.
        ApiClient.request("User/fullInfo", new ApiObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                failure[0] = "logged in";
            }

            @Override
            public void onFailure(int code, String msg) {
                failure[0] = msg;
            }
        });
        RunApp.run(500);
        assertEquals("请先登录", failure[0]);
        Intent kicked = shadowOf(app).getNextStartedActivity();
        // The app starts the dialog screen with dialog set to 1. Its confirm opens login with
        // backMain set.
        assertEquals(1, kicked.getIntExtra("dialog", 0));
        Activity dialog = RunApp.start(kicked);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("您的账号在其他设备登录", text(shown, R.id.text));
        shown.findViewById(R.id.btn_sure).performClick();
        Intent toLogin = shadowOf(dialog).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(toLogin.getBooleanExtra("backMain", false));
    }

    @Test
    public void crashSchedulesTheErrorPageKillsTheProcessAndTheButtonRestarts() throws Exception {
        // Android's runtime always has a default handler under the app's; this JVM has none.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        CrashHandler.initHandler(app);
        // crash returns the intent the handler scheduled. Its EXTRA_TEXT holds the stack trace,
        // starting with the exception's own line.
        Intent error = crash(new IllegalStateException("boom"));
        String trace = error.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom") && trace.contains("\tat "));

        Activity page = RunApp.start(error);
        // The error page shows that same trace in its first TextView and offers a single Button.
        assertEquals(trace, find(page.getWindow().getDecorView(), TextView.class).getText().toString());
        Button restart = find(page.getWindow().getDecorView(), Button.class);
        assertEquals("重启贷款超市", restart.getText().toString());
        restart.performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());

        // A second crash must schedule a fresh intent carrying the new trace, not reuse the first.
        trace = crash(new IllegalArgumentException("again")).getStringExtra(Intent.EXTRA_TEXT); // the page shows this one's trace
        assertTrue(trace, trace.startsWith("java.lang.IllegalArgumentException: again"));
    }

    /** Throws e on a worker thread of a process of its own; checks it is killed, returns the page's scheduled intent. */
    private Intent crash(RuntimeException e) throws Exception {
        // An outside sleep process is killed in place of the app's own: its pid becomes the shadow
        // pid, and waitFor shows it ended within 5 s instead of running its full 30 s.
        Process doomed = new ProcessBuilder("sleep", "30").start();
        ShadowProcess.setPid((int) doomed.pid());
        Thread worker = new Thread(() -> {
            throw e;
        });
        worker.start();
        // join returns only after the uncaught exception has gone through the handler.
        worker.join();
        assertTrue(doomed.waitFor(5, TimeUnit.SECONDS));
        // The restart is scheduled as an RTC alarm, and its pending intent holds the error page's
        // intent.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void developerPasswordUnlocksTheSettingsEntryShowingTokenAndIds() {
        // A guest opens main, and the settings entry on the mine tab leads to login first.
        MainActivity main = (MainActivity) RunApp.start(new Intent(app, MainActivity.class));
        RunApp.run(500);
        main.findViewById(R.id.mine).performClick();
        RunApp.run(50);
        main.findViewById(R.id.settings).performClick();
        Activity login = RunApp.start(shadowOf(main).getNextStartedActivity());
        ((ViewPager) login.findViewById(R.id.view_pager)).setCurrentItem(1);
        View tab = tab(login, 1);
        ((EditText) tab.findViewById(R.id.phone)).setText("13988010007");
        ((CheckBox) tab.findViewById(R.id.checkbox)).setChecked(true);
        ((EditText) tab.findViewById(R.id.password)).setText("58#4#5"); // a typo is an ordinary login
        tab.findViewById(R.id.btn_sure).performClick();
        RunApp.run(500);
        // The mistyped password goes to the server, which answers that the number is not
        // registered.
        assertEquals("该手机号尚未注册，请使用验证码登录", ShadowToast.getTextOfLatestToast());
        ((EditText) tab.findViewById(R.id.password)).setText("58#4#58");
        tab.findViewById(R.id.btn_sure).performClick();
        assertEquals("您开启了开发者选项", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(tab, R.id.password));

        ((ViewPager) login.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Back on the code tab, an ordinary code login finishes the login screen, and settings
        // then show the developer entry.
        login(login, "13988010007");
        main.findViewById(R.id.settings).performClick();
        Activity settings = RunApp.start(shadowOf(main).getNextStartedActivity());
        View dev = settings.findViewById(R.id.dev);
        assertEquals(View.VISIBLE, dev.getVisibility());
        dev.performClick();
        Activity devPage = RunApp.start(shadowOf(settings).getNextStartedActivity());
        assertEquals("开发者选项", text(devPage, R.id.tool_bar_title));
        // The developer page shows the saved device token, a 32-character hex device id, and an id
        // beginning with um.
        assertEquals(PrefsUtil.getString("file_common", "device_token"), text(devPage, R.id.dev_token));
        assertTrue(text(devPage, R.id.dev_token).length() > 20);
        assertTrue(text(devPage, R.id.dev_id).matches("[0-9a-f]{32}"));
        assertTrue(text(devPage, R.id.dev_umeng_id).startsWith("um"));
    }

    /** Logs tel in on the login screen's code tab as a user does, and closes the welcome notice. */
    private static void login(Activity login, String tel) {
        RunApp.login(login, tel);
        assertTrue(login.isFinishing());
        assertEquals(tel, PrefsUtil.getString("file_userinfo", "PHONE"));
    }

    /**
     * Picks a login tab by fragment class name. Position 0 is the fragment whose simple name
     * starts with Code, and any other position is the first fragment that does not; fragments
     * without a view are skipped.
     */
    private static View tab(Activity login, int position) {
        RunApp.run(100);
        for (Fragment f : ((FragmentActivity) login).getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && (position == 0) == f.getClass().getSimpleName().startsWith("Code")) return f.getView();
        }
        throw new AssertionError("no login tab " + position);
    }

    /**
     * For example, message("4", "\"other_id\":\"9\"") gives title T4 and extra
     * {"push_type":"4","other_id":"9"}, while an empty more adds nothing after push_type.
     */
    private static String message(String type, String more) {
        return "{\"body\":{\"title\":\"T" + type + "\",\"text\":\"X\",\"ticker\":\"K\"},\"extra\":{\"push_type\":\"" + type + "\""
                + (more.isEmpty() ? "" : "," + more) + "}}";
    }

    /** Delivers one push message to the app's service and returns the notification it posts, or null. */
    private Notification push(String json) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Notifications already posted are listed first, so that only the one this message adds is
        // returned.
        java.util.List<Notification> before = shadowOf(manager).getAllNotifications();
        PushAgent.getInstance(app).deliver(json);
        // deliver queues a start of the push service. Building that service from the queued intent
        // and calling startCommand makes it handle the message now.
        Robolectric.buildIntentService(MyUmengService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (!before.contains(n)) return n;
        }
        return null;
    }

    private static void assertTarget(Notification n, Class<?> screen, String key, String value) {
        assertNotNull(n);
        // The saved intent inside the content intent names the screen a tap opens.
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), target.getComponent().getClassName());
        if (key != null) assertEquals(value, target.getStringExtra(key));
    }

    private static Fragment shown(FragmentActivity activity) {
        // The fragment in main_content that is not hidden is the current tab; null if there is
        // none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_content && !f.isHidden()) return f;
        }
        return null;
    }

    private static String title(Activity activity) {
        return text(activity, R.id.tool_bar_title);
    }

}
