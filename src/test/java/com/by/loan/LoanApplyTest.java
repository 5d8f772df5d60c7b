/*
 * Covers loan detail and applying under Robolectric. It checks the detail screen's fields and
 * repayment figures as the amount and term pickers change, and the favourite toggle behind a
 * login. It also covers applying on web, self-run, authorising and closed platforms. The web
 * screens are checked for progress, title, link handling, the file chooser and the session cookie.
 * Logins go through FastLoginDialog with the code the test server recorded, and a canceled result
 * is fed back to the opener before the test clicks again. Started intents are read from the shadow
 * activity's queue, and started() skips unrelated ones, so extra starts in between do not break a
 * test.
 */
package com.by.loan;

import static com.by.loan.RunApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.by.loan.ui.login.FastLoginDialog;
import com.by.loan.ui.main.EmptyLoanActivity;
import com.by.loan.ui.main.LoanDetailActivity;
import com.by.loan.ui.main.MainActivity;
import com.by.loan.ui.widget.loop.LoopView;
import com.by.loan.ui.web.AuthroizeActivity;
import com.by.loan.ui.web.LoanWebAcitivy;
import com.by.loan.ui.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Loan detail, applying for a loan, web pages. */
@RunWith(RobolectricTestRunner.class)
public class LoanApplyTest {
    /**
     * Base of every page URL the app builds against the local test server on RunApp.PORT.
     */
    private final String base = "http://api.loanapp.example:" + RunApp.PORT;

    @Before
    public void setUp() {
        RunApp.server();
        RunApp.newProcess();
    }

    /**
     * Starts MainActivity, gives its home data 1500 ms to load, and drops the update prompt, so
     * that later intent reads see only what the test causes.
     */
    private static Activity main() {
        Activity main = RunApp.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RunApp.run(1500);
        RunApp.dropUpdatePrompt(main);
        return main;
    }

    /** Taps the home list's row and opens the detail it starts. */
    private static Activity homeRow(Activity main, int row) {
        ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(row).performClick();
        // started() picks the detail intent out of whatever else the click or the home load
        // queued.
        Activity detail = RunApp.start(started(main, LoanDetailActivity.class.getName()));
        RunApp.run(600);
        return detail;
    }

    /**
     * Opens a detail directly, with platId in EXTRA_INDEX as a home row or a link passes it; 600
     * ms covers its load.
     */
    private static Activity detail(String platId) {
        Activity detail = RunApp.start(new Intent(RuntimeEnvironment.getApplication(), LoanDetailActivity.class)
                .putExtra(Intent.EXTRA_INDEX, platId));
        RunApp.run(600);
        return detail;
    }

    /** The next started intent for this class name (or action), skipping others. */
    private static Intent started(Activity activity, String name) {
        Intent next;
        // getNextStartedActivity removes each intent it returns, so intents skipped here are gone
        // for later calls; the method returns null once the queue is empty.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // Explicit intents are matched by component class name, and implicit ones such as
            // ACTION_CALL by their action.
            if (name.equals(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction())) {
                return next;
            }
        }
        return null;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        RunApp.run(400);
    }

    /** Logs in on FastLoginDialog with the SMS code the server sent; hands its result back to {@code from}. */
    private static void login(Activity from, Intent loginIntent, String tel) {
        // Fails early if the click led anywhere other than the quick login dialog.
        assertEquals(FastLoginDialog.class.getName(), loginIntent.getComponent().getClassName());
        Activity login = RunApp.start(loginIntent);
        RunApp.run(400);
        ((EditText) login.findViewById(R.id.phone)).setText(tel);
        // Clicking sms_code makes the server send a code, which lastSmsCode then reads back for
        // this number.
        click(login, R.id.sms_code);
        ((EditText) login.findViewById(R.id.sms_code_value)).setText(RunApp.server().lastSmsCode(tel));
        click(login, R.id.btn_sure);
        assertTrue(login.isFinishing());
        if (from != null) {
            // The opener gets RESULT_CANCELED with no data; callers click again afterwards rather
            // than relying on the result.
            shadowOf(from).receiveResult(loginIntent, Activity.RESULT_CANCELED, null);
            RunApp.run(500);
        }
    }

    /** Opens the picker of the spinner, turns the wheel to the row and presses OK. */
    private static void pick(Activity detail, int spinner, int row) {
        // The spinner click opens a dialog holding a LoopView; the row is set on the wheel
        // directly, and OK commits it.
        click(detail, spinner);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((LoopView) picker.findViewById(R.id.picker_view)).setCurrentPosition(row);
        picker.findViewById(R.id.btn_ok).performClick();
        RunApp.run(100);
    }

    /** The toolbar's menu item view (the favourite), as the user sees and taps it. */
    private static ActionMenuItemView favourite(Activity detail) {
        // Scans the toolbar's children for its ActionMenuView and returns that view's first item
        // view, or null if there is none.
        ViewGroup toolbar = detail.findViewById(R.id.tool_bar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.support.v7.widget.ActionMenuView) {
                return (ActionMenuItemView) ((ViewGroup) toolbar.getChildAt(i)).getChildAt(0);
            }
        }
        return null;
    }

    private static int favouriteIcon(Activity detail) {
        // The icon drawable's shadow gives the resource id it was created from, so tests compare
        // it with ic_fav and ic_unfav.
        return shadowOf(favourite(detail).getItemData().getIcon()).getCreatedFromResId();
    }

    @Test
    public void loanDetailShowsThePlatformAndPickersChangeTheRepayment() {
        Activity main = main();
        Activity detail = homeRow(main, 0); // 示例自营贷, monthly
        assertEquals("示例自营贷", text(detail, R.id.tool_bar_title));
        assertEquals("3000-20000", text(detail, R.id.loan_quota));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.loan_tag)).getChildCount());
        assertEquals("低息", ((TextView) ((ViewGroup) detail.findViewById(R.id.loan_tag)).getChildAt(1)).getText().toString());
        assertEquals("借款金额（3000-20000元）", text(detail, R.id.spinner_money_title));
        assertEquals("3000元", text(detail, R.id.spinner_money));
        assertEquals("3月", text(detail, R.id.spinner_time));
        // Three months of 3000 at 1.50% a month: 3000 * (1 + 3 * 0.015) / 3 = 1045.00.
        assertEquals("1045.00", text(detail, R.id.loan_repay_moeny));
        assertEquals("月利率", text(detail, R.id.hint));
        assertEquals("1.50%", text(detail, R.id.loan_cost));
        assertEquals("•按月等额还款•支持提前还款", text(detail, R.id.repay_mode));
        assertEquals("•身份证认证•手机运营商认证", text(detail, R.id.auth_mode));
        assertEquals("借款有风险，选择需谨慎；请按时还款，保持良好信用", text(detail, R.id.tips));
        // Closing the tip hides its parent container, not only the text.
        click(detail, R.id.close);
        assertEquals(View.GONE, ((View) detail.findViewById(R.id.tips).getParent()).getVisibility());

        // The help dialog repeats the rate label and shows 0.50% in its loan_money view.
        click(detail, R.id.btn_help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("月利率", text(help, R.id.rate1));
        assertEquals("0.50%", text(help, R.id.loan_money));
        help.dismiss();

        // monthly, per month: 20000 * (1 + 12 * 0.015) / 12 = 1966.666.. -> 1966.66 (floored)
        pick(detail, R.id.spinner_money, 3);
        // Amount row 3 gives 20000 and term row 2 gives 12 months, as the next two assertions
        // show.
        pick(detail, R.id.spinner_time, 2);
        assertEquals("20000元", text(detail, R.id.spinner_money));
        assertEquals("12月", text(detail, R.id.spinner_time));
        assertEquals("1966.66", text(detail, R.id.loan_repay_moeny));
        // 3000 * 1.18 / 12 = 295 exactly (float gives 294.99997)
        pick(detail, R.id.spinner_money, 0);
        // Only the amount is moved back to row 0, 3000, so the term stays at 12 months.
        assertEquals("295.00", text(detail, R.id.loan_repay_moeny));

        Activity daily = homeRow(main, 4); // 小树钱包, daily
        assertEquals("日利率", text(daily, R.id.hint));
        // daily, all at the end: 1000 * (1 + 14 * 0.0008) = 1011.20
        pick(daily, R.id.spinner_money, 2);
        // Amount row 2 gives 1000 and term row 1 gives 14 days.
        pick(daily, R.id.spinner_time, 1);
        assertEquals("1011.20", text(daily, R.id.loan_repay_moeny));
        // For a daily platform, the help dialog's labels change to daily rate and daily service
        // fee.
        click(daily, R.id.btn_help);
        help = ShadowDialog.getLatestDialog();
        assertEquals("日利率", text(help, R.id.rate1));
        assertEquals("日服务费", text(help, R.id.service));

        // 3000 * (1 + 6 * 0.013) / 6 = 539 exactly (float gives 538.99994)
        Activity blue = detail("10");
        pick(blue, R.id.spinner_time, 1);
        assertEquals("539.00", text(blue, R.id.loan_repay_moeny));
    }

    @Test
    public void favouriteAsksForLoginFirstThenTogglesItsIcon() {
        // Platform 2 starts unfavourited; the first tap, made while logged out, leads to the login
        // dialog instead of a change.
        Activity detail = detail("2");
        assertEquals(R.drawable.ic_unfav, favouriteIcon(detail));
        favourite(detail).performClick();
        login(detail, RunApp.next(detail, 500), "18804000011");

        // Once logged in, the same tap favourites the platform, and a new detail for 2 also shows
        // the filled icon, so the state outlasts this screen.
        favourite(detail).performClick();
        RunApp.run(500);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_fav, favouriteIcon(detail));
        assertEquals(R.drawable.ic_fav, favouriteIcon(detail("2")));

        // A third tap cancels the favourite and restores the empty icon.
        favourite(detail).performClick();
        RunApp.run(500);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_unfav, favouriteIcon(detail));
    }

    @Test
    public void applyOnAWebPlatformAsksOnBackAndRecordsTheLoan() {
        // A controller builds MainActivity, so the test can stop it under the detail and later
        // deliver a new intent to the same instance.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        RunApp.run(1500);
        RunApp.dropUpdatePrompt(mainController.get());
        Activity detail = homeRow(mainController.get(), 1); // 闪电借, a web platform
        mainController.pause().stop(); // under the detail, as on a device
        // Applying while logged out asks for a login first; the second click then applies.
        click(detail, R.id.get_money);
        login(detail, RunApp.next(detail, 500), "18804000021");

        click(detail, R.id.get_money);
        // A web platform's apply opens LoanWebAcitivy at that platform's page, here id 2.
        Intent webIntent = started(detail, LoanWebAcitivy.class.getName());
        assertEquals(base + "/page/plat?id=2", webIntent.getStringExtra("path"));
        Activity web = RunApp.start(webIntent);
        assertEquals("闪电借", text(web, R.id.tool_bar_title));
        // Back on this page asks whether the application was completed, instead of leaving.
        web.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否完成了申请？", text(ask, R.id.text));
        ask.findViewById(R.id.btn_sure).performClick(); // 已申请
        RunApp.run(500);

        // Confirming starts MainActivity with position 2, which selects the mine tab once the
        // intent is delivered.
        Intent mine = started(web, MainActivity.class.getName());
        assertEquals(2, mine.getIntExtra("position", -1));
        mainController.newIntent(mine).restart().resume(); // singleTask: the stopped MainActivity gets it
        RunApp.run(300);
        assertTrue(((CompoundButton) mainController.get().findViewById(R.id.mine)).isChecked());
        assertEquals("个人中心", text(mainController.get(), R.id.tool_bar_title));
        // A later detail for platform 2 reports the application as pending, so confirming also
        // recorded the loan.
        assertTrue(text(detail("2"), R.id.hint_text).startsWith("您已申请过该产品，当前申请中"));
    }

    @Test
    public void applyBranchesBySelfAndAuthorisingPlatforms() {
        main(); // loads the service phone number (Third/systemSet)
        Activity self = detail("1");
        // Platform 1 is applied for in the app itself: after login the first apply is accepted
        // with a toast, and a second one is refused.
        click(self, R.id.get_money);
        login(self, RunApp.next(self, 500), "18804000031");
        click(self, R.id.get_money);
        assertEquals("您的申请要求我们已受理，请耐心等待我们的回复", ShadowToast.getTextOfLatestToast());
        click(self, R.id.get_money);
        assertEquals("您已申请过借款", ShadowToast.getTextOfLatestToast());

        // Platform 3 needs authorising first: apply opens AuthroizeActivity, whose tip names the
        // platform, and confirming opens the platform page with open_id appended.
        Activity needsAuth = detail("3");
        click(needsAuth, R.id.get_money);
        Activity authorize = RunApp.start(started(needsAuth, AuthroizeActivity.class.getName()));
        assertEquals("月月花登录后开发者将获得以下权限", text(authorize, R.id.tips));
        click(authorize, R.id.btn_sure);
        String url = started(authorize, LoanWebAcitivy.class.getName()).getStringExtra("path");
        assertTrue(url, url.startsWith(base + "/page/plat?id=3&open_id="));

        // Platform 7 goes straight to its page with an open_id, with no authorising screen in
        // between.
        Activity authed = detail("7");
        click(authed, R.id.get_money);
        url = started(authed, LoanWebAcitivy.class.getName()).getStringExtra("path");
        assertTrue(url, url.startsWith(base + "/page/plat?id=7&open_id="));

        // Platform 6 is not open in the user's region, so apply opens EmptyLoanActivity with a tip
        // and recommended products.
        Activity closed = detail("6");
        click(closed, R.id.get_money);
        Activity empty = RunApp.start(started(closed, EmptyLoanActivity.class.getName()));
        RunApp.run(600);
        assertEquals("青禾贷", text(empty, R.id.tool_bar_title));
        assertEquals("很抱歉，青禾贷暂未对您所在的地区开放，看看下面这些产品吧", text(empty, R.id.tips));
        RecyclerView list = empty.findViewById(R.id.recycler_view);
        assertTrue(list.getChildCount() > 2);
        assertEquals(list.getWidth(), list.getChildAt(1).getWidth()); // a recommended row spans the list
        // The phone button asks for CALL_PHONE; once granted, an ACTION_CALL intent dials the
        // service number that main() loaded.
        empty.findViewById(R.id.phone).performClick();
        RunApp.grantPermissions(empty);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(empty).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(Uri.parse("tel://4008001234"), started(empty, Intent.ACTION_CALL).getData());
    }

    @Test
    public void webPageShowsTitleAndProgressAndHandsLinksOn() {
        Activity main = main();
        click(main, R.id.loan_gonglue); // the home's strategy picture: a page without a given title
        Activity web = RunApp.start(started(main, WebActivity.class.getName()));
        WebView webView = web.findViewById(R.id.webview);
        assertEquals(base + "/page/guide", shadowOf(webView).getLastLoadedUrl());
        // The chrome and view clients the activity installed are taken from the shadow WebView and
        // called directly to feed page events.
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ProgressBar progress = web.findViewById(R.id.progressBar);
        // Below 100 the bar shows with that value; at 100 it is hidden.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // With no title given at start, the page's title fills the toolbar.
        chrome.onReceivedTitle(webView, "借款攻略");
        assertEquals("借款攻略", text(web, R.id.tool_bar_title));

        // lyaction links are handled by the app and return true: type 1 with an id opens that loan
        // detail, and type 3 opens MainActivity at position 1.
        assertTrue(client.shouldOverrideUrlLoading(webView, "lyaction:type=1&id=3"));
        assertEquals("3", started(web, LoanDetailActivity.class.getName()).getStringExtra(Intent.EXTRA_INDEX));
        assertTrue(client.shouldOverrideUrlLoading(webView, "lyaction:type=3"));
        assertEquals(1, started(web, MainActivity.class.getName()).getIntExtra("position", -1));
        // A link to an apk file goes out through ACTION_VIEW, while another page of the site loads
        // in the same WebView.
        client.shouldOverrideUrlLoading(webView, base + "/files/app.apk");
        assertEquals(Uri.parse(base + "/files/app.apk"), started(web, Intent.ACTION_VIEW).getData());
        client.shouldOverrideUrlLoading(webView, base + "/page/activity");
        assertEquals(base + "/page/activity", shadowOf(webView).getLastLoadedUrl());

        // a page's file input: storage refused -> a notice; granted -> the chooser, whose pick goes back to the page
        final Uri[][] picked = {new Uri[0]};
        // The callback records what the page receives; the first request is answered with camera
        // granted and read storage denied.
        chrome.onShowFileChooser(webView, value -> picked[0] = value, null);
        web.onRequestPermissionsResult(5058, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(web.getString(R.string.permission_read_storage), ShadowToast.getTextOfLatestToast());
        assertNull(picked[0]); // the page hears that nothing was picked
        chrome.onShowFileChooser(webView, value -> picked[0] = value, null);
        // After the second request, granting the permissions starts a chooser for result wrapping
        // ACTION_GET_CONTENT, and the returned URI reaches the callback as a one-element array.
        RunApp.grantPermissions(web);
        ShadowActivity.IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(Uri.parse("content://media/1"), picked[0][0]);
    }

    @Test
    public void loggedInSessionReachesTheWebViewsAndTheCreditTab() {
        Activity main = main();
        // A login with no opener still sets sessionId on LoanApp, which then appears as a
        // PHPSESSID cookie on pages opened afterwards.
        login(null, new Intent(main, FastLoginDialog.class), "18804000041");
        String session = "PHPSESSID=" + LoanApp.getInstance().sessionId;
        assertNotNull(LoanApp.getInstance().sessionId);

        // A title passed to WebActivity.start is kept, and a page title arriving later does not
        // replace it.
        WebActivity.start(main, "帮助中心", base + "/page/guide");
        Activity web = RunApp.start(started(main, WebActivity.class.getName()));
        assertEquals(session, CookieManager.getInstance().getCookie(base + "/page/guide"));
        WebView webView = web.findViewById(R.id.webview);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "other");
        assertEquals("帮助中心", text(web, R.id.tool_bar_title));

        // The credit tab hosts a WebView fragment tagged WebFragment, which loads the credit page
        // carrying the same session cookie.
        click(main, R.id.credit);
        assertEquals("信用查询", text(main, R.id.tool_bar_title));
        WebView credit = (WebView) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("WebFragment").getView();
        assertEquals(base + "/page/credit", shadowOf(credit).getLastLoadedUrl());
        assertEquals(session, CookieManager.getInstance().getCookie(base + "/page/credit"));
        WebViewClient client = shadowOf(credit).getWebViewClient();
        // A tapped link loads in the tab (the WebView's own load stood in by loadUrl), then is handed on.
        assertFalse(client.shouldOverrideUrlLoading(credit, "lyaction:type=1&id=2"));
        // Returning false lets the tab load the link itself; onPageFinished for that URL hands it
        // on, here to the loan detail for id 2.
        credit.loadUrl("lyaction:type=1&id=2");
        client.onPageFinished(credit, "lyaction:type=1&id=2");
        assertEquals("2", started(main, LoanDetailActivity.class.getName()).getStringExtra(Intent.EXTRA_INDEX));
        // Another page of the site goes to WebActivity by path while the tab reloads its credit
        // page, which stays the last loaded URL.
        credit.loadUrl(base + "/page/share");
        client.onPageFinished(credit, base + "/page/share");
        assertEquals(base + "/page/share", started(main, WebActivity.class.getName()).getStringExtra("path"));
        assertEquals(base + "/page/credit", shadowOf(credit).getLastLoadedUrl());
        // Its own page redirected, or a failed load's blank page, stays in the tab.
        client.onPageFinished(credit, base + "/page/credit?from=redirect");
        // A load error followed by about:blank finishing starts nothing, and the tab keeps the
        // blank page loaded.
        client.onReceivedError(credit, WebViewClient.ERROR_HOST_LOOKUP, "offline", base + "/page/credit");
        client.onPageFinished(credit, "about:blank");
        assertNull(started(main, WebActivity.class.getName()));
        assertEquals("about:blank", shadowOf(credit).getLastLoadedUrl());
    }
}
