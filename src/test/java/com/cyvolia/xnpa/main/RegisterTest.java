/*
 * Drives the registration screen from the main screen: request an SMS code, read the code from the
 * cloud side, and submit a name and password. Each test checks the stored user afterwards.
 * openRegister must run first in each test, because it launches the app and navigates to the
 * screen. A refused attempt shows up as the existing stored record staying unchanged.
 */
package com.cyvolia.xnpa.main;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.AppTest;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.activities.main.NewRegisterActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Register a new user. */
public class RegisterTest extends AppTest {

    /**
     * Used by the tests that create a new user; the refusal test uses the inherited PHONE instead.
     */
    private static final String NEW_PHONE = "13700000003";

    private void openRegister() {
        privacyAgreedBefore();
        host.launch();
        toMainScreen();
        host.click(R.id.main_select_register_btn);
        host.waitFor(NewRegisterActivity.class);
    }

    @Test
    public void registersWithTheSmsCodeAndReturnsToTheMainScreen() {
        openRegister();
        host.type(R.id.new_register_telnumber_input, NEW_PHONE);
        host.click(R.id.new_register_obtain_verify_code_Btn);
        // vcode can be null until the request has arrived, as the wait in the refusal test shows,
        // so the countdown label is awaited before the code is read.
        host.waitUntil("countdown", () -> AppHost.shows("秒后重新获取"));
        String code = cloud.vcode(NEW_PHONE);
        assertNotNull(code);

        host.type(R.id.new_register_verify_code_input, code);
        host.type(R.id.new_register_user_name_input, "王五");
        host.type(R.id.new_register_user_password_input, "abc123");
        host.click(R.id.new_register_confirm_Btn);
        host.waitUntil("success", () -> AppHost.shows("注册成功！"));
        host.clickText(host.app().getString(R.string.common_confirm));
        host.waitFor(MainSelectActivity.class);

        assertEquals("王五", store.userByPhone(NEW_PHONE).username);
        assertEquals("abc123", store.userByPhone(NEW_PHONE).password);
    }

    @Test
    public void theCodeButtonCountsDownSixtySecondsThenAllowsAnotherCode() {
        openRegister();
        host.type(R.id.new_register_telnumber_input, NEW_PHONE);
        host.click(R.id.new_register_obtain_verify_code_Btn);
        host.waitUntil("countdown", () -> AppHost.shows("秒后重新获取"));
        assertFalse(host.top().findViewById(R.id.new_register_obtain_verify_code_Btn).isEnabled());
        // 61000 ms is one second past the sixty-second countdown, so the button must be enabled
        // again and its label back to the request text.
        host.advance(61000);
        assertTrue(host.top().findViewById(R.id.new_register_obtain_verify_code_Btn).isEnabled());
        assertTrue(AppHost.shows("获取验证码"));
    }

    @Test
    public void aRegisteredPhoneOrAShortPasswordIsRefused() {
        addUser();
        openRegister();
        host.type(R.id.new_register_telnumber_input, PHONE);
        host.click(R.id.new_register_obtain_verify_code_Btn);
        host.waitUntil("code sent", () -> cloud.vcode(PHONE) != null);
        host.type(R.id.new_register_verify_code_input, cloud.vcode(PHONE));
        host.type(R.id.new_register_user_name_input, "王五");
        // A three-character password is refused: the existing user's password stays PASSWORD, and
        // a dialog opens that must be dismissed with the confirm text before retrying.
        host.type(R.id.new_register_user_password_input, "123");
        host.click(R.id.new_register_confirm_Btn);
        assertEquals(PASSWORD, store.userByPhone(PHONE).password);

        host.clickText(host.app().getString(R.string.common_confirm));
        host.type(R.id.new_register_user_password_input, "abc123");
        host.click(R.id.new_register_confirm_Btn);
        // With a valid password the refusal can only come from the phone already being registered,
        // and the existing user's name is kept.
        host.waitUntil("refused", () -> AppHost.shows("该手机号已注册"));
        assertEquals("张三", store.userByPhone(PHONE).username);
    }
}
