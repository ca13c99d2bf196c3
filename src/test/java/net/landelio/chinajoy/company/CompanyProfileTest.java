/*
 * Drives the company-profile screens against the stub server. Each test logs in, reaches the
 * company screen through the personal tab and opens the edit form. Started intents are only
 * recorded, so each picker screen is started from its recorded intent and its result is handed
 * back to the edit form with reply. The logo is chosen by answering the gallery-pick and crop
 * intents the edit screen starts, using files written from fixed image bytes. Each result is then
 * checked on the re-shown company screen and in the stub's company records.
 */
package net.landelio.chinajoy.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.personal.CompanyActivity;
import net.landelio.chinajoy.ui.personal.CompanyComicActivity;
import net.landelio.chinajoy.ui.personal.CompanyEditActivity;
import net.landelio.chinajoy.ui.personal.CompanyGameActivity;
import net.landelio.chinajoy.ui.personal.CompanyOtherActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The company profile: shown, edited with a new logo, its attributes picked, all shown again. */
public class CompanyProfileTest extends CompanyScreens {

    /**
     * Fixed image bytes, written both as the file the gallery returns and as the crop's output, so
     * each step of the logo flow finds a real image file.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGPYgAMwDC0JAJPFhAGt0rEPAAAAAElFTkSuQmCC");

    /**
     * Reaches the company screen as a user would: log in with the shared test password, start the
     * app, switch to tab index 3 (the personal tab), tap its company tile, then start the recorded
     * intent for the company screen.
     */
    private static Activity companyScreen(JsonObject user) throws Exception {
        login(user.get("mobile").getAsString(), "abc12345");
        Activity nav = startApp();
        tab(nav, 3);
        click(nav, R.id.gs_click);
        return next(CompanyActivity.class);
    }

    /** Option i of a row of attribute buttons. */
    private static View option(Activity screen, int row, int i) {
        // Each child of the row container is one option layout; the text view inside it takes the
        // click and carries the selected flag that the asserts read.
        return ((ViewGroup) screen.findViewById(row)).getChildAt(i).findViewById(R.id.company_btn_text);
    }

    /**
     * Takes the same lock the CompanyScreens helpers hold while writing the store, so a record is
     * never read halfway through a change.
     */
    private static JsonObject company(String id) {
        synchronized (server.store) {
            return server.store.find("companies", "id", id);
        }
    }

    @Test
    public void profileIsEditedWithANewLogoAndShownAgain() throws Exception {
        // A seeded exhibitor whose company is stored under id "1", the record read back at the end
        // of the test.
        JsonObject exhibitor = server.store.userByAccount("13800000002");
        Activity company = companyScreen(exhibitor);
        // The name arrives from the stub after the screen opens, so the test waits for the exact
        // stored text before it checks the other fields.
        waitUntil("the stored company", () -> text(company, R.id.company_cname).equals("星海互娱科技有限公司"));
        assertEquals("W1-A101", text(company, R.id.company_czw_no));
        assertEquals("研发商", text(company, R.id.game_company_xz));

        click(company, R.id.btn_compan_edit);
        Activity edit = next(CompanyEditActivity.class);
        waitUntil("the form filled", () -> text(edit, R.id.edit_uname).equals("李华"));
        // Before anything is picked, the game button already shows the completed label, taken from
        // the stored company.
        assertEquals(getString(R.string.company_success), text(edit, R.id.btn_game));
        type(edit, R.id.edit_cname, "星海互娱（上海）有限公司");

        // the game screen shows what is stored; one more company nature is picked
        click(edit, R.id.btn_game);
        // The request intent is kept so that reply can match the game screen's result to the
        // request the edit screen made.
        Intent gameRequest = started(CompanyGameActivity.class);
        Activity game = start(gameRequest);
        // The test waits until the last option row holds its three options before it reads any
        // row.
        waitUntil("the game options", () -> ((ViewGroup) game.findViewById(R.id.next_btn_line5)).getChildCount() == 3);
        // In these option views the selected flag is false for a picked option and true for an
        // unpicked one: the stored nature is option 1, and clicking option 0 adds a second nature.
        assertFalse("研发商 chosen", option(game, R.id.next_btn_line, 1).isSelected());
        assertTrue(option(game, R.id.next_btn_line, 0).isSelected());
        option(game, R.id.next_btn_line, 0).performClick();
        click(game, R.id.btn_game_submit);
        // Delivers the game screen's result code and intent to the edit screen, as if that screen
        // had finished and returned.
        reply(edit, gameRequest, game);

        // the logo: picked from the gallery, cropped, uploaded; a second pick replaces the first
        pickLogo(edit);
        // Keeps the second pick's cropped file name; the stored logo must end with it, which shows
        // the later upload replaced the earlier one.
        String logo = pickLogo(edit);
        // a third pick whose crop is cancelled is neither shown nor uploaded
        click(edit, R.id.company_logo);
        // This picked file is left empty, unlike the files in pickLogo, because only the cancelled
        // crop is under test here.
        shadowOf(edit).receiveResult(started(Intent.ACTION_PICK), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(File.createTempFile("logo", ".png"))));
        // A cancelled crop returns no data intent.
        shadowOf(edit).receiveResult(started("com.android.camera.action.CROP"), Activity.RESULT_CANCELED, null);
        // Lets any work started by the cancel run; the latest toast is then still the second
        // pick's upload toast, so the cancel raised none of its own.
        settle();
        assertEquals(getString(R.string.upload_success), toast());

        // The same button id on the edit screen saves the form and opens the company screen again.
        click(edit, R.id.btn_compan_edit);
        Activity shown = next(CompanyActivity.class);
        waitUntil("the saved name", () -> text(shown, R.id.company_cname).equals("星海互娱（上海）有限公司"));
        // The two natures are shown joined in option order with the Chinese enumeration comma.
        assertEquals("运营商、研发商", text(shown, R.id.game_company_xz));
        JsonObject stored = company("1");
        // The stored logo is a URL under the stub's image path, ending in a dash and the cropped
        // file's name; the stored value serves as the failure message.
        assertTrue(Store.s(stored, "logo"), Store.s(stored, "logo").startsWith(server.base + "/img/"));
        assertTrue(Store.s(stored, "logo"), Store.s(stored, "logo").endsWith("-" + logo));
        // The two picked codes are stored comma-separated, in option order.
        assertEquals("A003_001_001_001,A003_001_001_002", Store.s(stored, "game_property"));
    }

    @Test
    public void newCompanyAttributesAreSavedAndPickedAgainOnReopening() throws Exception {
        // An exhibitor with company "0", that is without a company yet, so the form starts empty
        // and saving creates a new company record.
        JsonObject user = user("展商", "0");
        Activity company = companyScreen(user);
        click(company, R.id.btn_compan_edit);
        Activity edit = next(CompanyEditActivity.class);
        type(edit, R.id.edit_cname, "新星动漫");
        type(edit, R.id.edit_uname, "周一");
        type(edit, R.id.edit_ujob, "经理");
        type(edit, R.id.edit_ucard_no, "110101199001010011");
        type(edit, R.id.edit_uphone, "13911112222");
        type(edit, R.id.edit_uemail, "zhou@example.com");

        click(edit, R.id.btn_comic);
        Intent comicRequest = started(CompanyComicActivity.class);
        Activity comic = start(comicRequest);
        // The test waits for the fourth row's options, then picks one option in each of the four
        // comic rows.
        waitUntil("the comic options", () -> ((ViewGroup) comic.findViewById(R.id.next_btn_comic_line4)).getChildCount() == 3);
        option(comic, R.id.next_btn_comic_line, 0).performClick();
        option(comic, R.id.next_btn_comic_line2, 1).performClick();
        option(comic, R.id.next_btn_comic_line3, 0).performClick();
        option(comic, R.id.next_btn_comic_line4, 2).performClick();
        click(comic, R.id.btn_comic_submit);
        reply(edit, comicRequest, comic);

        click(edit, R.id.btn_other);
        Intent otherRequest = started(CompanyOtherActivity.class);
        Activity other = start(otherRequest);
        waitUntil("the other options", () -> ((ViewGroup) other.findViewById(R.id.next_btn_other_line2)).getChildCount() == 3);
        option(other, R.id.next_btn_other_line1, 0).performClick();
        option(other, R.id.next_btn_other_line2, 2).performClick();
        click(other, R.id.btn_other_submit);
        reply(edit, otherRequest, other);
        // Once the other screen's result is handed back, its button shows the completed label as
        // well.
        assertEquals(getString(R.string.company_success), text(edit, R.id.btn_other));

        click(edit, R.id.btn_compan_edit);
        Activity shown = next(CompanyActivity.class);
        waitUntil("the saved company", () -> text(shown, R.id.company_cname).equals("新星动漫"));
        assertEquals("原创作者", text(shown, R.id.comic_xz));
        assertEquals("总代理", text(shown, R.id.comic_operate));
        assertEquals("1年", text(shown, R.id.comic_ysqnx));
        assertEquals("网站设计及运营", text(shown, R.id.other_xz));
        assertEquals("5年以上", text(shown, R.id.other_years));
        // The new company's id is read from the user record, where saving the form stored it.
        String id = server.store.userByAccount(user.get("mobile").getAsString()).get("company").getAsString();
        // a single pick is sent as its code alone
        assertEquals("A003_003_001_001", Store.s(company(id), "else_property"));

        // reopened, the comic screen picks the saved licence type in its own row
        click(shown, R.id.btn_compan_edit);
        Activity again = next(CompanyEditActivity.class);
        waitUntil("the form filled", () -> text(again, R.id.edit_cname).equals("新星动漫"));
        click(again, R.id.btn_comic);
        Activity reopened = next(CompanyComicActivity.class);
        waitUntil("the comic options", () -> ((ViewGroup) reopened.findViewById(R.id.next_btn_comic_line2)).getChildCount() == 3);
        // Each row is checked both ways, so a saved code that landed in the wrong row would fail:
        // the second row restores option 1 and the first row option 0, read through the same
        // inverted flag.
        assertFalse("总代理 chosen", option(reopened, R.id.next_btn_comic_line2, 1).isSelected());
        assertTrue(option(reopened, R.id.next_btn_comic_line2, 0).isSelected());
        assertTrue("动漫经销商 not chosen", option(reopened, R.id.next_btn_comic_line, 1).isSelected());
        assertFalse(option(reopened, R.id.next_btn_comic_line, 0).isSelected());
    }

    /** Picks, crops and uploads a logo as the gallery and the crop screen would; the cropped file's name. */
    private static String pickLogo(Activity edit) throws Exception {
        // Reports external storage as mounted before the tap, and clears earlier toasts so the
        // wait below can only match this upload's toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowToast.reset();
        File picked = File.createTempFile("logo", ".png");
        Files.write(picked.toPath(), PNG);
        click(edit, R.id.company_logo);
        // The pick intent is taken from the recorded starts and answered with the picked file's
        // URI, as the gallery would answer it.
        Intent pick = started(Intent.ACTION_PICK);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = started("com.android.camera.action.CROP");
        // The crop request names its output file in the "output" extra; the test writes the image
        // there itself, doing the crop screen's work before returning OK.
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        Files.write(cropped.toPath(), PNG);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        // A success toast marks the upload as done; the reset above keeps an older toast from
        // matching.
        waitUntil("the upload", () -> getString(R.string.upload_success).equals(toast()));
        return cropped.getName();
    }

    private static String getString(int id) {
        return app().getString(id);
    }

    @Test
    public void leavingTheCompanyBeforeItCameDoesNotCrash() throws Exception {
        login("13800000002", "abc12345");
        leaveBeforeItsReply(new Intent(app(), CompanyActivity.class));
    }
}
