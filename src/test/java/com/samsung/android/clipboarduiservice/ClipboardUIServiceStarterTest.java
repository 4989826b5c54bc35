/*
 * Checks that creating the starter publishes one UI binder, that a second start leaves it in
 * place, and that the binder calls with fixed answers return zero.
 */
package com.samsung.android.clipboarduiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipboardUIServiceStarterTest {
    @Test
    public void startPublishesOneServiceAndASecondStartNothing() throws Exception {
        FrameworkHost host = new FrameworkHost();
        IBinder published = ServiceManager.getService("clipboarduiservice");
        assertNotNull(host.ui);
        assertSame(ClipboardUIService.class, published.getClass());

        // A second starter must not replace the published binder, so the lookup still returns the
        // same object.
        Robolectric.buildService(ClipboardUIServiceStarter.class).create();
        assertSame(published, ServiceManager.getService("clipboarduiservice"));

        ((ClipboardUIService) published).startClipboardUIService();
        Intent started = shadowOf(host.app).getNextStartedService();
        assertEquals(ClipboardUIServiceStarter.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void constantBinderCallsReturnZero() throws Exception {
        FrameworkHost host = new FrameworkHost();
        // For the scrap icon call only the absence of an exception is checked.
        host.ui.showFloatingIconForScrap();
        assertEquals(0f, host.ui.getIconXpos(), 0f);
        assertEquals(0f, host.ui.getIconYpos(), 0f);
        assertEquals(0, host.ui.getClipboardUIMode());
    }
}
