/*
 * Each test builds the launcher and reads which activity it asked to start. With no stored token
 * it opens login. After loginOwner stores the seeded owner's token and profile, it opens the main
 * screen; saving the same profile with checked set to 0 sends it to mobile binding instead.
 */
package com.lorlano.smallstore;

import android.app.Activity;

import com.lorlano.smallstore.activity.MainActivity;
import com.lorlano.smallstore.activity.SplashActivity;
import com.lorlano.smallstore.activity.login.BindMobileActivity;
import com.lorlano.smallstore.activity.login.LoginActivity;
import com.lorlano.smallstore.bean.Profile;
import com.lorlano.smallstore.db.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher routes by the stored token and profile. */
public class SplashTest extends AppTestBase {

    /**
     * A fresh SplashActivity is built on each call so that it reads the stored state again; the
     * routing is asynchronous, hence the wait.
     */
    private String route() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void noTokenOpensLogin() {
        assertEquals(LoginActivity.class.getName(), route());
    }

    @Test
    public void checkedProfileOpensMainAndUncheckedOpensBind() {
        loginOwner();
        assertEquals(MainActivity.class.getName(), route());
        Profile p = DataManager.getInstance().getProfile();
        // Only the checked flag changes, so the difference in the route comes from that flag
        // alone.
        p.setChecked(0);
        DataManager.getInstance().saveProfile(p);
        assertEquals(BindMobileActivity.class.getName(), route());
    }
}
