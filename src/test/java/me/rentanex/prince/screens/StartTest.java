package me.rentanex.prince.screens;

import android.content.Intent;

import org.junit.Test;

import me.rentanex.prince.PrinceTestCase;
import me.rentanex.prince.screens.auth.AuthActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends PrinceTestCase {

    @Test
    public void freshStartOpensSignIn() {
        final SplashActivity splash = start(SplashActivity.class);
        final Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(AuthActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
