/*
 * Exercises the screens reached from the main activity's mine tab under Robolectric: favourites
 * with swipe-to-cancel rows, settings with its version check and developer entry, feedback, the
 * message centre, message switches, and the about and auth pages. Before every test, setUp calls
 * RunApp.server() and then RunApp.newProcess(). Most tests reach their screen through mineTab,
 * which logs in with a phone number used only by that test. Screens open by clicking a view and
 * starting the intent that RunApp.next returns. RunApp.run calls between steps let queued work
 * land before assertions read the views. The touch helpers dispatch raw MotionEvent sequences, so
 * the row swipe and the outside-tap handling see real gestures rather than performClick.
 */
package com.by.loan;

import static com.by.loan.RunApp.find;
import static com.by.loan.RunApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.by.loan.ui.DialogActivity;
import com.by.loan.ui.center.AboutActivity;
import com.by.loan.ui.center.AuthActivity;
import com.by.loan.ui.center.FeedbackActivity;
import com.by.loan.ui.center.MyFavActivity;
import com.by.loan.ui.center.SettingsActivity;
import com.by.loan.ui.login.LoginActivity;
import com.by.loan.ui.login.SetPasswordActivity;
import com.by.loan.ui.main.LoanDetailActivity;
import com.by.loan.ui.main.MainActivity;
import com.by.loan.ui.msg.MessageActivity;
import com.by.loan.ui.msg.MessageSettingActivity;
import com.by.loan.ui.web.WebActivity;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.PrefsUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites, settings, feedback, message centre, message settings, about and auth. */
@RunWith(RobolectricTestRunner.class)
public class CenterTest {
    /**
     * Both calls run before each test, server first and then newProcess, in the same order the
     * other test classes use.
     */
    @Before
    public void setUp() {
        RunApp.server();
        RunApp.newProcess();
    }

    /**
     * Builds an explicit intent from the Robolectric application context, for screens started
     * directly rather than through a click.
     */
    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Logs in through the code login with the given number, then opens the main screen's mine tab. */
    private static Activity mineTab(String tel) {
        // The login screen is started and RunApp.login drives it with tel; the assertion right
        // after stops the test here on a failed login instead of surfacing later as a wrong
        // screen.
        RunApp.login(RunApp.start(intent(LoginActivity.class)), tel);
        assertTrue(CommonUtil.isLoggedIn());
        Activity main = RunApp.start(intent(MainActivity.class));
        // The update prompt is dropped before the tab tap, so it cannot be taken for the next
        // screen opened from main.
        RunApp.dropUpdatePrompt(main);
        main.findViewById(R.id.mine).performClick();
        // 300 ms lets the tab switch settle before callers read or click views of the mine page.
        RunApp.run(300);
        return main;
    }

    /** Opens settings from the mine tab and drops the update prompt of its own check on open. */
    private static Activity settings(Activity main) {
        Activity settings = open(main, R.id.settings);
        // Without this, the check's prompt would be the next started intent, and later open calls
        // on settings would pick it up instead of the screen they clicked.
        RunApp.dropUpdatePrompt(settings);
        return settings;
    }

    /** Clicks the view and starts the activity it opens. */
    private static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        // The intent fetched for the click is started as a real activity; the 500 ms run
        // afterwards gives its first load time to land.
        Activity next = RunApp.start(RunApp.next(from, 1000));
        RunApp.run(500);
        return next;
    }

    /**
     * Rows are counted among the list's attached children, so row 0 is the first laid-out row.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A horizontal finger drag across the list's row, from near its right edge by dx pixels. */
    private static void drag(RecyclerView list, int row, int dx) {
        View child = list.getChildAt(row);
        // The touch begins 30 px inside the right edge at the row's vertical middle; with dx -200,
        // moves go to x-50, x-100, x-150 and x-200 at 20 ms steps, and the lift comes at x-200
        // after 100 ms.
        float x = list.getWidth() - 30, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        // 100 ms lets the row finish snapping open or shut before the caller reads the cancel
        // button's position.
        RunApp.run(100);
    }

    /** A finger tap on the view through the activity's window: down, a 2-pixel wobble, up, frames between. */
    private static void tap(Activity activity, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window location plus half the size gives the view's centre in decor-view coordinates, so
        // the event passes through the whole window's dispatch, as a touch outside an open row
        // would.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(t, t + 40 * i, actions[i], x + (i > 0 ? 2 : 0), y + (i > 0 ? 1 : 0), 0));
            // Each 40 ms run between events lets frames and pending callbacks run, as on a device.
            RunApp.run(40);
        }
    }

    @Test
    public void favouritesListCancelBySwipeAndOpenDetail() {
        Activity main = mineTab("13928000101");
        // Each detail is opened with its platform id in EXTRA_INDEX; by the title assertions
        // below, the later favourite, 3, is listed first.
        for (String plat : new String[]{"2", "3"}) { // collected from each loan detail's favourite item
            Activity detail = RunApp.start(intent(LoanDetailActivity.class).putExtra(Intent.EXTRA_INDEX, plat));
            RunApp.run(400);
            // Menu item 0, the favourite, is selected directly on the activity. No login prompt
            // comes, because mineTab has already logged in.
            detail.onOptionsItemSelected(((Toolbar) detail.findViewById(R.id.tool_bar)).getMenu().getItem(0));
            RunApp.run(400);
        }
        Activity fav = open(main, R.id.my_fav);
        RecyclerView list = fav.findViewById(R.id.recycler_view);
        assertEquals(2, list.getChildCount());
        assertEquals("月月花", rowText(list, 0, R.id.title));
        assertEquals("闪电借", rowText(list, 1, R.id.title));

        // The row is a ViewGroup whose third child is the cancel button; while shut, the button's
        // left edge sits at the row's width, just past the visible part.
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        View cancel = row.getChildAt(2);
        drag(list, 0, -30); // too short: the row snaps shut, its cancel button stays off screen
        assertEquals(row.getWidth(), cancel.getLeft());
        // A drag mostly down, after a small drift left, goes on to the list, which takes it from the row.
        int[] dragging = {0};
        // Counts the list's entries into the dragging state, to show that the vertical drag
        // reached the list exactly once.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) dragging[0]++;
            }
        });
        float x = list.getWidth() - 30, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Offsets from the start point: a 12 px drift left with 3 px down, then 40 and 80 px down
        // with little more leftward; the last point repeats for the UP, so the lift adds no
        // movement.
        int[][] path = {{0, 0}, {-12, 3}, {-14, 40}, {-16, 80}, {-16, 80}};
        for (int i = 0; i < path.length; i++) {
            // The first event is DOWN and the last is UP; every one between is a MOVE, 20 ms
            // apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < path.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, x + path[i][0], y + path[i][1], 0));
        }
        RunApp.run(100);
        assertEquals(1, dragging[0]);
        // The row never opened, because the vertical drag moved the list instead.
        assertEquals(row.getWidth(), cancel.getLeft());
        // A 200 px drag left passes the snap point, so the row stays open with its cancel button
        // pulled into view.
        drag(list, 0, -200);
        assertTrue(cancel.getLeft() < row.getWidth());
        tap(fav, fav.findViewById(R.id.tool_bar_title)); // a tap outside the open row closes it
        assertEquals(row.getWidth(), cancel.getLeft());
        drag(list, 0, -200);
        // Tapping the open row's cancel button removes the favourite, as the toast and the single
        // remaining row confirm.
        tap(fav, cancel);
        RunApp.run(500);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getChildCount());
        assertEquals("闪电借", rowText(list, 0, R.id.title));

        // The remaining row opens its detail with platform id 2 in EXTRA_INDEX.
        list.getChildAt(0).performClick();
        Intent detail = RunApp.next(fav, 500);
        assertEquals(LoanDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra(Intent.EXTRA_INDEX));
        // A freshly started favourites screen loads its list again and still has one row, so the
        // cancel outlasts the old screen.
        RecyclerView reopened = RunApp.start(intent(MyFavActivity.class)).findViewById(R.id.recycler_view);
        RunApp.run(500);
        assertEquals(1, reopened.getChildCount());
    }

    @Test
    public void settingsChecksTheVersionAndOpensItsEntries() {
        Activity settings = open(mineTab("13928000201"), R.id.settings);
        Intent prompt = RunApp.next(settings, 10000); // the check on open finds 2.4.0
        assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(Arrays.asList("立即更新", "忽略此版本", "以后再说"), Arrays.asList(prompt.getStringArrayExtra("param")));
        // The check also sets new_version in file_common, and the version view stays hidden.
        assertTrue(PrefsUtil.getBoolean("file_common", "new_version"));
        assertEquals(View.GONE, settings.findViewById(R.id.version).getVisibility());

        RunApp.start(prompt);
        // The dialog's ListView is found by type in its decor view; position 0 is the header and
        // position 1 the first option.
        ListView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        options.performItemClick(null, 2, 0); // below the "发现新版本" header: 忽略此版本
        // Ignoring stores the offered version under the ingore_version key.
        assertEquals("2.4.0", PrefsUtil.getString("file_common", "ingore_version"));
        settings.findViewById(R.id.check_version).performClick(); // a manual check still offers it
        assertEquals(DialogActivity.class.getName(), RunApp.next(settings, 10000).getComponent().getClassName());
        // Each entry is opened in turn from the same settings activity; open starts the intent
        // that each click fires.
        assertEquals(SetPasswordActivity.class, open(settings, R.id.set_pwd).getClass());
        assertEquals(FeedbackActivity.class, open(settings, R.id.feedback).getClass());
        assertEquals(MessageSettingActivity.class, open(settings, R.id.message).getClass());

        assertEquals(View.GONE, settings.findViewById(R.id.dev).getVisibility()); // developer mode is off
        // A password login on the login screen's second page, with this number and password, turns
        // the developer entry on and announces it with a toast.
        LoginActivity login = (LoginActivity) RunApp.start(intent(LoginActivity.class));
        ((ViewPager) login.findViewById(R.id.view_pager)).setCurrentItem(1);
        RunApp.run(200);
        View page = login.getSupportFragmentManager().getFragments().get(1).getView(); // the password tab
        ((EditText) page.findViewById(R.id.phone)).setText("13928000201");
        ((EditText) page.findViewById(R.id.password)).setText("58#4#58");
        page.findViewById(R.id.btn_sure).performClick();
        assertEquals("您开启了开发者选项", ShadowToast.getTextOfLatestToast());
        // A freshly started settings screen shows the dev row, which opens DevActivity; the new
        // screen's own update prompt is dropped first.
        settings = RunApp.start(intent(SettingsActivity.class));
        RunApp.dropUpdatePrompt(settings);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.dev).getVisibility());
        assertEquals(DevActivity.class, open(settings, R.id.dev).getClass());
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() {
        // Goes through settings(), which drops the settings update prompt so that open picks up
        // the feedback screen.
        Activity feedback = open(settings(mineTab("13928000301")), R.id.feedback);
        EditText text = feedback.findViewById(R.id.text);
        // Whitespace alone counts as blank: the screen stays open and shows a prompt toast.
        text.setText("   ");
        feedback.findViewById(R.id.submit).performClick(); // blank: refused before sending
        RunApp.run(300);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        text.setText("希望额度再高一些");
        feedback.findViewById(R.id.submit).performClick();
        RunApp.run(500);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // After a successful send the screen finishes itself, and the server's feedback record
        // holds the text, prefixed by the sender's number and a colon.
        assertTrue(feedback.isFinishing());
        assertTrue(RunApp.server().feedback().contains("13928000301: 希望额度再高一些"));
    }

    @Test
    public void messageCentreListsUnreadMessagesAndOpensThem() {
        Activity main = mineTab("13928000401");
        // The first child of the toolbar's ActionMenuView is the message icon; its click starts
        // the message centre.
        find(main.findViewById(R.id.tool_bar), ActionMenuView.class).getChildAt(0).performClick(); // the message icon
        Activity messages = RunApp.start(RunApp.next(main, 500));
        RunApp.run(500);
        RecyclerView list = messages.findViewById(R.id.recycler_view);
        // Two messages are listed; the second is unread and carries a red point.
        assertEquals(2, list.getChildCount());
        assertEquals("防骗提醒：放款前收费都是骗局", rowText(list, 1, R.id.title));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.red_point).getVisibility());
        // Opening a message starts WebActivity with the message's title, and a path ending in its
        // id, s2.
        list.getChildAt(1).performClick();
        Intent page = RunApp.next(messages, 500);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("防骗提醒：放款前收费都是骗局", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("path").endsWith("/page/msg?id=s2"));

        // A newly started message centre loads the list again, and the opened message now counts
        // as read.
        list = RunApp.start(intent(MessageActivity.class)).findViewById(R.id.recycler_view);
        RunApp.run(500); // now read: no points
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.red_point).getVisibility());
    }

    @Test
    public void messageSettingsSwitchAndReopenStored() {
        Activity settings = settings(mineTab("13928000501"));
        Activity switches = open(settings, R.id.message);
        // Both switches start checked; clicking repay turns it off, and the change holds across
        // reopening while progress stays on.
        assertTrue(((CheckBox) switches.findViewById(R.id.message_progress)).isChecked());
        assertTrue(((CheckBox) switches.findViewById(R.id.message_repay)).isChecked());
        switches.findViewById(R.id.message_repay).performClick();
        RunApp.run(500);
        // open on the same settings activity starts a new message settings screen, so the checks
        // come from stored state rather than from the old views.
        switches = open(settings, R.id.message);
        assertTrue(((CheckBox) switches.findViewById(R.id.message_progress)).isChecked());
        assertFalse(((CheckBox) switches.findViewById(R.id.message_repay)).isChecked());
    }

    @Test
    public void aboutAndAuthPagesShowTheirContent() {
        // About and auth need no login and are started directly.
        Activity about = RunApp.start(intent(AboutActivity.class));
        assertEquals("关于" + about.getString(R.string.app_name), text(about, R.id.tool_bar_title));
        assertEquals("版本号:V2.3.1", text(about, R.id.version));
        Activity auth = RunApp.start(intent(AuthActivity.class));
        RunApp.run(100);
        assertEquals("授权认证", text(auth, R.id.tool_bar_title));
        RecyclerView list = auth.findViewById(R.id.recycler_view);
        // Each auth row's name and status are joined and closed with a semicolon, so a single
        // assertion checks the order, names and states of all rows at once.
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            rows += rowText(list, i, R.id.name) + rowText(list, i, R.id.status) + ";";
        }
        assertEquals("京东已认证;运营商未认证;淘宝已认证;芝麻信用未认证;", rows);
    }
}
