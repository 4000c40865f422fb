/*
 * Checks which system broadcasts make the app start ServiceNotch, given the stored auto-start and
 * active flags and the overlay permission. Each case sets those three inputs, sends the broadcast,
 * runs the main looper so the manifest receiver handles it, and reads the next recorded service
 * start, where null means none.
 */
package com.dalvilix.util.iphonenotch;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalvilix.util.iphonenotch.lib.Utility.PreferenceUtility;
import com.dalvilix.util.iphonenotch.lib.service.ServiceNotch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the system broadcast to the receivers that the manifest registers. */
    private Intent broadcast(String action, boolean autoStart, boolean active, boolean granted) {
        PreferenceUtility.saveBooleanInSharedPreferences(app, PreferenceUtility.KEY_AUTO_START, autoStart);
        PreferenceUtility.saveBooleanInSharedPreferences(app, PreferenceUtility.KEY_ACTIVE, active);
        ShadowSettings.setCanDrawOverlays(granted);
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        // The read consumes the recorded start, so each case sees only the start caused by its own
        // broadcast.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsOverlayOnlyWithAutoStartActiveAndPermission() {
        // After boot all three are needed (auto start, active and permission); dropping any one
        // leaves no start.
        assertEquals(ServiceNotch.class.getName(), broadcast(Intent.ACTION_BOOT_COMPLETED, true, true, true).getComponent().getClassName());
        assertNull(broadcast(Intent.ACTION_BOOT_COMPLETED, false, true, true));
        assertNull(broadcast(Intent.ACTION_BOOT_COMPLETED, true, false, true));
        assertNull(broadcast(Intent.ACTION_BOOT_COMPLETED, true, true, false));
    }

    @Test
    public void packageReplacedStartsOverlayWhenActiveAndGranted() {
        // After an app update, auto start is false and still gives a start, but active and
        // permission must both hold.
        assertEquals(ServiceNotch.class.getName(), broadcast(Intent.ACTION_MY_PACKAGE_REPLACED, false, true, true).getComponent().getClassName());
        assertNull(broadcast(Intent.ACTION_MY_PACKAGE_REPLACED, false, false, true));
        assertNull(broadcast(Intent.ACTION_MY_PACKAGE_REPLACED, false, true, false));
    }
}
