/*
 * Runs the forgot-password flow against cloud and store: checkCode goes from the main screen to
 * the forgot screen, asks for a code for PHONE, waits until the cloud has issued one and submits
 * either that code or a given one. One test resets the password and logs in with it; the other
 * checks that a wrong code and two different passwords are both refused and leave the stored
 * password as it was.
 */
package com.cyvolia.xnpa.main;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.AppTest;
import com.cyvolia.xnpa.R;
import com.cyvolia.xnpa.activities.main.ForgotPasswordActivity;
import com.cyvolia.xnpa.activities.main.MainSelectActivity;
import com.cyvolia.xnpa.activities.main.ResetPasswordActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Forgot and reset the password. */
public class ForgotPasswordTest extends AppTest {

    /**
     * A null code means the one the cloud issued for PHONE; any other value is typed as it stands.
     */
    private void checkCode(String code) {
        privacyAgreedBefore();
        host.launch();
        toMainScreen();
        host.click(R.id.main_select_forgot_password_btn);
        host.waitFor(ForgotPasswordActivity.class);
        host.type(R.id.forgot_password_telnumber_input, PHONE);
        host.click(R.id.forgot_password_obtain_verify_code_Btn);
        // Waits until the cloud has issued a code, so there is one to type or to differ from.
        host.waitUntil("code sent", () -> cloud.vcode(PHONE) != null);
        host.type(R.id.forgot_password_verify_code_input, code == null ? cloud.vcode(PHONE) : code);
        host.click(R.id.forgot_password_confirm_Btn);
    }

    @Test
    public void resetsThePasswordWithTheSmsCodeAndLogsInWithTheNewOne() {
        addUser();
        checkCode(null);
        host.waitFor(ResetPasswordActivity.class);
        assertTrue(AppHost.shows(PHONE));
        host.type(R.id.reset_password_first_input, "newpw88");
        host.type(R.id.reset_password_confirm_input, "newpw88");
        host.click(R.id.reset_password_confirm_reset);
        host.waitUntil("reset done", () -> AppHost.shows(host.app().getString(R.string.reset_password_reset_success_tip)));
        host.clickText(host.app().getString(R.string.common_confirm));
        host.waitFor(MainSelectActivity.class);
        // The store holds the new password once the reset is confirmed.
        assertEquals("newpw88", store.userByPhone(PHONE).password);

        host.type(R.id.main_select_telnumber_input, PHONE);
        host.type(R.id.main_select_password_input, "newpw88");
        host.click(R.id.main_select_login_btn);
        // Logging in with the new password reaches the web home screen.
        host.waitFor(com.cyvolia.xnpa.activities.web.WebWelcomeActivity.class);
    }

    @Test
    public void aWrongCodeOrTwoDifferentPasswordsAreRefused() {
        addUser();
        checkCode("000000".equals(cloud.vcode(PHONE)) ? "111111" : "000000");
        host.waitUntil("refused", () -> AppHost.shows("验证码错误或已过期"));
        assertTrue(host.top() instanceof ForgotPasswordActivity);

        // Dismisses the refusal; the issued code then passes to the reset screen.
        host.clickText(host.app().getString(R.string.common_confirm));
        host.type(R.id.forgot_password_verify_code_input, cloud.vcode(PHONE));
        host.click(R.id.forgot_password_confirm_Btn);
        host.waitFor(ResetPasswordActivity.class);
        host.type(R.id.reset_password_first_input, "newpw88");
        host.type(R.id.reset_password_confirm_input, "newpw99");
        host.click(R.id.reset_password_confirm_reset);
        assertTrue(AppHost.shows("两次输入的密码不一致！"));
        // The mismatch is refused on the phone, so the stored password is still PASSWORD.
        assertEquals(PASSWORD, store.userByPhone(PHONE).password);
    }
}
