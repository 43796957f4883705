/*
 * Covers the privacy notice on the first launch. Agreeing writes the is.first preference and moves
 * on to the update check and the main screen. Refusing exits with status 0 and leaves the flag as
 * it was. A later launch skips the notice. The exit surfaces as AppHost.ExitCalled thrown from the
 * click, so the test catches it instead of reaching fail.
 */
package com.cyvolia.xnpa.main;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.AppTest;
import com.cyvolia.xnpa.activities.main.GlobalMainActivity;
import com.cyvolia.xnpa.activities.web.WebUserSettingHelpActivity;
import com.cyvolia.xnpa.util.SPUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The start and the privacy notice. */
public class StartTest extends AppTest {

    @Test
    public void agreeingStoresTheConsentChecksForUpdatesAndOpensTheMainScreen() {
        host.launch();
        host.top(GlobalMainActivity.class);
        host.clickText("同意");

        // The default true is returned only when the key is missing, so false here proves the
        // consent was written.
        assertFalse(SPUtil.getBoolean("is.first", true));
        host.waitUntil("version shown", () -> AppHost.shows("1.0.0"));
        toMainScreen();
    }

    @Test
    public void disagreeingExitsAndAsksAgainNextTime() {
        host.launch();
        try {
            host.clickText("不同意并退出APP");
            fail("the app did not exit");
        } catch (AppHost.ExitCalled e) {
            assertEquals(0, e.status);
        }
        // With default true, this passes only if the key is absent or still true, so the notice
        // will be shown again on the next launch.
        assertTrue(SPUtil.getBoolean("is.first", true));
    }

    @Test
    public void laterRunsSkipTheNoticeAndItsLinksOpenTheHelpPage() {
        host.launch();
        TextView message = AppHost.findText(findNotice());
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(message);
        host.settle();
        assertEquals(WebUserSettingHelpActivity.class, host.top().getClass());
        host.back();
        host.clickText("同意");
        host.shutdown();

        // A new AppHost after shutdown acts as a fresh process, so only what was persisted carries
        // the earlier consent.
        host = new com.cyvolia.xnpa.AppHost();
        host.launch();
        assertFalse(AppHost.shows("同意"));
        toMainScreen();
    }

    /**
     * Searches every window's texts for the one that starts with the notice's opening words, and
     * fails with a dump of the screen when none matches.
     */
    private static String findNotice() {
        for (android.view.View w : AppHost.windows()) {
            java.util.List<String> texts = new java.util.ArrayList<>();
            AppHost.collectTexts(w, texts);
            for (String t : texts) {
                if (t.startsWith("本应用尊重")) {
                    return t;
                }
            }
        }
        throw new AssertionError("no privacy notice\n" + AppHost.screen());
    }
}
