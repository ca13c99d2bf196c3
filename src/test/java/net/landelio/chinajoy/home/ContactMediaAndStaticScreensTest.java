/*
 * These tests check the contact-us topics and their contact lines, the partner-media and schedule
 * images and their full-size preview, and that the static home screens open from their icons. The
 * private preview helper taps an image again and again until the started intent carries the
 * expected one-address list, because the address arrives only with the server's reply. Tests that
 * edit server.store put the original value back in finally, so later tests see the same data. The
 * offline and leave-early cases go through shared helpers from HomeScreens.
 */
package net.landelio.chinajoy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.JsonObject;

import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.collection.CollectionActivity;
import net.landelio.chinajoy.ui.collection.MyDetails;
import net.landelio.chinajoy.ui.comm.ImagePreviewActivity;
import net.landelio.chinajoy.ui.home.AssociatedMediaActivity;
import net.landelio.chinajoy.ui.home.ContacUsDetail1Activity;
import net.landelio.chinajoy.ui.home.ContactUsActivity;
import net.landelio.chinajoy.ui.home.ExhibitionScheduleActivity;
import net.landelio.chinajoy.ui.home.ExhibitorActivitiesActivity;
import net.landelio.chinajoy.ui.home.ExhibitorDetailActivity;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesItems;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesMediaActivity;
import net.landelio.chinajoy.ui.home.HotNewsCoverContestActivity;
import net.landelio.chinajoy.ui.nav.WebViewActivity;

import org.junit.Test;

/** Contact us, partner media, the schedule image, and the static screens. */
public class ContactMediaAndStaticScreensTest extends HomeScreens {

    @Test
    public void contactUsThenItsDetail() throws Exception {
        Activity contact = openIcon("联系我们");
        assertTrue(contact instanceof ContactUsActivity);
        ViewGroup topics = contact.findViewById(R.id.contact_us_content);
        // The topic rows are added after the reply, so their count is polled; the second row's
        // first text is its topic name.
        waitUntil("the contact topics", () -> topics.getChildCount() == 2);
        assertEquals("媒体合作", texts(topics.getChildAt(1)).get(0));

        // The tap goes to contactus_layout inside the first row, and the detail's title then shows
        // that topic's name, 参展咨询.
        topics.getChildAt(0).findViewById(R.id.contactus_layout).performClick();
        Activity detail = next();
        assertTrue(detail instanceof ContacUsDetail1Activity);
        assertEquals("参展咨询", text(detail, R.id.title_text));
        ViewGroup lines = detail.findViewById(R.id.phone_list);
        // a line, then the heading of a titled group and its two lines; the empty group is left out
        waitUntil("the contacts", () -> lines.getChildCount() == 4);
        // texts reads every text in order across the four children: one line's label and number,
        // then the group heading 国际展商 with its email and phone label/value pairs, which gives
        // seven strings.
        assertEquals(List.of("展位预订", "021-00000001", "国际展商", "邮箱", "intl@example.com", "电话", "021-00000002"), texts(lines));
    }

    @Test
    public void partnerMediaAndScheduleImagesOpenThePreview() throws Exception {
        Activity nav = startApp();
        Activity media = open(nav, "合作媒体");
        assertTrue(media instanceof AssociatedMediaActivity);
        ImageView image = media.findViewById(R.id.img_content);
        // sized from the "*750/1500" suffix: twice as high as wide
        waitUntil("the sized image", () -> image.getLayoutParams().height > 0
                && image.getLayoutParams().height == 2 * image.getLayoutParams().width);
        Activity preview = preview(media, R.id.img_content, server.base + "/img/partner-media.png");
        // The preview's full-size view is the first SubsamplingScaleImageView under its decor
        // view; hasImage turns true only once the picture has loaded.
        SubsamplingScaleImageView big = views(preview.getWindow().getDecorView(), SubsamplingScaleImageView.class).get(0);
        waitUntil("the big image", big::hasImage);

        Activity schedule = open(nav, "展会日程");
        assertTrue(schedule instanceof ExhibitionScheduleActivity);
        preview(schedule, R.id.img, server.base + "/img/schedule.png");
    }

    @Test
    public void theScheduleWithoutNetworkSaysSo() throws Exception {
        assertTrue(openIconWithoutNetwork("展会日程") instanceof ExhibitionScheduleActivity);
    }

    @Test
    public void leavingTheScheduleBeforeItsImageCameDoesNotCrash() throws Exception {
        leaveBeforeItsReply(new Intent(app(), ExhibitionScheduleActivity.class));
    }

    @Test
    public void partnerMediaWithoutASizeStillOpensItsPreview() throws Exception {
        JsonObject media = server.store.data.getAsJsonObject("partnerMedia");
        String content = media.get("content").getAsString();
        // split takes a regex, so the asterisk is escaped; keeping part 0 drops the size suffix
        // and leaves only the address.
        media.addProperty("content", content.split("\\*")[0]);
        try {
            preview(open(startApp(), "合作媒体"), R.id.img_content, server.base + "/img/partner-media.png");
        } finally {
            // Restoring the content in finally keeps the shared store unchanged even when the
            // preview check fails.
            media.addProperty("content", content);
        }
    }

    @Test
    public void staticScreensOpenFromTheirIcons() throws Exception {
        Activity nav = startApp();
        Activity activities = open(nav, "展商活动");
        assertTrue(activities instanceof ExhibitorActivitiesActivity);
        ListView rows = activities.findViewById(R.id.lv);
        // This screen's list is static, so its count of 13 is checked at once, with no wait.
        assertEquals(13, rows.getCount());
        // The row view comes from the adapter with no convertView; only the next intent's target
        // class is checked, and the detail is never started.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(ExhibitorDetailActivity.class.getName(), nextIntent().getComponent().getClassName());

        assertTrue(open(nav, "展商展品") instanceof ExhibitorDirectoriesItems);
        assertTrue(open(nav, "展商媒体") instanceof ExhibitorDirectoriesMediaActivity);
        assertTrue(open(nav, "封面资讯") instanceof HotNewsCoverContestActivity);

        Activity kinds = open(nav, "收藏分类");
        assertTrue(kinds instanceof CollectionActivity);
        ListView list = kinds.findViewById(R.id.ui_collection_list);
        // Position 2 is the third kind, so the detail's label must be collection_title3.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Activity details = next();
        assertTrue(details instanceof MyDetails);
        assertEquals(kinds.getString(R.string.collection_title3), text(details, R.id.textView_csval));
        click(details, R.id.back_login);
        // back_login starts CollectionActivity again rather than only closing, so an intent for it
        // is expected.
        assertEquals(CollectionActivity.class.getName(), nextIntent().getComponent().getClassName());

        tapIcon(nav, "观展指南");
        Intent page = nextIntent();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The guide opens as a web page whose url extra is built from the test server's base
        // address.
        assertEquals(server.base + "/pages/guide.html", page.getStringExtra("url"));
    }

    /** Taps an image until its screen has loaded the address, checks the preview asked for, opens it. */
    @SuppressWarnings("unchecked")
    private static Activity preview(Activity screen, int id, String url) throws Exception {
        // A one-element array lets the polled lambda hand back the intent, since locals captured
        // by a lambda must be effectively final.
        Intent[] intent = new Intent[1];
        waitUntil("a preview of " + url, () -> {
            // Each poll taps again and takes the next started activity, so early taps made before
            // the address loaded are used up and ignored.
            screen.findViewById(id).performClick();
            intent[0] = shadowOf(app()).getNextStartedActivity();
            // The urls extra must equal a list holding just this address; an intent for any other
            // address keeps the loop polling.
            return intent[0] != null && List.of(url).equals(intent[0].getSerializableExtra("urls"));
        });
        assertEquals(ImagePreviewActivity.class.getName(), intent[0].getComponent().getClassName());
        // The matching intent is then started, so callers get the live preview activity.
        return start(intent[0]);
    }

    @Test
    public void leavingThePartnerMediaBeforeItsImageCameDoesNotCrash() throws Exception {
        leaveBeforeItsReply(new Intent(app(), AssociatedMediaActivity.class));
    }
}
