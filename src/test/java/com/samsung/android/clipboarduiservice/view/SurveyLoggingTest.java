/*
 * Checks that, with the survey feature on, a context-menu delete, a clear-all and a direct
 * insertLog each send one survey broadcast to the context provider, in that order. The feature is
 * switched on through a system property, which the FloatingFeature stub reads as a boolean. The
 * test reuses the panel helpers of PanelActionsTest and PersonaClipsTest. For each broadcast,
 * logged checks the target package and then unpacks its ContentValues.
 */
package com.samsung.android.clipboarduiservice.view;

import static com.samsung.android.clipboarduiservice.FrameworkHost.*;
import static com.samsung.android.clipboarduiservice.view.PanelActionsTest.contextMenu;
import static com.samsung.android.clipboarduiservice.view.PanelActionsTest.pick;
import static com.samsung.android.clipboarduiservice.view.PersonaClipsTest.clearAll;
import static com.samsung.android.clipboarduiservice.view.PersonaClipsTest.sent;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;

import com.samsung.android.clipboarduiservice.ClipboardUIService;
import com.samsung.android.clipboarduiservice.FrameworkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/**
 * ClipboardUIService reads the survey feature once, when its class loads: this class runs in a
 * sandbox of its own (a distinct instrumentation config), where it loads after the feature is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "survey.sandbox")
public class SurveyLoggingTest {
    /**
     * The action of the survey broadcast; PersonaClipsTest also checks that no broadcast with this
     * action was sent when the feature is off.
     */
    static final String SURVEY = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";

    /**
     * Fails the test unless the intent is addressed to the context provider's package, then
     * returns the ContentValues carried in its data extra, read with the class-typed getter.
     */
    static ContentValues logged(Intent intent) {
        assertEquals("com.samsung.android.providers.context", intent.getPackage());
        return intent.getParcelableExtra("data", ContentValues.class);
    }

    @Test
    public void deleteClearAndInsertLogSendTheSurvey() throws Exception {
        // Set first, ahead of anything that could load ClipboardUIService in this sandbox, so the
        // FloatingFeature stub reports the feature as true.
        ShadowSystemProperties.override("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE", "true");
        FrameworkHost host = new FrameworkHost(text("c"), text("b"), text("a"));
        ClipboardNormalDialog dialog = host.show();
        pick(contextMenu(dialog, 1), "Delete");
        clearAll(dialog);
        ((ClipboardUIService) host.ui).insertLog("app", "FEATURE", null, 0);

        List<Intent> sent = sent(SURVEY);
        // One broadcast for each of the three actions, in the order they ran: delete, clear-all,
        // then insertLog.
        assertEquals(3, sent.size());
        ContentValues deleted = logged(sent.get(0));
        assertEquals("com.android.samsung.clipboarduiservice", deleted.getAsString("app_id"));
        assertEquals("CLIP_DELETE_ITEM", deleted.getAsString("feature"));
        // Here extra is 1, the same number as the panel position deleted above; the clear-all
        // entry expects 0.
        assertEquals(1, (int) deleted.getAsInteger("extra"));
        assertEquals(0, (int) deleted.getAsInteger("value"));
        ContentValues cleared = logged(sent.get(1));
        assertEquals("CLIP_DELETE_ALL", cleared.getAsString("feature"));
        assertEquals(0, (int) cleared.getAsInteger("extra"));
        ContentValues inserted = logged(sent.get(2));
        // insertLog passes its app id and feature through unchanged, unlike the delete entry,
        // whose app id is the service's own fixed one.
        assertEquals("app", inserted.getAsString("app_id"));
        assertEquals("FEATURE", inserted.getAsString("feature"));
    }
}
