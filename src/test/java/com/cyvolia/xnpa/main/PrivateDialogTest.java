/*
 * Opens PrivateDialog over the main screen with four listeners. Each listener appends its own tag
 * to one shared list. The test then taps the two linked phrases of the message and the two
 * buttons, and the list's order shows which listener each tap reached. Each link's phrase is
 * appended just before that link is clicked, so every tag follows the text it belongs to.
 */
package com.cyvolia.xnpa.main;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cyvolia.xnpa.AppTest;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.components.PrivateDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** PrivateDialog, opened with listeners of our own. */
public class PrivateDialogTest extends AppTest {

    @Test
    public void itsPhrasesAndButtonsCallTheirListeners() {
        privacyAgreedBefore();
        host.launch();
        MainSelectActivity main = toMainScreen();
        List<String> calls = new ArrayList<>();
        PrivateDialog dialog = new PrivateDialog(main, "服务协议和隐私政策", "同意", "不同意",
                v -> calls.add("privacy"), v -> calls.add("terms"), v -> calls.add("confirm"), v -> calls.add("cancel"));
        dialog.show();
        host.settle();

        TextView message = dialog.findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        // The final assertion expects the privacy-policy link before the service-agreement link,
        // so it depends on the order in which getSpans returns the spans.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            String phrase = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            calls.add(phrase);
            link.onClick(message);
        }
        host.clickText("同意");
        host.clickText("不同意");
        assertEquals("[《隐私政策》, privacy, 《服务协议》, terms, confirm, cancel]", calls.toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.title).getVisibility());
    }
}
