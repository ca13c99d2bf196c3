package net.landelio.chinajoy.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;


import net.landelio.chinajoy.AppTest;

import stubserver.Store;

/** What the profile tests share: fresh accounts, editors started for a result, reading rows. */
abstract class ProfileTestBase extends AppTest {
    static final String PASSWORD = "abc12345";
    private static int accounts;

    /** A new account in the server's store, with the given phone and address ("" = none). */
    static JsonObject newUser(String mobile, String email, String memberType, String company) {
        JsonObject user = new JsonObject();
        synchronized (server.store) {
            user.addProperty("id", String.valueOf(server.store.nextId()));
            user.addProperty("mobile", mobile);
            user.addProperty("email", email);
            user.addProperty("password", PASSWORD);
            user.addProperty("nickName", "用户" + ++accounts);
            user.addProperty("memberType", memberType);
            user.addProperty("head", "");
            user.addProperty("company", company);
            server.store.list("users").add(user);
        }
        return user;
    }

    static String field(JsonObject user, String name) {
        synchronized (server.store) {
            return Store.s(user, name);
        }
    }

    /** Taps a row that starts an editor for a result; returns the editor, started. */
    static Activity openEditor(Activity from, int row) throws Exception {
        click(from, row);
        return next();
    }

    /** Hands a finished editor's result back to the screen that started it. */
    static void returnTo(Activity from, Activity editor) {
        assertTrue(editor.getClass().getSimpleName() + " finished", editor.isFinishing());
        shadowOf(from).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the text view below root that shows the text (a name in a picker list). */
    static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
