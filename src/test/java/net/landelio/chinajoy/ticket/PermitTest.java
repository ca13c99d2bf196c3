/*
 * Drives the temporary-permit screens and checks each step against the stub server's "permits"
 * list. One applicant saves a draft, reopens it, adds three camera photos, submits it, and views
 * the result. A staff account approves a seeded application, and the applicant then sees it as
 * passed. Other tests submit a draft that has a different id type, and leave two screens before
 * their replies arrive. The record helper builds the seeded rows, mine finds a user's stored
 * application, and photo plays the camera's part. Seeded rows are removed in finally blocks so
 * that later tests see only their own data.
 */
package net.landelio.chinajoy.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.comm.ImagePreviewActivity;
import net.landelio.chinajoy.ui.personal.CertificateApplicationActivity;
import net.landelio.chinajoy.ui.personal.CertificateExamineActivity;
import net.landelio.chinajoy.ui.personal.CertificateExamineDetailActivity;
import net.landelio.chinajoy.ui.personal.TemporaryPermitApplyActivity;
import net.landelio.chinajoy.ui.personal.TemporaryPermitApplyDetailActivity;

import org.junit.Test;

import static stubserver.Store.s;

/** Temporary permits: apply (draft, then submit with three photos), view, and the staff's review. */
public class PermitTest extends TicketScreens {

    /**
     * These bytes are written as the picture each time the camera is faked in photo.
     */
    private static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGPYgAMwDC0JAJPFhAGt0rEPAAAAAElFTkSuQmCC");

    @Test
    public void aPermitIsSavedAsDraftThenSubmittedWithPhotosAndViewed() throws Exception {
        login("13800000001", "abc12345");
        CertificateApplicationActivity apps = tile(personalTab(), R.id.apply_click, CertificateApplicationActivity.class);
        // With no application yet, the list shows its empty layout, and this account has no staff
        // button.
        waitUntil("the empty list", () -> apps.findViewById(R.id.application_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, apps.findViewById(R.id.tvBtn_staff).getVisibility());

        // The list's title-bar menu opens the form, whose intent is kept so that its result can be
        // answered back.
        click(apps, R.id.tv_menu);
        Intent asked = nextIntent(TemporaryPermitApplyActivity.class);
        Activity form = start(asked);
        // The fields are given by resource name, and getIdentifier resolves each name to its view
        // id in the form's package.
        String[][] fields = {{"et_cardname", "陈记者"}, {"et_cardno", "110101199303030033"}, {"et_phone", "13912345678"},
                {"et_media_name", "游戏日报"}, {"et_branch", "编辑部"}, {"et_job", "记者"}, {"et_media_type", "网络媒体"},
                {"et_field", "游戏"}, {"et_runzt", "www.example.com"}, {"et_target", "采访"}, {"et_wechat", "chen_wx"},
                {"et_emaill", "chen@example.com"}};
        for (String[] f : fields) {
            type(form, form.getResources().getIdentifier(f[0], "id", form.getPackageName()), f[1]);
        }
        click(form, R.id.tv_menu); // the title bar's menu saves a draft
        // A saved draft has flag "1". Submitting turns it into "2", and the staff's approval into
        // "3".
        waitUntil("the draft", () -> mine("1") != null);
        assertEquals("1", s(mine("1"), "flag"));
        // The form's result code is handed to the list as if the form had returned, and the list
        // then reloads and shows the draft.
        answer(apps, asked, shadowOf(form).getResultCode(), null);
        ListView list = list(apps, R.id.refresh_listview);
        waitUntil("the draft row", () -> rows(list) == 1);
        // Flag "1" shows as not_submitted. After submitting, flag "2" shows as pending_approval.
        assertEquals(apps.getString(R.string.not_submitted), rowText(list, 0, R.id.apply_state_val));

        clickRow(list, 0);
        Intent edit = nextIntent(TemporaryPermitApplyActivity.class);
        Activity form2 = start(edit);
        // Reopening the draft must fill the form back from the store, so a few of the typed values
        // are checked.
        waitUntil("the saved fields", () -> text(form2, R.id.et_cardname).equals("陈记者"));
        assertEquals("网络媒体", text(form2, R.id.et_media_type));
        assertEquals("chen_wx", text(form2, R.id.et_wechat));
        // Each of the three photo slots gets a photo before the submit button is tapped.
        photo(form2, R.id.upload_img_0);
        photo(form2, R.id.upload_img_1);
        photo(form2, R.id.upload_img_2);
        click(form2, R.id.update_btn_bd);
        waitUntil("the submitted application", () -> "2".equals(s(mine("1"), "flag")));
        String card = s(mine("1"), "cardImage");
        // After submitting, the card image is a URL under the server's /img/ path, which shows the
        // photo was uploaded.
        assertTrue(card, card.startsWith(server.base + "/img/"));
        answer(apps, edit, shadowOf(form2).getResultCode(), null);
        waitUntil("the pending row", () -> apps.getString(R.string.pending_approval).equals(rowText(list, 0, R.id.apply_state_val)));

        clickRow(list, 0);
        Activity view = next(TemporaryPermitApplyDetailActivity.class);
        waitUntil("the application", () -> text(view, R.id.tv_media).equals("游戏日报"));
        assertEquals(view.getString(R.string.pending_approval), text(view, R.id.tv_state));
        click(view, R.id.iv_card);
        Intent preview = nextIntent(ImagePreviewActivity.class);
        // Tapping the card image opens the preview with that URL first in its "urls" list. The
        // preview then shows position 1/1 for a single image.
        assertEquals(card, ((ArrayList<?>) preview.getSerializableExtra("urls")).get(0));
        assertEquals("1/1", text(start(preview), R.id.tv_position));
    }

    @Test
    public void staffApproveAnApplicationAndTheApplicantSeesIt() throws Exception {
        // This staff account sees the staff button; the applicant in the first test did not.
        login("13800000008", "abc12345");
        Activity nav = personalTab();
        // The exhibition id comes from the session's pid, which personalTab stores first, so the
        // application is seeded only after the tab has opened.
        JsonObject pending = record("id", "9001", "user", "2", "exhibitionId", session().get("pid").toString(), "flag", "2",
                "name", "李华", "idType", "1", "idNo", "310101198801010022", "mobile", "13800000002", "mediaName", "展商传媒",
                "dept", "市场部", "position", "经理", "mediaType", "自媒体", "domain", "游戏", "website", "www.example.org",
                "purpose", "参展报道", "wx", "lihua", "email", "exhibitor@example.com", "createTime", "2026-07-20 10:00",
                "cardImage", server.base + "/img/card.png", "jobImage", server.base + "/img/job.png", "idNoImage", server.base + "/img/id.png");
        // The application is seeded with flag "2", so it waits in the staff's review list.
        server.store.list("permits").add(pending);

        CertificateApplicationActivity apps = tile(nav, R.id.apply_click, CertificateApplicationActivity.class);
        waitUntil("the staff button", () -> apps.findViewById(R.id.tvBtn_staff).getVisibility() == View.VISIBLE);
        click(apps, R.id.tvBtn_staff);
        Activity review = next(CertificateExamineActivity.class);
        ListView list = list(review, R.id.refresh_listview);
        waitUntil("the applications", () -> rows(list) == 1);
        assertEquals("李华", rowText(list, 0, R.id.apply_person_val));

        clickRow(list, 0);
        Activity detail = next(CertificateExamineDetailActivity.class);
        waitUntil("the application", () -> text(detail, R.id.tv_name).equals("李华"));
        assertEquals("自媒体", text(detail, R.id.tv_media_type));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_style_vis).getVisibility());
        // Agree asks for confirmation in a dialog, and only the confirm button sends the approval.
        click(detail, R.id.btn_agree);
        clickInDialog(R.id.ui_confirm_true);
        waitUntil("the approval", () -> "处理成功".equals(toast()));
        // Approval sets the stored record's flag to "3", and the detail screen closes.
        assertEquals("3", s(pending, "flag"));
        assertTrue(detail.isFinishing());

        // Logging in as the applicant's account shows the same record as passed in its own list.
        login("13800000002", "abc12345");
        CertificateApplicationActivity own = tile(personalTab(), R.id.apply_click, CertificateApplicationActivity.class);
        ListView ownList = list(own, R.id.refresh_listview);
        waitUntil("the applicant's list", () -> rows(ownList) == 1);
        assertEquals(own.getString(R.string.passed), rowText(ownList, 0, R.id.apply_state_val));
    }

    @Test
    public void aDraftWithTheOtherIdTypeIsSubmitted() throws Exception {
        // A new user gets its id from nextId, so the draft's user field links only to this
        // account.
        JsonObject me = record("id", String.valueOf(server.store.nextId()), "mobile", "13800000041", "password", "abc12345",
                "nickName", "新观众", "memberType", "普通观众");
        server.store.list("users").add(me);
        login("13800000041", "abc12345");
        Activity nav = personalTab();
        // The draft has idType "4" where the other applications have "1". The test checks that
        // submitting keeps that type.
        JsonObject draft = record("id", "9002", "user", s(me, "id"), "exhibitionId", session().get("pid").toString(), "flag", "1",
                "name", "王五", "idType", "4", "idNo", "A1234567", "mobile", "13912345670", "mediaName", "游戏周刊",
                "dept", "编辑部", "position", "记者", "mediaType", "杂志", "domain", "游戏", "website", "www.example.net",
                "purpose", "采访", "wx", "wangwu", "email", "wang@example.com", "createTime", "2026-07-20 10:00",
                "cardImage", server.base + "/img/card.png", "jobImage", server.base + "/img/job.png", "idNoImage", server.base + "/img/id.png");
        server.store.list("permits").add(draft);
        // The seeded draft is removed even if the test fails.
        try {
            CertificateApplicationActivity apps = tile(nav, R.id.apply_click, CertificateApplicationActivity.class);
            ListView list = list(apps, R.id.refresh_listview);
            waitUntil("the draft row", () -> rows(list) == 1);
            clickRow(list, 0);
            Activity form = start(nextIntent(TemporaryPermitApplyActivity.class));
            waitUntil("the saved fields", () -> text(form, R.id.et_cardname).equals("王五"));
            click(form, R.id.update_btn_bd);
            waitUntil("the submitted application", () -> "2".equals(s(draft, "flag")));
            assertEquals("4", s(draft, "idType"));
        } finally {
            server.store.list("permits").remove(draft); // the staff's review lists one application
        }
    }

    @Test
    public void leavingAnApplicationOrADraftsFormBeforeItCameDoesNotCrash() throws Exception {
        login("13800000002", "abc12345");
        // a draft of this user with its three photos, as the stub keeps it
        JsonObject mine = record("id", "9003", "user", "2", "flag", "1", "name", "李华", "cardImage", server.base + "/img/card.png",
                "jobImage", server.base + "/img/job.png", "idNoImage", server.base + "/img/id.png");
        server.store.list("permits").add(mine);
        try {
            // Each screen is opened with the draft's id extra and left before its reply comes. The
            // test passes if nothing is thrown.
            leaveBeforeItsReply(new Intent(app(), TemporaryPermitApplyDetailActivity.class).putExtra("id", "9003"));
            leaveBeforeItsReply(new Intent(app(), TemporaryPermitApplyActivity.class).putExtra("id", "9003"));
        } finally {
            server.store.list("permits").remove(mine);
        }
    }

    /** A stored record made of name and value pairs. */
    private static JsonObject record(String... pairs) {
        // The arguments are read in pairs, key then value: record("id", "9001", "flag", "2") gives
        // {"id":"9001","flag":"2"}. An odd count fails at pairs[i + 1].
        JsonObject record = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            record.addProperty(pairs[i], pairs[i + 1]);
        }
        return record;
    }

    /** The first application of this user, or null. */
    private static JsonObject mine(String user) {
        // Returns the first application in store order whose user field equals the given id. It
        // returns null when there is none, and the first test waits for that to change.
        for (JsonElement e : server.store.list("permits")) {
            if (user.equals(s(e.getAsJsonObject(), "user"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Fills a photo slot as the camera would: the menu's "take a photo", then the picture. */
    private static void photo(Activity form, int slot) throws Exception {
        // The slot's tap opens a menu dialog, and its take-photo button sends out the camera
        // intent.
        click(form, slot);
        clickInDialog(R.id.btnPickByTake);
        // The camera intent is found by its capture action, because it names no component.
        Intent camera = nextIntent("the camera", i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written into the app's external pictures directory under the file name
        // the app asked the camera to use, so the app finds it where it expects it.
        Files.write(new File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment()).toPath(), PHOTO);
        // RESULT_OK tells the form that the capture succeeded, and the form then uses the written
        // file.
        answer(form, camera, Activity.RESULT_OK, null);
    }
}
