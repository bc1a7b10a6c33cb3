/*
 * Starts the app from its launcher entry twice and checks where it lands. With no signed-in
 * session it shows Login with LoginFragment; after signInAdmin it shows HomeActivity with
 * MenuScreenFragment. Each case also looks for one expected text.
 */
package com.galleren;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: SplashActivity, as the launcher starts it, opens Login or HomeActivity. */
public class StartTest extends AppTestBase {

    @Test
    public void withoutSessionSplashOpensLoginWithItsForm() {
        startApp();
        assertEquals(Login.class, current.getClass());
        assertTrue(fragment() instanceof com.galleren.fragments.LoginFragment);
        withText("LOGIN");
    }

    @Test
    public void withStoredSessionSplashOpensTheHomeMenu() {
        signInAdmin();
        startApp();
        assertEquals(HomeActivity.class, current.getClass());
        assertTrue(fragment() instanceof com.galleren.fragments.MenuScreenFragment);
        withText("Galleren Public School");
    }
}
