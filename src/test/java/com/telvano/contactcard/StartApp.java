package com.telvano.contactcard;

import android.view.View;

import com.telvano.contactcard.testing.AppHost;
import com.telvano.contactcard.testing.Screen;
import com.telvano.contactcard.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README): the app runs under Robolectric from its launcher, MApplication and
 * SplashActivity, through the first-run consent and the guide pages to MainActivity, against the
 * servers of stubs/start-servers.sh, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity main = AppHost.start();
        AppHost.settle(3000);
        print("我的", main.findViewById(R.id.rb_me), main);
        print("名片夹", main.findViewById(R.id.rb_name_card_holder), main);
        print("发现", main.findViewById(R.id.rb_discovery), main);
        print("更多", main.findViewById(R.id.rb_even_more), main);
    }

    private static void print(String tab, View button, MainActivity main) {
        AppHost.click(button);
        AppHost.settle(500);
        System.out.println("==== MainActivity, tab " + tab + " ====");
        for (String text : Screen.texts(main)) {
            System.out.println("  " + text);
        }
    }
}
