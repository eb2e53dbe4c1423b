/*
 * Checks that Robolectric starts the manifest's Application class and that its startup fills the
 * static state other code reads: the app context, the package name, screen density, the tablet
 * flag and the log paths. Each test's qualifiers fix the screen size that density and isTablet are
 * derived from.
 */
package com.renrovel.mobile_terminal_4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.ui.Logger2;
import app.ui.SettingsHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MobileTerminalAppTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startsAsTheManifestNamesItAndSetsItsState() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MobileTerminalApp);
        assertSame(app, MobileTerminalApp.appContext);
        assertEquals("pl.renrovel.seris_smart_gps", SettingsHolder.packageName);
        // xhdpi is 320 dpi, which gives a density of 320 / 160 = 2.0.
        assertEquals(2.0f, SettingsHolder.density, 0f);
        assertFalse(SettingsHolder.isTablet); // 720x1280 px at 320 dpi: 4.6 inches
        assertEquals(app.getFilesDir().toString(), Logger2.filesPath);
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), Logger2.externalPath);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-mdpi")
    public void aScreenOfSevenInchesOrMoreIsATablet() {
        // mdpi is 160 dpi and density 1.0, so 1280 dp by 800 dp is also 1280 by 800 px.
        assertTrue(SettingsHolder.isTablet); // 1280x800 px at 160 dpi: 9.4 inches
    }
}
