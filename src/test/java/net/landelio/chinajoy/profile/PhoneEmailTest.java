/*
 * Binds and changes a user's phone and e-mail through the profile editors. Each code is read from
 * the server's store after the editor asks for it, instead of arriving by SMS or mail. A user with
 * no phone or address gets the bind editor, and one with a value gets the change editor. After a
 * change, the test follows the app to the login screen for the saved language and logs in with the
 * new value. Further tests cover a wrong code, codes asked too fast, and an address another
 * account holds.
 */
package net.landelio.chinajoy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.personal.UpdateBdEmailActivity;
import net.landelio.chinajoy.ui.personal.UpdateBdPhoneActivity;
import net.landelio.chinajoy.ui.personal.UpdateEmailActivity;
import net.landelio.chinajoy.ui.personal.UpdatePhoneActivity;
import net.landelio.chinajoy.user.LoginActivity;
import net.landelio.chinajoy.user.LoginEngActivity;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.junit.Test;

/** Binding and changing the phone and the e-mail address, each with its code. */
public class PhoneEmailTest extends ProfileTestBase {

    /** Asks for a code on an editor and answers it as the SMS or mail would have told. */
    private static void enterCode(Activity editor, String account, String type) throws Exception {
        // settle lets the code request reach the server, so lastCode can find the code for this
        // account and type.
        click(editor, R.id.update_code);
        settle();
        String code = server.store.lastCode(account, type);
        type(editor, R.id.update_edit_code, code);
    }

    /**
     * Returns the editor so a call can feed straight into returnTo.
     */
    private static Activity save(Activity editor) {
        click(editor, R.id.update_btn_bd);
        waitUntil("the editor to return", editor::isFinishing);
        return editor;
    }

    @Test
    public void aPhoneIsBoundAndChangedWithItsCodeAndLogsIn() throws Exception {
        JsonObject user = newUser("", "p301@example.com", "普通观众", "0");
        Activity profile = ProfileTest.openProfile(user)[1];
        // With no phone stored, the row shows the placeholder string, and go_tel opens the bind
        // editor.
        assertEquals(profile.getString(R.string.personal_phone_text), text(profile, R.id.btn_phone));
        Activity bind = openEditor(profile, R.id.go_tel);
        assertTrue(bind instanceof UpdateBdPhoneActivity);
        type(bind, R.id.update_edit_phone, "13900000301");
        // Binding a phone asks for a code of type "4".
        enterCode(bind, "13900000301", "4");
        returnTo(profile, save(bind));
        assertEquals("13900000301", text(profile, R.id.btn_phone));
        assertEquals("13900000301", field(user, "mobile"));
        // The bound phone must now work as a login name with the shared password.
        login("13900000301", PASSWORD);

        new UserSharedHelper().savelang("1");
        profile = ProfileTest.openProfile(user)[1];
        Activity change = openEditor(profile, R.id.go_tel);
        assertTrue(change instanceof UpdatePhoneActivity);
        // The change editor comes prefilled with the current phone.
        assertEquals("13900000301", text(change, R.id.update_edit_phone));
        type(change, R.id.update_edit_phone, "13900000302");
        enterCode(change, "13900000302", "4");
        returnTo(profile, save(change));
        assertEquals("13900000302", field(user, "mobile"));
        // After a phone change the app asks the user to log in again. With language "1" the next
        // screen is LoginActivity.
        assertEquals(profile.getString(R.string.toast_re_login), toast());
        // it sends the user to log in again, with the new phone
        Activity login = next();
        assertTrue(login instanceof LoginActivity);
        // Delate is called before logging in, and the wait below then needs a token in the
        // session.
        new UserSharedHelper().Delate();
        type(login, R.id.login_user_name, "13900000302");
        type(login, R.id.login_password, PASSWORD);
        click(login, R.id.user_login_btn);
        waitUntil("logged in with the new phone", () -> session().get("token") != null);
    }

    @Test
    public void anAddressIsBoundAndChangedWithItsCodeAndLogsIn() throws Exception {
        JsonObject user = newUser("13900000303", "", "普通观众", "0");
        Activity profile = ProfileTest.openProfile(user)[1];
        Activity bind = openEditor(profile, R.id.go_email);
        assertTrue(bind instanceof UpdateBdEmailActivity);
        type(bind, R.id.update_edit_phone, "p303@example.com");
        enterCode(bind, "p303@example.com", "4");
        returnTo(profile, save(bind));
        assertEquals("p303@example.com", text(profile, R.id.btn_email));
        // The address is awaited rather than asserted at once, as the store may be written after
        // the profile already shows it.
        waitUntil("the address stored", () -> "p303@example.com".equals(field(user, "email")));
        login("p303@example.com", PASSWORD);

        // Language "2" makes the screen after the change LoginEngActivity, which has its own field
        // ids.
        new UserSharedHelper().savelang("2");
        profile = ProfileTest.openProfile(user)[1];
        Activity change = openEditor(profile, R.id.go_email);
        assertTrue(change instanceof UpdateEmailActivity);
        type(change, R.id.update_edit_phone, "p304@example.com");
        // Changing an address asks for a code of type "5", while binding one used "4".
        enterCode(change, "p304@example.com", "5");
        returnTo(profile, save(change));
        assertEquals("p304@example.com", text(profile, R.id.btn_email));
        waitUntil("the new address stored", () -> "p304@example.com".equals(field(user, "email")));
        Activity login = next();
        assertTrue(login instanceof LoginEngActivity);
        new UserSharedHelper().Delate();
        type(login, R.id.email_en_login, "p304@example.com");
        type(login, R.id.pwd_en_login, PASSWORD);
        click(login, R.id.en_login_submit);
        waitUntil("logged in with the new address", () -> session().get("token") != null);
    }

    @Test
    public void aWrongCodeOrCodesAskedTooFastAreToldAndChangeNothing() throws Exception {
        JsonObject user = newUser("13900000305", "", "普通观众", "0");
        Activity change = openEditor(ProfileTest.openProfile(user)[1], R.id.go_tel);
        type(change, R.id.update_edit_phone, "13900000306");
        // A real code is asked for first, so the refusal below comes from the mismatch alone and
        // not from a missing code.
        enterCode(change, "13900000306", "4");
        type(change, R.id.update_edit_code, "000000");
        click(change, R.id.update_btn_bd);
        waitUntil("the refusal", () -> "验证码错误".equals(toast()));
        assertFalse(change.isFinishing());
        // The refused change leaves the stored phone as it was.
        assertEquals("13900000305", field(user, "mobile"));

        // the bind screen: a second code asked for at once is refused by the server, and told
        JsonObject unbound = newUser("", "p307@example.com", "普通观众", "0");
        Activity bind = openEditor(ProfileTest.openProfile(unbound)[1], R.id.go_tel);
        type(bind, R.id.update_edit_phone, "13900000307");
        click(bind, R.id.update_code);
        // Two clicks in a row send two code requests. The server's refusal is shown as its raw
        // message with the "err:" prefix.
        click(bind, R.id.update_code);
        waitUntil("the refusal", () -> "err:短信获取过快".equals(toast()));
    }

    @Test
    public void anAddressAnotherAccountHoldsIsToldAndNotTakenAsDone() throws Exception {
        newUser("", "p308@example.com", "普通观众", "0");
        JsonObject user = newUser("13900000309", "", "普通观众", "0");
        // The user has no address, so the bind editor with code type "4" is refused.
        saveTakenAddress(openEditor(ProfileTest.openProfile(user)[1], R.id.go_email), "4");

        JsonObject bound = newUser("13900000310", "p310@example.com", "普通观众", "0");
        // The user already has an address, so the change editor with code type "5" is refused and
        // p310 stays stored.
        saveTakenAddress(openEditor(ProfileTest.openProfile(bound)[1], R.id.go_email), "5");
        assertEquals("p310@example.com", field(bound, "email"));
    }

    /** Saves p308's address, with its code of the given type, in an email editor: refused, it stays open. */
    private static void saveTakenAddress(Activity editor, String codeType) throws Exception {
        type(editor, R.id.update_edit_phone, "p308@example.com");
        enterCode(editor, "p308@example.com", codeType);
        click(editor, R.id.update_btn_bd);
        waitUntil("the refusal", () -> "邮箱已被使用".equals(toast()));
        assertFalse(editor.isFinishing());
    }
}
