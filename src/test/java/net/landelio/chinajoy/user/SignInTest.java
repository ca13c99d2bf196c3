/*
 * Drives the sign-in, registration, password reset, interest picking and about screens through
 * their views, against the stub server whose store holds the users and the codes it has sent. Most
 * tests reach the screen they check through loginScreen or registerScreen. They type into fields,
 * click, and then check the toast, the next activity, the session and the stored user. Codes are
 * read back with lastCode by phone or e-mail and a kind: "1" for registration, "2" for SMS login
 * and "3" for a password reset, as the tests pair them. Tests that change a password add their own
 * user first, so the seeded accounts stay as they are.
 */
package net.landelio.chinajoy.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.landelio.chinajoy.AppTest;
import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.ui.nav.WebViewActivity;
import net.landelio.chinajoy.ui.personal.UpdateHobbyActivity;
import net.landelio.chinajoy.ui.personal.UpdateHobbyFirstActivity;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.junit.Test;

import stubserver.Store;

/** Sign-in and registration: log in, register, reset the password, interests after sign-up, about us. */
public class SignInTest extends AppTest {

    /** The app's start in the given language, then the personal tab's login gate. */
    private static Activity loginScreen(String lang) throws Exception {
        // Tab index 3 is the personal tab. With no one signed in, tapping myMess gives the
        // no-login toast, and the screen that follows is the login screen. For "1" that is
        // LoginActivity and for "2" it is LoginEngActivity.
        Activity nav = startApp(lang);
        tab(nav, 3);
        click(nav, R.id.myMess);
        assertEquals(nav.getString(R.string.toast_nologin), toast());
        return next();
    }

    /** The app's start with the language set and the tab screen's permissions granted before. */
    private static Activity startApp(String lang) throws Exception {
        // The language is saved before the app starts so that the first screen opens in it. The
        // permissions are granted up front so that the tab screen does not stop on a permission
        // request.
        new UserSharedHelper().savelang(lang);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return startApp();
    }

    /**
     * Polls instead of asserting at once, for toasts that can come later than the click. Toasts
     * that follow a check the screen makes itself are asserted straight away with toast().
     */
    private static void waitToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    private static JsonObject user(String account) {
        return server.store.userByAccount(account);
    }

    /** A user added to the store for a test that changes it. */
    private static void addUser(String mobile, String email) {
        // The id comes from nextId so it cannot clash with a seeded user. The password "old12345"
        // is the one the reset tests later expect to be refused.
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(server.store.nextId()));
        u.addProperty("mobile", mobile);
        u.addProperty("email", email);
        u.addProperty("password", "old12345");
        u.addProperty("nickName", "测试");
        server.store.list("users").add(u);
    }

    @Test
    public void logInWithAccountFromThePersonalTab() throws Exception {
        Activity login = loginScreen("1");
        assertTrue(login instanceof LoginActivity);
        // The seeded user 13800000001 has the password abc12345. The wrong password is tried
        // first, then an unknown number with that same wrong password, and only then the right
        // pair.
        type(login, R.id.login_user_name, "13800000001");
        type(login, R.id.login_password, "wrong123");
        click(login, R.id.user_login_btn);
        waitToast("密码错误");
        type(login, R.id.login_user_name, "13899999999");
        click(login, R.id.user_login_btn);
        waitToast("用户名不存在");
        type(login, R.id.login_user_name, "13800000001");
        type(login, R.id.login_password, "abc12345");
        click(login, R.id.user_login_btn);
        Activity nav = next();
        assertTrue(nav instanceof NavButtonActivity);
        assertTrue(login.isFinishing());
        // Company "0" is the plain visitor, which the personal tab shows as 普通观众.
        assertEquals("0", session().get("company"));
        assertEquals("小明", session().get("name"));
        tab(nav, 3);
        assertEquals("小明", text(nav, R.id.personal_username));
        assertEquals("普通观众", text(nav, R.id.personal_sf_text));
    }

    @Test
    public void logInWithAnSmsCode() throws Exception {
        Activity login = loginScreen("1");
        click(login, R.id.update_code);
        assertEquals("手机号码不能空", toast());
        type(login, R.id.login_phone, "13800000002");
        // The second request right after the first is refused as too fast, but the code from the
        // first request stays valid and is read back with kind "2".
        click(login, R.id.update_code);
        click(login, R.id.update_code);
        waitToast("短信获取过快");
        type(login, R.id.login_code, "000000");
        click(login, R.id.phone_login_btn);
        waitToast("验证码错误");
        type(login, R.id.login_code, server.store.lastCode("13800000002", "2"));
        click(login, R.id.phone_login_btn);
        assertTrue(next() instanceof NavButtonActivity);
        assertEquals("展商小李", session().get("name"));
        assertEquals("1", session().get("company"));
        assertEquals("展商", session().get("fz"));
    }

    @Test
    public void logInByEmailInEnglish() throws Exception {
        Activity login = loginScreen("2");
        assertTrue(login instanceof LoginEngActivity);
        // "visitor@" is refused on the screen itself, so the toast is checked without waiting.
        type(login, R.id.email_en_login, "visitor@");
        type(login, R.id.pwd_en_login, "abc12345");
        click(login, R.id.en_login_submit);
        assertEquals("Wrong e-mail", toast());
        type(login, R.id.email_en_login, "visitor@example.com");
        click(login, R.id.en_login_submit);
        assertTrue(next() instanceof NavButtonActivity);
        assertEquals("visitor@example.com", session().get("username"));
        assertNotNull(session().get("token"));
    }

    /** The phone registration screen, reached from the login screen. */
    private static Activity registerScreen() throws Exception {
        click(loginScreen("1"), R.id.btn_register);
        Activity reg = next();
        assertTrue(reg instanceof RegisterActivity);
        return reg;
    }

    /** Registers by phone on the registration screen; returns the interest picker it opens. */
    private static Activity registerByPhone(Activity reg, String phone) throws Exception {
        // The code has to be requested before it can be read from the store with kind "1". Both
        // password fields must match.
        type(reg, R.id.reg_phone_edit, phone);
        click(reg, R.id.reg_code);
        waitToast("发送验证码成功");
        type(reg, R.id.reg_code_edit, server.store.lastCode(phone, "1"));
        type(reg, R.id.reg_pwd_edit, "abc12345");
        type(reg, R.id.reg_two_pwd_edit, "abc12345");
        // Ticking the agreement is required: without it, submit stops at 请阅读用户协议.
        click(reg, R.id.reg_img_checked);
        click(reg, R.id.reg_btn_submit);
        Activity picker = next();
        assertTrue(picker instanceof UpdateHobbyFirstActivity);
        assertEquals("注册成功", toast());
        return picker;
    }

    @Test
    public void registerByPhone() throws Exception {
        Activity reg = registerScreen();
        click(reg, R.id.href_agr);
        // Each link opens its own page, which next() takes. The page's address arrives in the
        // intent's "url" extra, built on the stub server's base.
        assertEquals(server.base + "/pages/agreement-zh.html", next().getIntent().getStringExtra("url"));
        click(reg, R.id.href_yszc);
        Activity page = next();
        assertTrue(page instanceof WebViewActivity);
        assertEquals(server.base + "/pages/privacy-zh.html", page.getIntent().getStringExtra("url"));
        type(reg, R.id.reg_phone_edit, "13900000011");
        // The code "1" and the letters-only password "abcdefgh" fail the password rule, which is
        // reported before anything else.
        type(reg, R.id.reg_code_edit, "1");
        type(reg, R.id.reg_pwd_edit, "abcdefgh");
        click(reg, R.id.reg_btn_submit);
        assertEquals("密码必须为8-16位，且包含数字和字母", toast());
        type(reg, R.id.reg_pwd_edit, "abc12345");
        type(reg, R.id.reg_two_pwd_edit, "abc12345");
        // With a valid password but no agreement ticked, this attempt stops at the agreement
        // toast.
        click(reg, R.id.reg_btn_submit);
        assertEquals("请阅读用户协议", toast());
        registerByPhone(reg, "13900000011");
        // The store keeps the password exactly as it was typed.
        assertEquals("abc12345", Store.s(user("13900000011"), "password"));
        assertNotNull(session().get("token"));
        assertEquals("0", session().get("company"));
    }

    @Test
    public void registerByEmail() throws Exception {
        Activity login = loginScreen("2");
        click(login, R.id.right_en_login);
        Activity reg = next();
        assertTrue(reg instanceof EnRegisterActivity);
        click(reg, R.id.href_agr);
        assertEquals(server.base + "/pages/agreement-en.html", next().getIntent().getStringExtra("url"));
        type(reg, R.id.en_reg_email, "new@example.com");
        click(reg, R.id.update_code);
        waitToast("Sent successfully");
        type(reg, R.id.en_reg_pwd, "abc12345");
        type(reg, R.id.en_reg_two_pwd, "abc12345");
        click(reg, R.id.en_reg_btn_submit);
        // Submitting with no code is stopped by the screen's own prompt.
        assertEquals("Please enter your verification code", toast());
        type(reg, R.id.en_reg_code, server.store.lastCode("new@example.com", "1"));
        // The English screen's agreement tick is reg_text_checked.
        click(reg, R.id.reg_text_checked);
        click(reg, R.id.en_reg_btn_submit);
        assertTrue(next() instanceof UpdateHobbyFirstActivity);
        assertEquals("abc12345", Store.s(user("new@example.com"), "password"));
        assertEquals("new@example.com", session().get("username"));
    }

    @Test
    public void resetPasswordByPhone() throws Exception {
        addUser("13900000021", "reset1@example.com");
        Activity login = loginScreen("1");
        click(login, R.id.forgetPwd);
        Activity reset = next();
        assertTrue(reset instanceof ForgetPasswordActivity);
        type(reset, R.id.reg_phone_edit, "13900000021");
        click(reset, R.id.reg_code);
        waitToast("发送验证码成功");
        type(reset, R.id.reg_pwd_edit, "new12345");
        type(reset, R.id.reg_two_pwd_edit, "new12345");
        // "111111" is not the code that was sent, so the server refuses it. The right code, of
        // kind "3", is read back next.
        type(reset, R.id.reg_code_edit, "111111");
        click(reset, R.id.reg_btn_submit);
        waitToast("验证码错误");
        type(reset, R.id.reg_code_edit, server.store.lastCode("13900000021", "3"));
        click(reset, R.id.reg_btn_submit);
        assertTrue(next() instanceof NavButtonActivity);
        assertEquals("修改成功", toast());
        // A successful reset returns to the tab screen, so the login screen is started again
        // directly from an intent to prove the old password no longer works.
        login = start(new Intent(app(), LoginActivity.class));
        type(login, R.id.login_user_name, "13900000021");
        type(login, R.id.login_password, "old12345");
        click(login, R.id.user_login_btn);
        waitToast("密码错误");
        // login() signs in with the new password and yields the user, whose name 测试 was set by
        // addUser.
        assertEquals("测试", login("13900000021", "new12345").get("name"));
    }

    @Test
    public void resetPasswordByEmail() throws Exception {
        addUser("13900000022", "reset2@example.com");
        Activity login = loginScreen("2");
        click(login, R.id.left_en_login);
        Activity reset = next();
        assertTrue(reset instanceof ForgetPasswordEngActivity);
        type(reset, R.id.en_reg_email, "reset2@example.com");
        click(reset, R.id.update_code);
        waitToast("Sent successfully");
        type(reset, R.id.en_reg_code, server.store.lastCode("reset2@example.com", "3"));
        type(reset, R.id.en_reg_pwd, "new12345");
        type(reset, R.id.en_reg_two_pwd, "new12345");
        click(reset, R.id.en_reg_btn_submit);
        assertTrue(next() instanceof NavButtonActivity);
        assertEquals("new12345", Store.s(user("reset2@example.com"), "password"));
        assertEquals("测试", login("reset2@example.com", "new12345").get("name"));
    }

    @Test
    public void pickInterestsAfterSignUp() throws Exception {
        Activity picker = registerByPhone(registerScreen(), "13900000031");
        ViewGroup tiles = picker.findViewById(R.id.hobby_img);
        // The six tiles arrive after a request, so the test waits for them before clicking.
        waitUntil("the interest tiles", () -> tiles.getChildCount() == 6);
        // Saving with nothing chosen is refused with toast_hobby_null.
        click(picker, R.id.hobby_save_btn);
        assertEquals(picker.getString(R.string.toast_hobby_null), toast());
        tiles.getChildAt(0).findViewById(R.id.add_hobby_img).performClick();
        tiles.getChildAt(2).findViewById(R.id.add_hobby_img).performClick();
        click(picker, R.id.hobby_save_btn);
        assertTrue(next() instanceof NavButtonActivity);
        assertEquals(picker.getString(R.string.toast_success), toast());
        // Picking the tiles at indexes 0 and 2 is stored as "1,3,": each chosen id followed by a
        // comma.
        assertEquals("1,3,", Store.s(user("13900000031"), "interests"));
        // the profile's interest editor shows them chosen
        Activity editor = start(new Intent(app(), UpdateHobbyActivity.class));
        ViewGroup chosen = editor.findViewById(R.id.hobby_img);
        // The wait includes a tile's selection state, not just the tile count, so the checks below
        // run only after the stored choice has been applied to the tiles.
        waitUntil("the chosen tiles", () -> chosen.getChildCount() == 6
                && !chosen.getChildAt(2).findViewById(R.id.img_selector).isSelected());
        assertFalse(chosen.getChildAt(0).findViewById(R.id.img_selector).isSelected());
        assertTrue(chosen.getChildAt(1).findViewById(R.id.img_selector).isSelected());
    }

    @Test
    public void aboutUs() throws Exception {
        Activity nav = startApp("1");
        tab(nav, 3);
        click(nav, R.id.gy_click);
        Activity about = next();
        assertTrue(about instanceof AboutUsActivity);
        // The version label reads V1.0.
        assertEquals("V1.0", text(about, R.id.about_version));
        click(about, R.id.to_yhsyxy);
        // Language "1" gives the Chinese agreement and privacy pages.
        assertEquals(server.base + "/pages/agreement-zh.html", next().getIntent().getStringExtra("url"));
        click(about, R.id.to_yszc);
        assertEquals(server.base + "/pages/privacy-zh.html", next().getIntent().getStringExtra("url"));
    }

    @Test
    public void leavingTheInterestPickerBeforeItsTilesCameDoesNotCrash() throws Exception {
        // The picker is started straight from an intent, without registering first, and the helper
        // leaves it before the tile request is answered.
        leaveBeforeItsReply(new Intent(app(), UpdateHobbyFirstActivity.class));
    }
}
