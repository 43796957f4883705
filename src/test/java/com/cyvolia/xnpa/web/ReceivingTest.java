/*
 * Tests of the received-shares screen, where an offer of 李四's gateway is accepted under an alias
 * or denied. offers() walks from home to that screen and waits for the offer, and offer() reads
 * its share record back from the store. Each test checks the share's state and what the lists then
 * show, including an expired session that leaves the offer pending.
 */
package com.cyvolia.xnpa.web;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.web.WebGateDeviceReceivingActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Base64;

import standins.cloud.CloudImages;
import standins.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The gateways others offer me, accepted under an alias or denied. */
public class ReceivingTest extends WebTestBase {

    /**
     * The first share in the store, the offer the screen lists.
     */
    private CloudStore.Share offer() {
        return store.shares().get(0);
    }

    private void offers() {
        home();
        host.click(R.id.web_welcome_other_category_btn);
        host.click(R.id.web_welcome_other_receive_group);
        host.waitFor(WebGateDeviceReceivingActivity.class);
        // Waiting for the offer's name means the list has been fetched before a test acts on it.
        host.waitUntil("offers", () -> AppHost.findText("李四的网关") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void acceptsAnOfferUnderAnAliasAndItIsListedAsShared() {
        store.setAvatar(lisi, Base64.getEncoder().encodeToString(CloudImages.png(3)));
        offers();
        // The first line of the screen dump holds the header, both buttons and the offer's texts.
        assertEquals("[返回, 接收分享, 接受, 拒绝, 李四的网关, 来自您的好友李四]", AppHost.screen().split("\n")[0]);
        // The offered gateway's name shows whole beside the two buttons.
        assertEquals(0, AppHost.findText("李四的网关").getLayout().getEllipsisCount(0));

        host.clickText("接受");
        host.type(R.id.web_gate_device_receiving_alter_input, "隔壁网关");
        host.clickText("确定");
        host.waitUntil("offer gone", () -> AppHost.findText("李四的网关") == null);
        // Accepting sets the share to accepted and stores the alias typed in the dialog.
        assertEquals("accepted", offer().state);
        assertEquals("隔壁网关", offer().alias);

        host.back();
        // Back on the home screen the accepted gateway is listed under its alias.
        host.waitUntil("shared gateway listed", () -> AppHost.findText("隔壁网关") != null);
    }

    @Test
    public void deniesAnOfferAfterConfirming() {
        offers();
        host.clickText("拒绝");
        host.clickText("确定");
        host.waitUntil("offer gone", () -> AppHost.findText("李四的网关") == null);
        assertEquals("rejected", offer().state);
        host.back();
        assertFalse(AppHost.shows("李四的网关"));
    }

    @Test
    public void anExpiredSessionGoesBackToTheLoginWithoutTheStoredUser() {
        offers();
        sessionExpires();
        host.clickText("拒绝");
        host.clickText("确定");
        assertBackAtLoginWithTheUserGone();
        // The expired session stopped the denial, so the share is still pending.
        assertEquals("pending", offer().state);
    }
}
