/*
 * Drives the app under Robolectric for the tests in this package and for a standalone run from
 * main. A LoanApiServer started once per JVM on PORT answers the app, and serverAnswers can swap
 * one of its answers for a delayed, rewritten one until newProcess puts the server's own back.
 * Tests call server() and then newProcess() before anything else, so each begins with fresh
 * ApiClient and RxBus singletons. The helpers then start activities, pump the main looper with
 * run, and chain next and follow to walk from screen to screen, answering permission requests on
 * the way.
 */
package com.by.loan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.by.loan.net.ApiClient;
import com.by.loan.net.RxBus;
import com.by.loan.ui.DialogActivity;
import com.by.loan.ui.SplashActivity;
import com.by.loan.ui.login.CodeLoginFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import com.google.gson.JsonElement;

import loanapi.LoanApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start: brings the app up under Robolectric the way Android does (LoanApp, then the launcher
 * SplashActivity, or the activity named by -Dactivity), against the stand-in loan API server,
 * follows the activities it starts, then prints the screen it lands on and writes a screenshot.
 * Not matched by surefire's includes; the tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    /**
     * The system property loan.api.port overrides the default 18765, and tests build page URLs
     * from this value.
     */
    static final int PORT = Integer.getInteger("loan.api.port", 18765);
    /**
     * Created lazily by server() and kept for the rest of the JVM, since Robolectric keeps static
     * fields between tests.
     */
    private static LoanApiServer server;
    /** The server's own answers that a test changed, by opact. */
    private static final Map<String, Object> changedAnswers = new HashMap<>();

    /** Starts the stand-in server once per JVM and points the app at it. */
    public static synchronized LoanApiServer server() {
        // The check and the start run under the class lock, so callers on several threads start
        // one server only.
        if (server == null) {
            server = new LoanApiServer(PORT);
            server.start();
            System.setProperty("loan.api.url", "http://api.loanapp.example:" + PORT);
        }
        return server;
    }

    /** The stand-in server's answers, by opact. */
    private static Map<String, Object> serverActions() {
        // Reaches the server's private store field and then its actions map by reflection. The map
        // object itself is returned, so puts made here change what the server answers.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(server(), "store"), "actions");
    }

    /**
     * Has the stand-in server answer opact late by delayMillis and with its data changed, as a slow
     * network or another version of the back end would, until the next test's newProcess() call.
     */
    public static void serverAnswers(String opact, long delayMillis, UnaryOperator<JsonElement> change) {
        Map<String, Object> actions = serverActions();
        // The entry is looked up fresh on each call, so a second change to the same opact wraps a
        // handler that was already changed.
        Object entry = actions.get(opact);
        // Only the first entry saved for an opact is kept, so newProcess restores the server's own
        // answer even after several changes to it.
        changedAnswers.putIfAbsent(opact, entry);
        Object action = ReflectionHelpers.callInstanceMethod(entry, "action");
        // The handler's type is read from the record's second component, and its first declared
        // method is the one the proxy forwards every call to.
        Class<?> type = entry.getClass().getRecordComponents()[1].getType();
        java.lang.reflect.Method run = type.getDeclaredMethods()[0];
        run.setAccessible(true);
        // Every call on the proxy sleeps delayMillis on the calling thread, then runs the original
        // handler with the same arguments and passes its JsonElement through change. With a delay
        // of 0 and a change that removes one key, the answer is the server's own minus that key.
        Object changed = java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Thread.sleep(delayMillis);
            return change.apply((JsonElement) run.invoke(action, args));
        });
        // A new record replaces the entry, copying its login flag and taking the proxy as the
        // handler, because record fields cannot be set.
        actions.put(opact, ReflectionHelpers.callConstructor(entry.getClass(),
                ClassParameter.from(boolean.class, ReflectionHelpers.callInstanceMethod(entry, "login")),
                ClassParameter.from(type, changed)));
    }

    /**
     * Makes the test a new process to the app: a crash ends this JVM only (Robolectric's pid is 0,
     * and CrashHandler kills its pid), and, as Robolectric keeps static fields between tests, no
     * cookies or bus listeners are left from an earlier test, nor server answers that it changed.
     */
    public static void newProcess() {
        // Putting the saved entries back before clearing the map undoes every serverAnswers change
        // made by the earlier test.
        serverActions().putAll(changedAnswers);
        changedAnswers.clear();
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // Swapping in newly constructed instances drops whatever state the old singletons held.
        // The constructors are called by reflection, so they need not be public.
        ReflectionHelpers.setStaticField(ApiClient.class, "INSTANCE", ReflectionHelpers.callConstructor(ApiClient.class));
        ReflectionHelpers.setStaticField(RxBus.class, "INSTANCE", ReflectionHelpers.callConstructor(RxBus.class));
    }

    /** Runs the main looper for a while, in step with the clock, so timers and replies land. */
    public static void run(long millis) {
        // The loop follows the wall clock: each round idles 20 ms of looper time and then sleeps
        // 20 ms of real time. Replies produced off the main thread get real time to arrive, and
        // posted timers advance in step; run(100) makes about five rounds.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early.
                return;
            }
        }
    }

    /**
     * The last request answered, compared by identity. A request still reported as the latest is
     * therefore not answered again when next() calls this on every round.
     */
    private static ShadowActivity.PermissionsRequest answered;

    /** Answers the activity's pending permission request as a user would, granting all. */
    public static void grantPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            // The permissions are granted on the application shadow first, so checks made while
            // the result is handled already see them granted.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            // The answer goes the way Android's own does, which also ends the pending request.
            Intent answer = new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            // dispatchRequestPermissionsResult is not public, so it is called by reflection on
            // Activity with the request's own code.
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                    ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        }
    }

    /** Starts the activity the intent names, as Android would, and returns it resumed. */
    public static Activity start(Intent intent) {
        try {
            // The class comes from the intent's component name. setup() takes the activity through
            // create, start and resume, so it is returned on screen.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The next activity that the given one starts within the wait, answering its permission asks. */
    public static Intent next(Activity activity, long waitMillis) {
        // Each round runs the looper for 50 ms, answers any new permission request, then reads the
        // next started intent. The wait is therefore rounded up to whole 50 ms rounds, and at
        // least one round runs even with a wait of 0.
        long end = System.currentTimeMillis() + waitMillis;
        Intent next;
        do {
            run(50);
            grantPermissions(activity);
            next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component are discarded, because start() cannot build an activity
            // from them.
            while (next != null && next.getComponent() == null) { // a system screen, e.g. permissions
                next = shadowOf(activity).getNextStartedActivity();
            }
        } while (next == null && System.currentTimeMillis() < end);
        return next;
    }

    /**
     * Waits for the update prompt that the screen's own version check starts on open, and drops it
     * with whatever else was started before, so that a later tap reads only its own screen.
     */
    public static void dropUpdatePrompt(Activity screen) {
        Intent next;
        do {
            // Each next() call waits up to 10 s. Starts of other screens that come first are
            // skipped, and a 10 s gap with no start at all fails the test.
            next = next(screen, 10000);
            if (next == null) throw new AssertionError("no update prompt from " + screen);
        } while (!next.getComponent().getClassName().equals(DialogActivity.class.getName()));
        // Drains every intent still queued on the screen, so a later getNextStartedActivity
        // returns only starts that happen after this.
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
    }

    /** Follows the activities started from the given one until none starts within the wait. */
    public static Activity follow(Activity activity, long waitMillis) {
        Intent next;
        // Each activity that is started becomes the one watched, so a chain such as SplashActivity
        // then WelcomeActivity is followed hop by hop. Earlier activities are not finished here.
        while ((next = next(activity, waitMillis)) != null) {
            activity = start(next);
        }
        return activity;
    }

    /**
     * Logs tel in on the login screen's code tab as a user does: the SMS code the stand-in server
     * sent, the agreement, 登录, then the notice that a newly registered number gets.
     */
    public static void login(Activity login, String tel) {
        // This first run lets the login screen's fragments attach before their views are searched.
        run(300);
        View tab = null;
        // The code tab is the view of whichever CodeLoginFragment the manager holds. If none is
        // attached, tab stays null and the next use of it throws.
        for (Fragment f : ((FragmentActivity) login).getSupportFragmentManager().getFragments()) {
            if (f instanceof CodeLoginFragment) {
                tab = f.getView();
            }
        }
        ((EditText) tab.findViewById(R.id.phone)).setText(tel);
        // The tap asks the server to send a code, and the 500 ms run lets that reply land so that
        // lastSmsCode can return it.
        tab.findViewById(R.id.sms_code).performClick();
        run(500);
        ((EditText) tab.findViewById(R.id.sms_code_value)).setText(server().lastSmsCode(tel));
        ((CheckBox) tab.findViewById(R.id.checkbox)).setChecked(true);
        tab.findViewById(R.id.btn_sure).performClick();
        run(500);
        // A number that is already registered may get no notice, so the confirm button is tapped
        // only when a dialog is still showing.
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null && notice.isShowing()) {
            notice.findViewById(R.id.btn_sure).performClick();
        }
        run(100);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        // server() must come before newProcess(), which reads the server's actions map.
        server();
        newProcess();
        // An empty or absent -Dactivity starts SplashActivity. Otherwise the named class must
        // exist, or Class.forName throws.
        String name = System.getProperty("activity", "");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                name.isEmpty() ? SplashActivity.class : Class.forName(name));
        // follow waits 1.5 s per hop, so the run stops on the first screen that starts nothing
        // within that time.
        Activity activity = follow(start(intent), 1500);
        System.out.println("Screen: " + activity.getClass().getName());
        // Every window on screen, bottom to top: the activities' and their dialogs'.
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
        for (View root : roots) {
            dump(root);
        }
        // main sets run.screenshot only on x86 hosts, where native graphics can render.
        if (Boolean.getBoolean("run.screenshot")) {
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View root : roots) {
                if (root.getVisibility() == View.VISIBLE && root.getWidth() > 0) {
                    int save = canvas.save();
                    // Each window is centred on the activity's window, so a smaller dialog window
                    // lands in the middle as it does on a device. save and restoreToCount undo the
                    // translation before the next window is drawn.
                    canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
                    root.draw(canvas);
                    canvas.restoreToCount(save);
                }
            }
            // The file is named after the activity's simple name, so a later run that ends on the
            // same screen overwrites it.
            File png = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * An id that is absent gives a NullPointerException, and a view that is not a TextView gives a
     * ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The first view of the type in the tree from v down, or null. */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        // The search is depth first with children in index order, so the match returned is the
        // first in that order, not necessarily the shallowest.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Prints the text of every visible TextView that has text, depth first. A view that is not
     * visible skips its whole subtree.
     */
    private static void dump(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Runs this class through JUnitCore outside Maven. The graphics mode must be set before
     * Robolectric starts, and the exit code is 0 only when the run passed.
     */
    public static void main(String[] args) {
        // NATIVE graphics (screenshots) load on x86_64 only.
        boolean x86 = System.getProperty("os.arch").matches("amd64|x86_64");
        System.setProperty("robolectric.graphicsMode", x86 ? "NATIVE" : "LEGACY");
        System.setProperty("run.screenshot", String.valueOf(x86));
        Result result = new JUnitCore().run(RunApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "RunApp OK" : "RunApp FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
