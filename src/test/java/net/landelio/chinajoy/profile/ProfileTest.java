/*
 * Opens the profile screen for a user seeded on the test server. It drives each editor, list
 * picker, dialog and the avatar flow, then checks both the server's user record and what the
 * profile shows. openProfile is the shared entry point, also used by the interest and phone/e-mail
 * tests: it logs in, starts the app, goes to the personal tab and waits until the profile has
 * loaded from the server. Editors are opened from profile rows and return to the profile. Stored
 * values are awaited because the profile updates before the server's writes finish.
 */
package net.landelio.chinajoy.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import com.google.gson.JsonObject;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.personal.UpdateCardActivity;
import net.landelio.chinajoy.ui.personal.UpdateNameActivity;
import net.landelio.chinajoy.util.CountryAdapter;
import net.landelio.chinajoy.util.CityAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The profile shows the stored user and each editor changes one field on the server. */
public class ProfileTest extends ProfileTestBase {

    /** Logs the user in and opens the profile from the personal tab; returns the tab screen too. */
    static Activity[] openProfile(JsonObject user) throws Exception {
        // the user has granted what the profile asks for (camera and storage, for the avatar)
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        // A user with no phone logs in by e-mail instead.
        login(field(user, "mobile").isEmpty() ? field(user, "email") : field(user, "mobile"), PASSWORD);
        Activity nav = startApp();
        tab(nav, 3);
        // Drops the tab's own permission request so next() returns the profile screen started by
        // the click.
        shadowOf(app()).clearNextStartedActivities();
        click(nav, R.id.my_personal_click);
        Activity profile = next();
        // The nickname matching the stored one shows that the profile's info request has answered.
        waitUntil("the profile", () -> text(profile, R.id.btn_nice_name).equals(field(user, "nickName")));
        return new Activity[] {nav, profile};
    }

    /**
     * Opens the editor behind a row, types the value, saves, and comes back to the profile so the
     * next edit starts from there.
     */
    private static void typeIn(Activity profile, int row, int edit, int save, String value) throws Exception {
        Activity editor = openEditor(profile, row);
        type(editor, edit, value);
        click(editor, save);
        returnTo(profile, editor);
    }

    private static void pickFromList(Activity profile, int row, String name) throws Exception {
        Activity picker = openEditor(profile, row);
        StickyListHeadersListView list = picker.findViewById(R.id.stickyListView);
        // The list fills after a server reply, so the wait needs an adapter with at least one
        // entry.
        waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        boolean clicked = false;
        // Builds each row's view from the adapter and clicks the first one whose text matches. The
        // loop stops at that click, and the assert carries the name so a miss says what was looked
        // for.
        for (int i = 0; i < list.getAdapter().getCount() && !clicked; i++) {
            clicked = clickText(list.getAdapter().getView(i, null, list.getWrappedList()), name);
        }
        assertTrue(name, clicked);
        returnTo(profile, picker);
    }

    /** Whether the image view shows a loaded image rather than one of the app's resources. */
    private static boolean loaded(ImageView view) {
        // Robolectric reports -1 as the resource id of a drawable not created from a resource,
        // such as one decoded from downloaded bytes.
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
    }

    private static void chooseInLatestDialog(int option) {
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // Runs what the dialog button posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editsMadeWhileTheServerIsBusyAreEachStored() throws Exception {
        JsonObject user = newUser("13900000204", "", "普通观众", "0");
        Activity profile = openProfile(user)[1];
        // a busy server (it answers while holding its store): the first edit waits for it, the
        // others queue behind it
        synchronized (server.store) {
            typeIn(profile, R.id.go_name, R.id.update_edit_nice_name, R.id.update_btn_nice_name, "王明");
            typeIn(profile, R.id.go_company, R.id.update_edit_nice_name, R.id.update_btn_nice_name, "示例公司");
            typeIn(profile, R.id.go_position, R.id.update_edit_nice_name, R.id.update_btn_nice_name, "经理");
        }
        waitUntil("the name stored", () -> "王明".equals(field(user, "name")));
        waitUntil("the company stored", () -> "示例公司".equals(field(user, "companyName")));
        waitUntil("the position stored", () -> "经理".equals(field(user, "position")));
    }

    @Test
    public void eachEditorChangesItsFieldAndTheProfileShowsIt() throws Exception {
        JsonObject user = newUser("13900000201", "p201@example.com", "普通观众", "0");
        Activity[] screens = openProfile(user);
        Activity profile = screens[1];
        assertEquals("13900000201", text(profile, R.id.btn_phone));
        assertEquals("p201@example.com", text(profile, R.id.btn_email));

        typeIn(profile, R.id.go_nice_name, R.id.update_edit_nice_name, R.id.update_btn_nice_name, "阿明");
        typeIn(profile, R.id.go_name, R.id.update_edit_nice_name, R.id.update_btn_nice_name, "王明");
        typeIn(profile, R.id.go_company, R.id.update_edit_nice_name, R.id.update_btn_nice_name, "示例公司");
        typeIn(profile, R.id.go_position, R.id.update_edit_nice_name, R.id.update_btn_nice_name, "经理");
        // btnPickByTake in the sex dialog stores array_sex1 as the gender.
        click(profile, R.id.selectSex);
        chooseInLatestDialog(R.id.btnPickByTake);
        click(profile, R.id.go_birth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is stored as "1990-05-06".
        date.updateDate(1990, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // btnPickByTake in the card-type dialog stores idType "1" and shows array_card1. The type
        // is chosen before the number, as the number editor refuses to open without one.
        click(profile, R.id.selectCard);
        chooseInLatestDialog(R.id.btnPickByTake);
        typeIn(profile, R.id.go_card, R.id.update_edit_nice_name, R.id.update_btn_nice_name, "11010519491231002X");
        // Country comes before city, because the city editor needs a country first.
        pickFromList(profile, R.id.go_country, "中国");
        pickFromList(profile, R.id.go_city, "上海");

        String sex = profile.getString(R.string.array_sex1);
        String[][] expected = {{"nickName", "阿明"}, {"name", "王明"}, {"companyName", "示例公司"},
                {"position", "经理"}, {"gender", sex}, {"birth", "1990-05-06"}, {"idType", "1"},
                {"idNo", "11010519491231002X"}, {"country", "中国"}, {"city", "上海"}};
        for (String[] f : expected) {
            waitUntil(f[0] + " stored", () -> f[1].equals(field(user, f[0])));
        }
        assertEquals("阿明", text(profile, R.id.btn_nice_name));
        assertEquals("上海", text(profile, R.id.btn_city));
        // The new nickname also replaces the session's name.
        assertEquals("阿明", session().get("name"));
        // the user record's company flag is not the company name
        assertEquals("0", field(user, "company"));

        // a fresh /user/info shows them all
        click(screens[0], R.id.my_personal_click);
        Activity again = next();
        waitUntil("the new profile", () -> "阿明".equals(text(again, R.id.btn_nice_name)));
        // rows and values are parallel arrays, checked index by index on the freshly loaded
        // profile.
        int[] rows = {R.id.btn_name, R.id.btn_company, R.id.btn_position, R.id.sex, R.id.btn_birth_day,
                R.id.btn_card, R.id.btn_country, R.id.btn_city};
        String[] values = {"王明", "示例公司", "经理", sex, "1990-05-06", "11010519491231002X", "中国", "上海"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(values[i], text(again, rows[i]));
        }
        assertEquals(again.getString(R.string.array_card1), text(again, R.id.card));
    }

    @Test
    public void emptyAndWrongValuesAreRefusedWithAHint() throws Exception {
        JsonObject user = newUser("13900000202", "", "普通观众", "0");
        Activity profile = openProfile(user)[1];

        // no ID type yet: the number editor does not open
        click(profile, R.id.go_card);
        // The refusal shows a toast and starts no activity.
        assertEquals(profile.getString(R.string.toast_no_cardtype), toast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // no country yet: the city editor does not open
        click(profile, R.id.go_city);
        assertEquals(profile.getString(R.string.toast_country), toast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        Activity name = openEditor(profile, R.id.go_name);
        assertTrue(name instanceof UpdateNameActivity);
        type(name, R.id.update_edit_nice_name, "");
        click(name, R.id.update_btn_nice_name);
        // An empty name is refused with this hint, and the editor stays open.
        assertEquals(profile.getString(R.string.personal_my_city_no_toast), toast());
        assertFalse(name.isFinishing());

        click(profile, R.id.selectCard);
        chooseInLatestDialog(R.id.btnPickByTake);
        Activity card = openEditor(profile, R.id.go_card);
        assertTrue(card instanceof UpdateCardActivity);
        // This number differs from the accepted 11010519491231002X only in its last character, and
        // is refused with idcard_is_err. The stored idNo stays empty.
        type(card, R.id.update_edit_nice_name, "110105194912310021");
        click(card, R.id.update_btn_nice_name);
        assertEquals(profile.getString(R.string.idcard_is_err), toast());
        assertFalse(card.isFinishing());
        assertEquals("", field(user, "idNo"));
    }

    @Test
    public void anAvatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        // The avatar flow needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JsonObject user = newUser("13900000203", "", "普通观众", "0");
        Activity profile = openProfile(user)[1];
        click(profile, R.id.user_head);
        chooseInLatestDialog(R.id.btnPickBySelect);
        // Choosing the gallery starts an ACTION_PICK intent. The test answers it with a small file
        // in the cache as the picked photo.
        Intent pick = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app().getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Idling lets the app handle the pick result and start its crop request.
        shadowOf(Looper.getMainLooper()).idle();

        // the crop screen writes the cropped image where it was asked to
        Intent crop = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The crop request names its output file in EXTRA_OUTPUT. The test writes the image bytes
        // there itself and then reports success with no data.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] image = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGPYgAMwDC0JAJPFhAGt0rEPAAAAAElFTkSuQmCC");
        Files.write(cropped.toPath(), image);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);

        waitUntil("the avatar stored", () -> !field(user, "head").isEmpty());
        String url = field(user, "head");
        // The stored head URL must point into the server's /img/ path, and the upload saved under
        // its last path segment must equal the bytes written to the crop file.
        assertTrue(url, url.startsWith(server.base + "/img/"));
        assertArrayEquals(image, server.store.uploads.get(url.substring(url.lastIndexOf('/') + 1)));
        waitUntil("the avatar kept in the session", () -> url.equals(session().get("imgUrl")));

        // the personal tab and a fresh profile show the uploaded image, not a default
        Activity[] again = openProfile(user);
        // A fresh login and profile must show a drawable that is not built from an app resource,
        // both on the tab and on the profile.
        waitUntil("the avatar on the tab", () -> loaded(again[0].findViewById(R.id.personal_head)));
        waitUntil("the avatar on the profile", () -> loaded(again[1].findViewById(R.id.btn_head)));
    }
}
