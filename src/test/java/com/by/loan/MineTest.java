/*
 * These Robolectric tests cover MainActivity's mine tab and the screens it opens: the loan lists,
 * loan detail, personal info and pictures, plus the avatar and share dialogs. Robolectric does not
 * launch started activities. Each test therefore takes the next started Intent from the shadow
 * activity, starts or builds that activity itself, and hands results back with receiveResult.
 * login drives LoginActivity, while api and addLoans create loans directly through ApiClient.
 * Image picks are answered by the Gallery provider, which pickedImage points at a real PNG file.
 * Every click is followed by a RunApp.run wait so that debouncing and server replies settle before
 * the assertions.
 */
package com.by.loan;

import static com.by.loan.RunApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.by.loan.net.ApiClient;
import com.by.loan.net.ApiObserver;
import com.by.loan.ui.center.AllInfoActivity;
import com.by.loan.ui.center.MyLoanActivity;
import com.by.loan.ui.center.MyLoanDetailActivity;
import com.by.loan.ui.login.LoginActivity;
import com.by.loan.ui.main.LoanDetailActivity;
import com.by.loan.ui.main.MainActivity;
import com.by.loan.ui.web.LoanWebAcitivy;
import com.by.loan.ui.widget.loop.LoopView;
import com.by.loan.util.PrefsUtil;
import com.umeng.socialize.ShareAction;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Each test starts with a new server and process, so logins and loans made in one test are
     * never seen by the next.
     */
    @Before
    public void setUp() {
        RunApp.server();
        RunApp.newProcess();
    }

    // ---- helpers ----

    /** Logs in through the app's code login with the SMS the stand-in sends, and closes the login screen. */
    static void login(String tel) {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        RunApp.login(c.get(), tel);
        // The login screen is torn down after logging in, so later screens start with only the
        // saved login state.
        c.pause().stop().destroy();
    }

    /** MainActivity from its start, the home notice closed, on the mine tab. */
    static ActivityController<MainActivity> mainOnMine() {
        // The activity is built without an Intent, unlike LoansTest, and the wait lets the
        // start-up requests finish before the prompts are dealt with.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        RunApp.run(600);
        RunApp.dropUpdatePrompt(c.get());
        Dialog notice = ShadowDialog.getLatestDialog();
        // The latest dialog may be null or already gone; the home notice is cancelled only when it
        // is actually showing.
        if (notice != null && notice.isShowing()) notice.findViewById(R.id.btn_cancel).performClick();
        // Clicking the mine tab's view loads MineFragment, which mine and childDialog look up by
        // tag afterwards.
        c.get().findViewById(R.id.mine).performClick();
        RunApp.run(600);
        return c;
    }

    /** One action of the app's API, as the logged-in app sends it (to make loans the plain way). */
    void api(String action, String... kv) {
        // kv holds key and value pairs in turn, so an odd length throws
        // ArrayIndexOutOfBoundsException at kv[i + 1].
        Map<String, String> params = ApiClient.newStringParams();
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        // The reply is ignored; callers only need the server to have stored the change, which the
        // short wait below allows for.
        ApiClient.request(action, new ApiObserver<Object>() {
            @Override
            public void onSuccess(Object data) {
            }
        }, params);
        RunApp.run(150);
    }

    void addLoans(int from, int to) {
        // Both ends are included, so addLoans(2, 3) makes two loans and addLoans(2, 12) makes
        // eleven, each for 3000 over a term of 3.
        for (int plat = from; plat <= to; plat++) {
            api("UserLoan/add_user_loan", "loan_id", String.valueOf(plat), "loan_term_unit", "2", "loan_quota", "3000", "loan_term", "3");
        }
    }

    /** The page of MyLoanActivity that lists the given status. */
    static View page(Activity loans, int status) {
        for (Fragment f : ((MyLoanActivity) loans).getSupportFragmentManager().getFragments()) {
            // Fragments whose view is not created yet are skipped, and null is returned when no
            // page for the status is built. A fragment without arguments would throw here.
            if (f.getArguments().getInt("status") == status && f.getView() != null) return f.getView();
        }
        return null;
    }

    /** Clicks and lets the click debouncer and the replies settle. */
    static void click(View v, long ms) {
        v.performClick();
        RunApp.run(ms);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The mine tab's own views (the hidden home tab also has a logo). */
    static View mine(MainActivity main) {
        // Searching only MineFragment's views keeps lookups of shared ids such as logo away from
        // the hidden home tab.
        return main.getSupportFragmentManager().findFragmentByTag("MineFragment").getView();
    }

    static DialogFragment childDialog(MainActivity main, String tag) {
        // The result is null once the dialog has been dismissed and removed, which the avatar and
        // share tests assert.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MineFragment")
                .getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The media store as the gallery answers a pick: the picked image's file under _data. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so pickedImage can set it after the provider instance is created. Every query
         * returns this one file, whatever the Uri.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The single _data column holding a file path is what a pick handler reads to turn a
            // content Uri into a file.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
    }

    /** A small real PNG, registered as the gallery's picked image; returns the pick's result intent. */
    static Intent pickedImage(String name, int rgb) throws Exception {
        // java.awt and ImageIO run on the test JVM and write a valid 60 by 40 image filled with
        // the one colour.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) for (int y = 0; y < 40; y++) img.setRGB(x, y, rgb);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        javax.imageio.ImageIO.write(img, "png", file);
        Robolectric.buildContentProvider(Gallery.class).create("media");
        Gallery.path = file.getAbsolutePath();
        return new Intent().setData(Uri.parse("content://media/external/images/media/1"));
    }

    // ---- jobs ----

    /** 21: headers, tips and menu from Third/systemSet, login gate, then dots and message icon. */
    @Test
    public void mineTabShowsHeadersDotsAndGatesEntries() {
        ActivityController<MainActivity> c = mainOnMine();
        MainActivity main = c.get();
        assertEquals("点击登录", text(main, R.id.name));
        ImageView logo = mine(main).findViewById(R.id.logo);
        // Before login the tab shows the default image, and the later assertion compares against
        // this same resource.
        assertEquals(R.mipmap.img_default, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.my_info_progress_layout).getVisibility());
        assertEquals("借款有风险，选择需谨慎；请按时还款，保持良好信用", text(main, R.id.tips));
        assertEquals("新手攻略", ((TextView) ((ViewGroup) main.findViewById(R.id.mine_menu)).getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_auth).getVisibility()); // auth_show is 1
        // While logged out, the applications entry opens LoginActivity instead of the loan list.
        click(main.findViewById(R.id.my_apply), 100);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("13708050001");
        addLoans(2, 3);
        // Pausing and resuming makes the tab reload the user's data after login and the two new
        // loans.
        c.pause().resume();
        RunApp.run(600);
        assertEquals("137****0001", text(main, R.id.name));
        assertEquals("0%", text(main, R.id.my_info_progress_value));
        assertTrue(shadowOf(logo.getDrawable()).getCreatedFromResId() != R.mipmap.img_default); // the logo from login
        // Two fresh applications light the apply dot, while no repayments leaves the repay dot
        // hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.red_apply).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.red_repay).getVisibility());
        Toolbar toolbar = main.findViewById(R.id.tool_bar);
        assertEquals(R.drawable.ic_mine_message_red, shadowOf(toolbar.getMenu().getItem(0).getIcon()).getCreatedFromResId());
        click(main.findViewById(R.id.my_apply), 100);
        Intent loans = shadowOf(main).getNextStartedActivity();
        assertEquals(MyLoanActivity.class.getName(), loans.getComponent().getClassName());
        // The applications entry opens MyLoanActivity with status 1.
        assertEquals(1, loans.getIntExtra("status", 0));
    }

    /** 22: a loan applied through the app plus more through the API; tabs, paging, dots, empty text, row. */
    @Test
    public void myLoansListsByStatusWithPagingAndDots() {
        login("13708050002");
        Activity plat = RunApp.start(new Intent(RuntimeEnvironment.getApplication(), LoanDetailActivity.class).putExtra(Intent.EXTRA_INDEX, "1"));
        RunApp.run(500);
        // This loan is made through the detail screen's button; the eleven API loans that follow
        // bring the applying list to 12.
        click(plat.findViewById(R.id.get_money), 400); // a self platform: UserLoan/add_user_loan
        addLoans(2, 12);
        MainActivity main = mainOnMine().get();
        click(main.findViewById(R.id.my_repay), 100);
        Activity loans = RunApp.start(shadowOf(main).getNextStartedActivity());
        RunApp.run(800);
        ViewPager pager = loans.findViewById(R.id.view_pager);
        // The repayment entry opens the list on page index 2, which holds status 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("您暂时没有待还款的记录", text(page(loans, 2), R.id.list_empty));
        assertEquals(View.VISIBLE, page(loans, 2).findViewById(R.id.list_empty).getVisibility());
        assertEquals(View.VISIBLE, loans.findViewById(R.id.red_apply).getVisibility()); // new applications
        ((ViewGroup) ((ViewGroup) loans.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        RunApp.run(800);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, loans.findViewById(R.id.red_apply).getVisibility()); // seen now
        RecyclerView applying = page(loans, 1).findViewById(R.id.recycler_view);
        // Worked paging: 12 loans with 10 per page show 10 rows first, and 12 after one pull up.
        assertEquals(10, applying.getAdapter().getItemCount());
        applying.scrollToPosition(9);
        RunApp.run(200);
        pullUp((View) applying.getParent());
        RunApp.run(800);
        assertEquals(12, applying.getAdapter().getItemCount());
        applying.scrollToPosition(11);
        RunApp.run(200);
        View last = applying.getLayoutManager().findViewByPosition(11);
        // The loan made through the detail screen, created first, sits at position 11, the end of
        // the list.
        assertEquals("示例自营贷", text(last, R.id.title));
        assertEquals("申请中", text(last, R.id.status));
        click(last, 100);
        Intent detail = shadowOf(loans).getNextStartedActivity();
        assertEquals(MyLoanDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("id").matches("\\d+"));
    }

    /** 23: marking a loan repaying then paid off, the list following; not passed sends the tabs back to all. */
    @Test
    public void myLoanDetailMarksStatusAndListsFollow() {
        login("13708050003");
        // Two loans, for plats 2 and 3; the one added last is the first applying row.
        addLoans(2, 3);
        MainActivity main = mainOnMine().get();
        click(main.findViewById(R.id.my_apply), 100);
        Activity loans = RunApp.start(shadowOf(main).getNextStartedActivity());
        RunApp.run(800);
        RecyclerView applying = page(loans, 1).findViewById(R.id.recycler_view);
        click(applying.getChildAt(0), 100);
        Activity detail = RunApp.start(shadowOf(loans).getNextStartedActivity());
        RunApp.run(500);
        assertEquals("月月花", text(detail, R.id.title));
        assertEquals("查看详细进度", text(detail, R.id.go));
        assertEquals(View.GONE, detail.findViewById(R.id.to_finish).getVisibility());

        click(detail.findViewById(R.id.to_repay), 200);
        // The confirmation text is read from the dialog's decor view because the text lies inside
        // the dialog's window.
        assertEquals("是否确认将订单标为还款中？", text(dialog().getWindow().getDecorView(), R.id.text));
        click(dialog().findViewById(R.id.btn_sure), 800);
        assertEquals("我要还款", text(detail, R.id.go));
        assertTrue(text(detail, R.id.repay_time).matches("还款日期：\\d{4}-\\d{2}-\\d{2}"));
        // Marking the loan as repaying also updates the open list pages: it appears on the status
        // 0 page, and the applying page now starts with the other loan.
        assertEquals("待还款", text(page(loans, 0).findViewById(R.id.recycler_view), R.id.status));
        assertEquals("闪电借", text(applying.getChildAt(0), R.id.title)); // 月月花 left the applying tab

        click(detail.findViewById(R.id.to_finish), 200);
        // Cancelling the paid-off prompt leaves the status and the button as they were.
        click(dialog().findViewById(R.id.btn_cancel), 500); // 未还清: nothing changes
        assertEquals("我要还款", text(detail, R.id.go));
        click(detail.findViewById(R.id.to_finish), 200);
        click(dialog().findViewById(R.id.btn_sure), 800); // 已还清
        assertEquals("查看详情", text(detail, R.id.go));
        assertEquals("您已完成该渠道的还款！！", text(detail, R.id.loan_message));
        click(detail.findViewById(R.id.go), 100);
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoanWebAcitivy.class.getName(), web.getComponent().getClassName());
        // Once the loan is paid off, go opens LoanWebAcitivy on the plat page of loan 3.
        assertTrue(web.getStringExtra("path").endsWith("/page/plat?id=3"));

        click(applying.getChildAt(0), 100); // 闪电借, still applying
        detail = RunApp.start(shadowOf(loans).getNextStartedActivity());
        RunApp.run(500);
        click(detail.findViewById(R.id.to_nopass), 200);
        click(dialog().findViewById(R.id.btn_sure), 800);
        assertEquals("您没有通过审核，赶紧去试试其他渠道吧！", text(detail, R.id.loan_message));
        // Status 3 has no tab of its own, so the pager moves back to page 0.
        assertEquals(0, ((ViewPager) loans.findViewById(R.id.view_pager)).getCurrentItem()); // no tab for 3
    }

    /** 24: a choice, a city, texts with their filters and a refused character; the percent on return. */
    @Test
    public void personalInfoAnswersRowsAndRefreshesPercent() {
        login("13708050004");
        MainActivity main = mainOnMine().get();
        click(main.findViewById(R.id.my_info), 100);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<AllInfoActivity> c = Robolectric.buildActivity(AllInfoActivity.class, open).setup();
        Activity info = c.get();
        RunApp.run(600);
        ViewPager pager = info.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("工作信息", pager.getAdapter().getPageTitle(1));
        // The pager's first child is assumed to be the basic-info list, which holds while no page
        // has been scrolled.
        RecyclerView basic = (RecyclerView) pager.getChildAt(0);
        assertEquals(5, basic.getChildCount());

        click(basic.getChildAt(3), 500); // 学历: SinglePickerDialog
        ((LoopView) dialog().findViewById(R.id.picker_view)).setCurrentPosition(3);
        click(dialog().findViewById(R.id.btn_ok), 500);
        assertEquals("本科", text(basic.getChildAt(3), R.id.answer));
        assertTrue(((CheckBox) basic.getChildAt(3).findViewById(R.id.checkbox)).isChecked());

        click(basic.getChildAt(2), 300); // 居住城市: CityPickerDialog on chinacity.json
        ((LoopView) dialog().findViewById(R.id.picker_left)).setCurrentPosition(1);
        ((LoopView) dialog().findViewById(R.id.picker_right)).setCurrentPosition(2);
        click(dialog().findViewById(R.id.btn_ok), 500);
        assertEquals("上海市 浦东新区", text(basic.getChildAt(2), R.id.answer));

        click(basic.getChildAt(0), 300); // 真实姓名: Chinese only, at most 10
        // type appends one character at a time, so the field's input filters see every character
        // and drop the Latin letters, leaving only the Chinese part.
        type(dialog().findViewById(R.id.text), "张三abc");
        click(dialog().findViewById(R.id.btn_sure), 500);
        assertEquals("张三", text(basic.getChildAt(0), R.id.answer));

        click(basic.getChildAt(1), 300); // 身份证号: digits and X, at most 18
        // Twenty characters go in, and the length filter keeps the first 18.
        type(dialog().findViewById(R.id.text), "11010119900101123X99");
        click(dialog().findViewById(R.id.btn_sure), 500);
        assertEquals("11010119900101123X", text(basic.getChildAt(1), R.id.answer));

        pager.setCurrentItem(1);
        RunApp.run(300);
        RecyclerView work = (RecyclerView) pager.getChildAt(1);
        // The work page must be the second pager child by now; its row 2 has no filter, so the
        // space gets through to the save check.
        click(work.getChildAt(2), 300); // 单位名称: no filter, a space is refused on save
        type(dialog().findViewById(R.id.text), "示例 公司");
        click(dialog().findViewById(R.id.btn_sure), 500);
        assertEquals("请不要输入中文、数字、字母以外的字符", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the answer empty.
        assertEquals("", text(work.getChildAt(2), R.id.answer));

        // The screen is rebuilt (turned) while an answer is on its way: the old one takes no reply.
        RunApp.serverAnswers("User/submitUserInfo", 500, data -> data);
        click(basic.getChildAt(3), 500);
        // No wait follows OK, so the submission is in flight at the moment of recreate.
        click(dialog().findViewById(R.id.btn_ok), 0);
        c.recreate();
        RunApp.run(1000);

        c.pause().stop().destroy();
        // A cancelled result still makes MainActivity refresh its percent.
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        RunApp.run(600);
        // Worked percent: 4 of 22 subjects answered is 18.2 percent, shown as 18%.
        assertEquals("18%", text(main, R.id.my_info_progress_value)); // 4 of the 22 subjects
    }

    /** Types as a user does, one character at a time, through the field's filters. */
    static void type(EditText field, String text) {
        // Each append goes through the Editable and so through the field's InputFilters, the same
        // path that key presses take.
        for (char ch : text.toCharArray()) field.append(String.valueOf(ch));
    }

    /** 25: a cancelled pick uploads nothing; a picked image is uploaded, submitted and shown in its cell. */
    @Test
    public void picturesUploadsThePickedImage() throws Exception {
        // The image file and its provider are prepared before the screen opens, so the final pick
        // can return them.
        Intent picked = pickedImage("id_front.png", 0x33AA55);
        login("13708050005");
        MainActivity main = mainOnMine().get();
        click(main.findViewById(R.id.my_images), 100);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity pictures = RunApp.start(open);
        RunApp.run(1000);
        RecyclerView sections = pictures.findViewById(R.id.recycler_view);
        assertEquals(2, sections.getChildCount());
        assertEquals("收入证明", text(sections.getChildAt(1), R.id.title));
        RecyclerView grid = sections.getChildAt(0).findViewById(R.id.recycler_view);
        assertEquals("身份证反面", text(grid.getChildAt(1), R.id.title));
        ImageView cell = grid.getChildAt(0).findViewById(R.id.logo);

        click(grid.getChildAt(0), 100);
        // Permissions are granted after the click, once the screen has asked for them; only then
        // does it start the pick.
        RunApp.grantPermissions(pictures);
        IntentForResult pick = shadowOf(pictures).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(pictures).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        RunApp.run(500);
        Drawable seed = cell.getDrawable();
        click(grid.getChildAt(0), 100); // a pick that no provider resolves to a file uploads nothing
        pick = shadowOf(pictures).getNextStartedActivityForResult();
        // This Uri has no provider behind it, so no file is found and nothing is uploaded; the
        // test checks the cell still shows the same drawable.
        shadowOf(pictures).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        RunApp.run(500);
        // An identity check rather than equals: the cell must keep the very same drawable
        // instance.
        assertTrue(cell.getDrawable() == seed);

        click(grid.getChildAt(0), 100);
        pick = shadowOf(pictures).getNextStartedActivityForResult();
        shadowOf(pictures).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // The longer wait covers the upload and the submission that follows it.
        RunApp.run(1500);
        assertTrue(cell.getDrawable() != seed);
        pictures.finish();
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        RunApp.run(600);
        // Worked percent: one picture out of 22 subjects is 4.5, shown as 4%.
        assertEquals("4%", text(main, R.id.my_info_progress_value)); // the picture was submitted
    }

    /** 26: avatar from the gallery; a pick backed out of changes nothing. */
    @Test
    public void avatarIsUploadedAndShown() throws Exception {
        Intent picked = pickedImage("face.png", 0xAA33CC);
        login("13708050006");
        MainActivity main = mainOnMine().get();
        Drawable before = ((ImageView) mine(main).findViewById(R.id.logo)).getDrawable();
        click(main.findViewById(R.id.my_simple_info), 300);
        // The wait is 0 so that the permission grant right after answers the request the click
        // made.
        click(childDialog(main, "image").getDialog().findViewById(R.id.take_photo), 0);
        RunApp.grantPermissions(main);
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        RunApp.run(1500);
        String logo = PrefsUtil.getString("file_userinfo", "USER_LOGO");
        // The saved logo must be a freshly uploaded file rather than the one set at login. The
        // assertion message prints the value on failure.
        assertTrue(logo, logo.matches("http://api\\.loanapp\\.example:\\d+/files/up_.*\\.jpg")); // uploaded, not the seed
        assertTrue(((ImageView) mine(main).findViewById(R.id.logo)).getDrawable() != before);
        assertNull(childDialog(main, "image")); // dismissed

        click(main.findViewById(R.id.my_simple_info), 300);
        // Permission was already granted on the first pick, so the pick starts without another
        // grant.
        click(childDialog(main, "image").getDialog().findViewById(R.id.take_photo), 100); // allowed before
        pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null); // the user backs out
        RunApp.run(800);
        // A cancelled pick leaves the saved logo exactly as the earlier upload set it.
        assertEquals(logo, PrefsUtil.getString("file_userinfo", "USER_LOGO"));
        assertNull(childDialog(main, "image")); // dismissed
    }

    /** 27: Share/share fills the dialog; WeChat and QQ are not installed; Weibo shares and closes it. */
    @Test
    public void shareGoesToWeiboAndNotToMissingClients() throws Exception {
        // No login is needed; the share entry works for a logged-out user.
        MainActivity main = mainOnMine().get();
        click(main.findViewById(R.id.share), 600);
        Dialog sheet = childDialog(main, "share").getDialog();
        // The last share is recorded beforehand, so the unchanged value can show that the first
        // two buttons shared nothing.
        String earlier = ShareAction.lastShared();
        click(sheet.findViewById(R.id.share_wx), 0);
        RunApp.grantPermissions(main);
        // Each of the first two buttons only shows a not-installed toast and keeps the dialog open
        // for the next click.
        assertEquals("微信没有安装", ShadowToast.getTextOfLatestToast());
        click(sheet.findViewById(R.id.share_qq), 0);
        RunApp.grantPermissions(main);
        assertEquals("QQ没有安装", ShadowToast.getTextOfLatestToast());
        assertEquals(earlier, ShareAction.lastShared()); // nothing shared
        click(sheet.findViewById(R.id.share_weibo), 0);
        RunApp.grantPermissions(main);
        RunApp.run(300);
        // lastShared returns a JSON string of the platform, title and url used.
        JSONObject shared = new JSONObject(ShareAction.lastShared());
        assertEquals("SINA", shared.getString("platform"));
        assertEquals("借钱，就上示例借款", shared.getString("title"));
        assertTrue(shared.getString("url").contains("/page/share"));
        // A successful share also dismisses the share dialog.
        assertNull(childDialog(main, "share")); // dismissed
    }

    /** Drags the list's refresh layout up from its bottom, as a user asks for more. */
    static void pullUp(View layout) {
        // The drag starts at 80% of the height, so it has room to move up 400 px inside a layout
        // of ordinary size.
        float x = layout.getWidth() / 2f, y = layout.getHeight() * 0.8f;
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px each, 10 ms apart, take the finger 400 px up before it lifts at 120
        // ms.
        for (int k = 1; k <= 10; k++) layout.dispatchTouchEvent(MotionEvent.obtain(0, 10 * k, MotionEvent.ACTION_MOVE, x, y - 40 * k, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x, y - 400, 0));
    }
}
