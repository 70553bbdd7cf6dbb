package com.github.velvirio.bibliaccb;

import org.junit.Test;

/**
 * The README's start command: HomeActivity through the launcher intent, with the replacement server
 * on loopback. Saves target/screens/home.png and prints the texts the screen shows.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        HomeActivity home = launchHome();
        System.out.println("screen: " + snap(home, "home").getAbsolutePath());
        for (String text : texts(home.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
