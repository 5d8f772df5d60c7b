/*
 * Checks that the splash screen goes to MainActivity when welcome is 1 in file_common: the next
 * activity the splash starts, read within 3000 ms, must be the main screen.
 */
package com.by.loan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.by.loan.ui.SplashActivity;
import com.by.loan.ui.main.MainActivity;
import com.by.loan.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        RunApp.server();
        RunApp.newProcess();
    }

    @Test
    public void splashReachesMainAfterTheGuideWasSeen() {
        // The flag is stored before the splash starts, so the splash sees it from its first step.
        PrefsUtil.putInt("file_common", "welcome", 1);
        Intent next = RunApp.next(RunApp.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)), 3000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
