/*
 * Tests the account screen behind the personal tab: changing the password, logging out and
 * deleting the account. Each case is checked in the UI and in the server store or session.
 * personalTab keeps the tab activity under an ActivityController, so a test can stop it while the
 * account screen is in front and later restart it to see how the tab redraws. confirm answers the
 * confirmation dialog and runs the main looper, so the dialog's action finishes before the
 * assertions.
 */
package net.landelio.chinajoy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.ui.personal.SetAccountActivity;
import net.landelio.chinajoy.ui.personal.UpdatePwdActivity;
import net.landelio.chinajoy.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The account screen: change the password, log out, delete the account. */
public class AccountTest extends ProfileTestBase {

    /** The app's start to the personal tab, kept under a controller to leave it and come back. */
    private static ActivityController<NavButtonActivity> personalTab() throws Exception {
        // Starts from the splash and waits for the tab activity's intent. It then builds that
        // activity itself, so the test owns its lifecycle.
        launch();
        // A one-element array lets the lambda keep the intent it polled.
        Intent[] started = new Intent[1];
        waitUntil("the tab screen", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        ActivityController<NavButtonActivity> tabs = Robolectric.buildActivity(NavButtonActivity.class, started[0]).setup();
        tab(tabs.get(), 3);
        // Drops intents queued during start-up so next() later returns only the account screen.
        shadowOf(app()).clearNextStartedActivities();
        return tabs;
    }

    private static Activity accountScreen(ActivityController<NavButtonActivity> tabs) throws Exception {
        click(tabs.get(), R.id.myAccount);
        // Pausing and stopping the tabs puts them in the background behind the account screen; the
        // logout test later brings them back.
        tabs.pause().stop();
        Activity account = next();
        assertTrue(account instanceof SetAccountActivity);
        return account;
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ui_confirm_true).performClick();
        // Runs posted main-thread work so the confirmed action takes effect before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
        JsonObject user = newUser("13900000501", "", "普通观众", "0");
        login("13900000501", PASSWORD);
        Activity account = accountScreen(personalTab());
        click(account, R.id.btn_login_pwd);
        Activity pwd = next();
        assertTrue(pwd instanceof UpdatePwdActivity);
        // A wrong old password with matching new ones tests the old-password check on its own.
        type(pwd, R.id.text_old_pwd_, "wrong000");
        type(pwd, R.id.text_new_pwd_, "new12345");
        type(pwd, R.id.text_two_new_pwd_, "new12345");
        click(pwd, R.id.btn_update_success);
        waitUntil("the refusal", () -> "原密码错误".equals(toast()));
        assertEquals(PASSWORD, field(user, "password"));

        // Only the old field is retyped; the two new fields keep their text.
        type(pwd, R.id.text_old_pwd_, PASSWORD);
        click(pwd, R.id.btn_update_success);
        waitUntil("the change", pwd::isFinishing);
        assertEquals("密码修改成功！", toast());
        assertEquals("new12345", field(user, "password"));
        // The password saved in the session is updated along with the store.
        assertEquals("new12345", session().get("passwd"));
        login("13900000501", "new12345");
    }

    @Test
    public void loggingOutClearsTheSessionAndTheTabShowsLoggedOut() throws Exception {
        JsonObject user = newUser("13900000502", "", "普通观众", "0");
        login("13900000502", PASSWORD);
        ActivityController<NavButtonActivity> tabs = personalTab();
        assertEquals(field(user, "nickName"), text(tabs.get(), R.id.personal_username));
        Activity account = accountScreen(tabs);
        click(account, R.id.btn_out_login);
        confirm();
        assertTrue(account.isFinishing());
        // The token is set to an empty string.
        assertEquals("", session().get("token"));
        // Restarting the stopped tabs makes the personal tab redraw for the logged-out session,
        // showing login_dl in place of the name.
        tabs.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(account.getString(R.string.login_dl), text(tabs.get(), R.id.personal_username));
    }

    @Test
    public void aDeletedAccountCanNoLongerLogIn() throws Exception {
        JsonObject user = newUser("13900000503", "", "普通观众", "0");
        login("13900000503", PASSWORD);
        Activity account = accountScreen(personalTab());
        click(account, R.id.btn_remove_account);
        confirm();
        waitUntil("the removal", account::isFinishing);
        assertEquals("", session().get("token"));
        // The user object is gone from the store's users list.
        assertFalse(server.store.list("users").contains(user));

        Activity login = start(new Intent(app(), LoginActivity.class));
        type(login, R.id.login_user_name, "13900000503");
        type(login, R.id.login_password, PASSWORD);
        click(login, R.id.user_login_btn);
        // A login with the removed account gets the no-such-user refusal.
        waitUntil("the refusal", () -> "用户名不存在".equals(toast()));
    }
}
