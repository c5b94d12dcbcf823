/*
 * Drives the login screen's result step with a successful reviewer login, then checks three
 * things: AppUtils reads back the stored token, username and email, the logged-in state and the
 * reviewer role all read true, and the login screen returns RESULT_OK and finishes. The logIn
 * helper builds LoginActivity without running its lifecycle and calls run() on a LoginResultTask
 * directly, so the stored data is there for every assertion that follows it.
 */
package com.ralvetix.landelor.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import app.callbacks.LoginResultTask;
import app.landelor.support.AppUtils;

import com.ralvetix.landelor.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account data a login stores (saveLogin and the role), read back the way the screens read it. */
@RunWith(RobolectricTestRunner.class)
public class AccountRoundTripTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The login screen's result step, with its arguments in the order RequestTask passes them. */
    private LoginActivity logIn(String token, String username, String role, String email) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).get();
        new LoginResultTask(activity, true, token, username, role, email, false, "").run();
        return activity;
    }

    @Test
    public void loginIsReadBackThroughAppUtils() {
        // Robolectric gives each test a fresh application, so nothing is stored yet and both
        // checks start false.
        assertFalse(AppUtils.isLoggedIn(app));
        assertFalse(AppUtils.isReviewer(app));

        LoginActivity activity = logIn("tok-alice", "alice", "reviewer", "alice@example.com");
        assertEquals("tok-alice", AppUtils.getToken(app));
        assertEquals("alice", AppUtils.getUsername(app));
        assertEquals("alice@example.com", AppUtils.getEmail(app));
        assertTrue(AppUtils.isLoggedIn(app));
        // The role string "reviewer" passed to logIn is what turns isReviewer true.
        assertTrue(AppUtils.isReviewer(app));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
