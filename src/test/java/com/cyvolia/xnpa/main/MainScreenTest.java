package com.cyvolia.xnpa.main;

import com.cyvolia.xnpa.AppHost;
import com.cyvolia.xnpa.AppTest;
import com.cyvolia.xnpa.activities.web.WebWelcomeActivity;

import org.junit.Test;

/** J3: the main screen. */
public class MainScreenTest extends AppTest {

    @Test
    public void logsInToTheHomeScreen() {
        addUser();
        WebWelcomeActivity home = login(PHONE, PASSWORD);
        host.waitUntil("user name shown", () -> AppHost.shows("张三"));
        System.out.println(AppHost.screen());
    }
}
