/*
 * These Robolectric tests exercise MainActivity's home tab, its query tab and the questionnaire
 * that the query tab's menu opens. They use real clicks, synthetic touch gestures and timed
 * RunApp.run calls. Each test starts from a fresh RunApp.server() and RunApp.newProcess().
 * startMain then builds MainActivity, and each check reads views by id, either for what the
 * server's data rendered or for the Intent that the last tap started. Any action whose effect
 * arrives later is followed by RunApp.run before the next assertion, so the assertion sees the
 * updated views and not the old ones. tap and drag build MotionEvents because some listeners here
 * react to touch handling rather than to performClick.
 */
package com.by.loan;

import static com.by.loan.RunApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.by.loan.ui.center.BaseInfoActivity;
import com.by.loan.ui.login.LoginActivity;
import com.by.loan.ui.main.LoanDetailActivity;
import com.by.loan.ui.main.MainActivity;
import com.by.loan.ui.web.WebActivity;
import com.by.loan.ui.widget.LoanItemView;
import com.by.loan.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home tab, the query tab and the precise recommendation questionnaire. */
@RunWith(RobolectricTestRunner.class)
public class LoansTest {
    /**
     * Controller of the MainActivity that startMain built most recently. Each startMain call
     * overwrites it, and homeTabShowsTheServersContentAndItsTapsLeadOn uses it to deliver a new
     * Intent to the running activity.
     */
    private ActivityController<MainActivity> main;

    /**
     * Runs before every test, so no test inherits another test's login. The loan_apply filter
     * relies on this: it hides apply_title when logged out and shows it after login.
     */
    @Before
    public void setUp() {
        RunApp.server();
        RunApp.newProcess();
    }

    @Test
    public void homeTabShowsTheServersContentAndItsTapsLeadOn() {
        Activity a = startMain();
        ViewGroup banner = a.findViewById(R.id.view_pager);
        // The banner's child 1 holds one dot view per ad, so three children means the server sent
        // three ads.
        assertEquals(3, ((ViewGroup) banner.getChildAt(1)).getChildCount()); // a dot per ad of position 1
        ViewGroup tags = a.findViewById(R.id.loan_tag);
        assertEquals("大额分期", text(tags.getChildAt(1), R.id.loan_title));
        assertEquals("热门推荐", text((View) a.findViewById(R.id.loan_more).getParent(), R.id.loan_title));
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // The adapter count covers every row type the home list mixes, including loan rows, the
        // image row and the text row checked below.
        assertEquals(9, list.getAdapter().getItemCount());
        assertTrue(list.getChildAt(0) instanceof LoanItemView);
        assertTrue(list.getChildAt(2) instanceof ImageView); // the image row
        assertTrue(((TextView) list.getChildAt(5)).getText().toString().startsWith("借款攻略"));
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.recycler_view2)).getChildCount());
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recycler_view3)).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.loan_gonglue).getVisibility());

        // Inside the banner, child 0 is the pager and child 1 is the dot strip. The casts rely on
        // that order.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        ViewGroup dots = (ViewGroup) banner.getChildAt(1);
        // Pager positions run one ahead of dot indices. Position 3 lights dot index 2 and leaves
        // dot 0 unlit, so position 1 shows the first ad.
        pager.setCurrentItem(3, false); // the dots follow the pages: the third ad's
        assertTrue(dots.getChildAt(2).isSelected() && !dots.getChildAt(0).isSelected());
        pager.setCurrentItem(1, false);
        // The page is looked up by its position tag rather than by child index, because a
        // ViewPager's child order need not match page positions.
        pageAt(pager, 1).performClick(); // ad 1, type 1
        Intent next = RunApp.next(a, 1000);
        assertEquals(LoanDetailActivity.class.getName(), next.getComponent().getClassName());
        // The ad's id travels as a String in Intent.EXTRA_INDEX, not as an int.
        assertEquals("1", next.getStringExtra(Intent.EXTRA_INDEX));
        pageAt(pager, 2).performClick(); // ad 2, type 2
        next = RunApp.next(a, 1000);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("新手借款指南", next.getStringExtra("title"));

        // The tags are cleared first so that finding four of them afterwards proves the pull to
        // refresh rebuilt them from a new reply.
        tags.removeAllViews();
        drag(a.findViewById(R.id.refresh_layout), 300); // pull to refresh
        RunApp.run(800);
        assertEquals(4, tags.getChildCount());

        a.findViewById(R.id.loan_more).performClick();
        assertEquals(1, RunApp.next(a, 1000).getIntExtra("position", 0));
        tags.getChildAt(1).performClick();
        next = RunApp.next(a, 1000);
        assertEquals("2", next.getBundleExtra("params").getString("tag"));
        // Delivering the tag's Intent through newIntent makes the running MainActivity switch to
        // the query tab with tag "2" as its filter, instead of a new activity starting.
        main.newIntent(next);
        RunApp.run(1000);
        assertEquals("大额分期", text(query(a), R.id.loan_type));
        // The spaces around 6 keep counts such as 16 or 60 from matching.
        assertTrue(text(queryList(a).getChildAt(0), R.id.count).contains(" 6 ")); // six loans carry tag 2

        // The user leaves before the tab's content arrives: the late answers find its views gone.
        RunApp.serverAnswers("Sysad/getSysAd", 500, data -> data);
        // Both home calls are answered 500 ms late and passed through unchanged, so they land
        // after the activity below is finished and destroyed.
        RunApp.serverAnswers("loanPlat/index", 500, data -> data);
        // This is a second MainActivity, separate from the one in the main field, so destroying it
        // leaves the rest of the test untouched.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        left.get().finish();
        left.pause().stop().destroy();
        // Nothing is asserted after this wait; the test fails only if a late reply throws while
        // touching destroyed views.
        RunApp.run(1500);
    }

    @Test
    public void queryTabPagesAndItsPopupsFilterAndSort() {
        Activity a = startQuery();
        RecyclerView list = queryList(a);
        // Worked count: one header, ten loans from page 1 and one footer give 12 adapter items.
        assertEquals(10 + 2, list.getAdapter().getItemCount()); // header, page 1, footer
        // Position 11 is the footer. Scrolling it into view puts the list at its end, where an
        // upward drag asks for the next page.
        list.scrollToPosition(11);
        RunApp.run(200);
        // A negative dy drags upward, which the refresh layout treats as a request for more.
        drag(query(a).findViewById(R.id.refresh_layout), -300); // load more
        RunApp.run(1000);
        list.scrollToPosition(15);
        RunApp.run(200);
        assertEquals("百川信用", text(list.getChildAt(list.getChildCount() - 2), R.id.tv_title)); // page 2's last
        // The footer's end text shows that page 2 was the last page.
        assertEquals("没有更多了", ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString());

        query(a).findViewById(R.id.loan_money).performClick();
        // ListView item clicks come from the list's own touch handling, so a touch on the row's
        // centre is sent instead of performClick on the row.
        tap((ListView) popup(a), 2);
        RunApp.run(1000);
        assertEquals("1000-5000元", text(query(a), R.id.loan_money));
        // Picking an option also closes the money popup.
        assertFalse(shadowOf(a.getApplication()).getLatestPopupWindow().isShowing());
        assertTrue(text(list.getChildAt(0), R.id.count).contains(" 11 "));
        query(a).findViewById(R.id.loan_type).performClick();
        tap((ListView) popup(a), 3);
        RunApp.run(1000);
        assertEquals("新品上线", text(query(a), R.id.loan_type));
        assertTrue(text(list.getChildAt(0), R.id.count).contains(" 4 "));

        query(a).findViewById(R.id.loan_apply).performClick();
        // popup waits briefly so the new popup's content view is laid out before it is read.
        View filter = popup(a);
        // When logged out, the filter hides its apply section. The next test shows it visible
        // after login.
        assertEquals(View.GONE, filter.findViewById(R.id.apply_title).getVisibility()); // logged out
        ((RecyclerView) filter.findViewById(R.id.recycler_view)).getChildAt(3).performClick(); // 放款最快
        filter.findViewById(R.id.btn_ok).performClick();
        RunApp.run(1000);
        // After the sort option is applied, rows 1 and 2 (row 0 is the header) come in that order.
        assertEquals("小树钱包", text(list.getChildAt(1), R.id.tv_title));
        assertEquals("易米花", text(list.getChildAt(2), R.id.tv_title));
    }

    @Test
    public void appliedFilterWithNoResultShowsTheNoticeAndRecommendations() {
        // Logging in before the query tab opens makes the filter popup include the applied-status
        // section.
        login("13880300001");
        Activity a = startQuery();
        query(a).findViewById(R.id.loan_apply).performClick();
        View filter = popup(a);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.apply_title).getVisibility());
        ((RecyclerView) filter.findViewById(R.id.recycler_view2)).getChildAt(2).performClick(); // 已申请
        // The rewrite drops the list key whenever count is 0, so the app must cope with a reply
        // that has no list at all, not just an empty one.
        RunApp.serverAnswers("loanSearch/search", 0, data -> { // a back end that leaves out an empty list
            if (data.getAsJsonObject().get("count").getAsInt() == 0) data.getAsJsonObject().remove("list");
            return data;
        });
        filter.findViewById(R.id.btn_ok).performClick();
        RunApp.run(1000);
        RecyclerView list = queryList(a);
        View header = list.getChildAt(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.empty).getVisibility());
        // A height above 1 shows the header actually expanded to show the notice rather than
        // staying collapsed.
        assertTrue(header.getHeight() > 1);
        assertEquals(View.GONE, header.findViewById(R.id.count).getVisibility());
        // Worked count: the five recommended loans plus header and footer give 7 adapter items.
        assertEquals(5 + 2, list.getAdapter().getItemCount()); // loanSearch/recommend
        assertEquals("示例自营贷", text(list.getChildAt(1), R.id.tv_title));
    }

    @Test
    public void preciseRecommendationAsksLoginThenSubmitsPickedAnswers() {
        Activity a = startQuery();
        MenuItem item = shadowOf(a).getOptionsMenu().getItem(0);
        assertEquals("精准推荐", item.getTitle().toString());
        // This selects the menu item the way the options panel would, and it works without the
        // menu being shown.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        // A logged-out user is sent to LoginActivity instead of the questionnaire.
        assertEquals(LoginActivity.class.getName(), RunApp.next(a, 500).getComponent().getClassName());
        login("13880300002");
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        Intent intent = RunApp.next(a, 500);
        // Robolectric does not launch started activities, so the questionnaire is built by hand
        // from the Intent that MainActivity started.
        ActivityController<BaseInfoActivity> info = Robolectric.buildActivity(BaseInfoActivity.class, intent).setup();
        Activity b = info.get();
        RunApp.run(1000);
        RecyclerView rows = b.findViewById(R.id.recycler_view);
        assertEquals(6, rows.getChildCount());
        assertFalse(b.findViewById(R.id.submit).isEnabled()); // nothing answered yet

        rows.getChildAt(0).performClick();
        RunApp.run(300);
        // Cancelling the first row's picker must leave its answer empty, which is checked further
        // down.
        picker().getRootView().findViewById(R.id.btn_cancel).performClick();
        rows.getChildAt(1).performClick(); // 月收入
        RunApp.run(300);
        View wheel = picker();
        long t = SystemClock.uptimeMillis();
        // Worked example: for a 500 px wheel, 250 + 100 = 350 px, one fifth of the height below
        // the middle.
        float y = wheel.getHeight() / 2f + wheel.getHeight() / 5f; // the row below the middle one
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // The wait gives the wheel time to scroll the tapped row into the middle before OK reads
        // the selection.
        RunApp.run(800);
        wheel.getRootView().findViewById(R.id.btn_ok).performClick();
        RunApp.run(200);
        assertEquals("", text(rows.getChildAt(0), R.id.answer));
        assertEquals("3000-5000元", text(rows.getChildAt(1), R.id.answer));
        assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        b.findViewById(R.id.submit).performClick();
        RunApp.run(800);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        // full_percent is still 0 here; it only rises once MainActivity receives the
        // questionnaire's result and refreshes it.
        assertEquals(0, PrefsUtil.getInt("file_userinfo", "full_percent"));
        // The result is delivered to MainActivity under the same Intent it started, which triggers
        // its refresh of the user's info.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        RunApp.run(800);
        assertTrue(PrefsUtil.getInt("file_userinfo", "full_percent") > 0); // User/fullInfo
    }

    /** Logs in as a user does: phone, SMS code from the stand-in server, agreement, 登录. */
    private static void login(String tel) {
        // RunApp.start launches LoginActivity from the Intent, and RunApp.login then fills the
        // form and submits it.
        RunApp.login(RunApp.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), tel);
        // The latest toast becomes the failure message, so a refused login reports what the app
        // said.
        assertTrue(ShadowToast.getTextOfLatestToast(), PrefsUtil.getBoolean("file_userinfo", "is_login"));
    }

    private Activity startQuery() {
        Activity a = startMain();
        // Switching to the query tab loads its first page, and the wait lets that reply arrive
        // before callers read the list.
        a.findViewById(R.id.query).performClick();
        RunApp.run(1000);
        return a;
    }

    private Activity startMain() {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // The wait lets the home tab's requests complete before dropUpdatePrompt closes any update
        // prompt that would otherwise cover the views.
        RunApp.run(1500);
        RunApp.dropUpdatePrompt(main.get());
        return main.get();
    }

    /** The shown SinglePickerDialog's wheel. */
    private static View picker() {
        // Every window root is scanned and the last shown one that holds a picker_view wins. The
        // result is null when no picker is shown.
        View wheel = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown() && root.findViewById(R.id.picker_view) != null) {
                wheel = root.findViewById(R.id.picker_view);
            }
        }
        return wheel;
    }

    /** The content of the popup just opened, once laid out. */
    private static View popup(Activity a) {
        RunApp.run(100);
        return shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A finger tap on the list's row at the given position. */
    private static void tap(ListView list, int position) {
        // Child index equals list position only while the list is scrolled to its top, which holds
        // for a popup that has just opened.
        View row = list.getChildAt(position);
        long t = SystemClock.uptimeMillis();
        // Left and top are relative to the list, so this point is the row's centre in the list's
        // own coordinates, where its touch handling expects it.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View pageAt(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Boxing the position and calling equals also copes with pages whose tag is unset or
            // is not an Integer.
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag(R.id.loan_tag))) {
                return pager.getChildAt(i);
            }
        }
        // A missing page fails the test with its position instead of returning null.
        throw new AssertionError("no page " + position);
    }

    private static View query(Activity a) {
        // The tab is found by its fragment tag, so this call throws if the query tab was never
        // added.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("QueryFragment").getView();
    }

    private static RecyclerView queryList(Activity a) {
        return query(a).findViewById(R.id.recycler_view);
    }

    /** A finger drag of dy pixels down (positive) or up (negative) from the view's middle. */
    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the view's centre, so a drag of up to half the height stays inside
        // it.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Worked example: with dy = 300 the moves reach y + 60, +120, +180, +240 and +300, 10 ms
        // apart, and the up event lands at t + 60.
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
