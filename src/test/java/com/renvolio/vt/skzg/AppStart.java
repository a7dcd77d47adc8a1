package com.renvolio.vt.skzg;

import android.view.View;

import com.renvolio.vt.skzg.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The start command (see README): launches the app from its launcher activity against the
 * backend stand-in, waits for the main screen, opens each tab, saves a PNG of each screen under
 * target/start/ and prints each screen's visible texts. Run only on request (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * TABS and NAMES are read by the same index, so they must keep the same length and order.
     */
    private static final int[] TABS = {R.id.radioBtnMain, R.id.radioBtnOneToOne, R.id.radioBtnClass, R.id.radioBtnMy};
    private static final String[] NAMES = {"main", "one-to-one", "class", "my"};

    @After
    public void tearDown() {
        Screens.cleanUp();
    }

    @Test
    public void start() throws Exception {
        MainActivity main = Screens.startApp();
        for (int i = 0; i < TABS.length; i++) {
            View tab = main.findViewById(TABS[i]);
            tab.performClick();
            // let the tab load from the stand-in
            final long until = System.currentTimeMillis() + 3000;
            // The condition turns true only once 3 s of wall time have passed, well inside the 5 s
            // limit, so this gives every tab the same fixed time to load.
            Screens.waitUntil("tab " + NAMES[i], 5000, new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return System.currentTimeMillis() > until;
                }
            });
            // Files are numbered from 1 in tab order, so a directory listing sorts them as the
            // tabs appear.
            File png = new File("target/start/" + (i + 1) + "-" + NAMES[i] + ".png");
            Screens.screenshot(main, png);
            System.out.println("== " + NAMES[i] + " tab (" + png + "):");
            for (String text : Screens.texts(main)) {
                System.out.println("   " + text);
            }
        }
    }
}
