/*
 * Builds templates on the template list screen through newTemplate, which fills the item form,
 * adds device cards through card and saves the template on the phone. Opening a stored template
 * and pressing its top button writes project, network, phones, system and device slots to the
 * controller, which the test then reads back field by field. A template of another model, or one
 * whose port is out of range, is refused.
 */
package com.cyvolia.xnpa.bt;

import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.bt.BTTempletItemActivity;
import com.cyvolia.xnpa.activities.bt.BTTempletListActivity;

import org.junit.Test;

import standins.devices.BluetoothControllerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Templates: made and stored on the phone, then written to the controller in one go. */
public class BTTemplateTest extends BTTest {

    @Test
    public void templateIsStoredAndWrittenToTheController() {
        // System number 9 and an old device in slot 3 show what the template overwrites: the
        // number stays, slot 3 is cleared.
        controller.setSystem(9, 0, 0, 0);
        controller.setSlot(3, 4, 0, 2, "旧器件");
        open("一键设置");
        newTemplate("小区模板", true);

        host.clickItem("小区模板");
        host.top(BTTempletItemActivity.class);
        assertTrue(AppHost.shows("阳光小区"));
        host.click(R.id.bt_templet_quick_setting_top_btn);
        // Waits for the completion tip before reading the controller.
        waitShows("一键设置完成！");

        assertEquals("阳光小区", controller.getProjectName());
        assertEquals("人民路1号", controller.getProjectAddress());
        assertEquals("iot.example.com", controller.getDomain());
        assertEquals("8080", controller.getPort());
        assertEquals("02588880000", controller.getPhone(2));
        assertEquals("119", controller.getPhone(3));
        // The template sets no system number, so 9 from setup stays; count 2 is the device count
        // picked in the form.
        assertEquals(9, controller.getSystemNumber());
        assertEquals(2, controller.getSystemCount());
        // 两个火警 and 输入监测, picked for the relays, become modes 1 and 3.
        assertEquals(1, controller.getRelay1());
        assertEquals(3, controller.getRelay2());
        BluetoothControllerStandIn.Slot slot = controller.getSlot(1);
        // Card 1 picked 手报, written as type 13, with sensitivity 2 and place 门口.
        assertEquals(13, slot.type);
        assertEquals(2, slot.sensitivity);
        assertEquals("门口", slot.name);
        slot = controller.getSlot(2);
        assertEquals(4, slot.type);
        assertEquals(3, slot.sensitivity);
        assertEquals("二楼走廊", slot.name);
        // Slot 3, beyond the template's two devices, is written with type 0.
        assertEquals(0, controller.getSlot(3).type);
        // One device write (command 0x06, sub 0x5A) for each of the 32 slots.
        assertEquals(32, sent(0x06, 0x5A));
    }

    @Test
    public void templateOfAnotherModelIsNotWritten() {
        // The controller reports NT9008A, a model the saved template does not match.
        controller.setModel("NT9008A");
        open("一键设置");
        newTemplate("别的型号", false);

        host.clickItem("别的型号");
        host.click(R.id.bt_templet_quick_setting_top_btn);
        assertTrue(AppHost.shows("模板的主机型号与当前主机不一致，不能一键设置！"));
        // No 0x08 frame with sub 0x5A went out.
        assertEquals(0, sent(0x08, 0x5A));
    }

    @Test
    public void portTooLongForANumberGetsTheRangeMessage() {
        // A template port longer than any int is refused with the range message
        open("一键设置");
        host.clickText("新建");
        host.top(BTTempletItemActivity.class);
        host.type(R.id.bt_templet_name_input, "长端口");
        host.type(R.id.bt_templet_project_address_input, "人民路1号");
        host.type(R.id.bt_templet_project_village_input, "阳光小区");
        host.type(R.id.bt_templet_network_domain_input, "iot.example.com");
        // Eleven digits, past the int maximum, still draw the 1 to 65535 message.
        host.type(R.id.bt_templet_network_port_input, "99999999999");
        host.clickText("完成");
        assertTrue(AppHost.shows("端口范围错误(范围：1 - 65535)"));
    }

    /** Makes an NT9008 template on the list screen: with two device cards, or with none. */
    private void newTemplate(String name, boolean withDevice) {
        host.clickText("新建");
        host.top(BTTempletItemActivity.class);
        host.type(R.id.bt_templet_name_input, name);
        host.type(R.id.bt_templet_project_address_input, "人民路1号");
        host.type(R.id.bt_templet_project_village_input, "阳光小区");
        host.type(R.id.bt_templet_network_domain_input, "iot.example.com");
        host.type(R.id.bt_templet_network_port_input, "8080");
        host.type(R.id.bt_templet_contactor_property_input, "02588880000");
        host.type(R.id.bt_templet_contactor_firehouse_input, "119");
        host.click(R.id.bt_templet_relay1_setting_zone);
        pick("两个火警");
        host.click(R.id.bt_templet_relay2_setting_zone);
        pick("输入监测");
        host.click(R.id.bt_templet_device_count_zone);
        // A device count of 0 gives the form no cards, so card is only called for the count of 2.
        pick(withDevice ? "2" : "0");
        if (withDevice) {
            card(1, "手报", "2", "门口");
            card(2, "光电感烟探测器", "3", "二楼走廊");
        }
        host.clickText("完成");
        // Saving shows a tip; confirming it returns to the list, where the new name must appear.
        assertTrue(AppHost.shows("模板保存成功！"));
        host.clickText("确定");
        host.top(BTTempletListActivity.class);
        assertTrue(AppHost.shows(name));
    }

    /** Cards come one by one as the form is scrolled to its end; fills card n. */
    private void card(int n, String type, String sensitivity, String place) {
        ScrollView form = host.top().findViewById(R.id.bt_templet_scroll_view);
        // Back to the top first, so the next scroll is a fresh move to the end of the form, which
        // is what brings card n in.
        form.scrollTo(0, 0);
        // The child's height is the whole form length, so this scrolls to its end.
        form.scrollTo(0, form.getChildAt(0).getHeight());
        host.settle();
        // Opens the type picker of card n.
        host.press(AppHost.find(R.id.bt_templet_item_device_type_zone, n));
        pick(type);
        host.press(AppHost.find(R.id.bt_templet_item_device_sensibility_zone, n));
        pick(sensitivity);
        host.type((TextView) AppHost.find(R.id.bt_templet_item_device_place_input, n), place);
    }
}
