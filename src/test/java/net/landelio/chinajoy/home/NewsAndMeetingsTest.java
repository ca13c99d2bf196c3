/*
 * Follows the hot-news and meeting screens from their home-tab icons to the deepest screen each
 * reaches, against the stub server's store. Tests edit the store's lists before opening screens,
 * and the replies reflect those edits, so added rows show up. Screens that only launch something
 * else are checked through nextIntent, by the started intent's class and extras. The meeting test
 * keeps its own ActivityController so that a second intent can be delivered to the running tab
 * screen.
 */
package net.landelio.chinajoy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import java.net.URL;
import java.util.Scanner;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.home.HotNewsActivity;
import net.landelio.chinajoy.ui.home.HotNewsExhibitionActivity;
import net.landelio.chinajoy.ui.home.HotNewsExhibitionDeatilActivity;
import net.landelio.chinajoy.ui.nav.WebViewActivity;

import net.landelio.chinajoy.ui.home.BbsMeetingActivity;
import net.landelio.chinajoy.ui.home.CouncilTheGuestDetailsActivity;
import net.landelio.chinajoy.ui.home.DiscussionMeetingDetailsActivity;
import net.landelio.chinajoy.ui.nav.HomeFragment;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.ui.nav.ShopFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Hot news from topics to an article; meetings to a speaker and the ticket link. */
public class NewsAndMeetingsTest extends HomeScreens {

    @Test
    public void hotNewsTopicThenListThenArticle() throws Exception {
        Activity topics = openIcon("热门资讯");
        assertTrue(topics instanceof HotNewsActivity);
        ViewGroup cards = topics.findViewById(R.id.host_news_img);
        // Four topic cards must be in place. Card 0 is checked by its first text before it is
        // opened.
        waitUntil("the topic cards", () -> cards.getChildCount() == 4);
        assertEquals("展会动态", texts(cards.getChildAt(0)).get(0));

        // an article added after the server started, as article 1 with its own title and body
        JsonObject added = server.store.find("newsArticles", "id", "1").deepCopy();
        added.addProperty("id", "99");
        added.addProperty("title", "新增资讯");
        added.addProperty("body", "<p>后来添加的资讯。</p>");
        server.store.list("newsArticles").add(added);
        // The copy is added before the card is tapped, so the list request that follows already
        // sees it.
        cards.getChildAt(0).performClick();
        Activity list = next();
        assertTrue(list instanceof HotNewsExhibitionActivity);
        // The list screen takes its title from the tapped card.
        assertEquals("展会动态", text(list, R.id.title_text));
        // Three rows: the topic's seeded articles plus the added copy, which lands at row index 2.
        waitUntil("the topic's news", () -> rows(list, R.id.hot_news_list) == 3);
        assertEquals("新展馆启用", texts(row(list, R.id.hot_news_list, 1)).get(0));

        Activity article = tapRow(list, R.id.hot_news_list, 2);
        assertTrue(article instanceof HotNewsExhibitionDeatilActivity);
        waitUntil("the article's header", () -> "新增资讯".equals(text(article, R.id.hot_news_detail_title)));
        assertEquals("2026-07-20", text(article, R.id.hot_news_detail_time));
        // The body is not inlined. The web view is pointed at a per-article page whose path ends
        // in the article's id, here 99.
        String body = shadowOf((WebView) article.findViewById(R.id.hot_news_detail_content)).getLastLoadedUrl();
        assertEquals(server.base + "/news/android/99.html", body);
        // Fetching that page over HTTP shows that the server builds it from the body field set
        // above.
        try (Scanner page = new Scanner(new URL(body).openStream(), "UTF-8")) {
            // With \\A as delimiter, next() returns the whole stream as one token.
            assertTrue(page.useDelimiter("\\A").next().contains("后来添加的资讯"));
        }

        click(article, R.id.hot_news_detail_img);
        // The header image opens WebViewActivity, with the page address passed in the url extra.
        Intent ad = nextIntent();
        assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(server.base + "/pages/news-ad-1.html", ad.getStringExtra("url"));
    }

    @Test
    public void aNewsPullUpThatFailsForNoNetworkIsToldAndAskedAgain() throws Exception {
        // Twelve copies of article 3 get ids 400 to 4011, because "40" + i concatenates. All are
        // moved to topic 4 so that the topic runs past one page.
        for (int i = 0; i < 12; i++) {
            JsonObject article = server.store.find("newsArticles", "id", "3").deepCopy();
            article.addProperty("id", "40" + i);
            article.addProperty("typeId", "4");
            server.store.list("newsArticles").add(article);
        }
        Activity topics = openIcon("热门资讯");
        ViewGroup cards = topics.findViewById(R.id.host_news_img);
        waitUntil("the topic cards", () -> cards.getChildCount() == 4);
        // Card 3 opens the topic that received the copies. Its first page stops at ten rows.
        cards.getChildAt(3).performClick();
        Activity list = next();
        waitUntil("the first page", () -> rows(list, R.id.hot_news_list) == 10);
        // 12 is the row count expected once the retried pull-up has brought the rest.
        pullUpWithoutThenWithNetwork(list, R.id.hot_news_list, 12);
    }

    @Test
    public void meetingsThenDetailWithGuestsThenSpeakerWhoseTicketLinkOpensTheShopTab() throws Exception {
        launch();
        // The tab screen is built from the intent that launch started, and the test keeps the
        // ActivityController so that it can call newIntent later.
        ActivityController<NavButtonActivity> nav = Robolectric.buildActivity(NavButtonActivity.class, nextIntent()).setup();
        tapIcon(nav.get(), "论坛会议");
        Activity meetings = next();
        assertTrue(meetings instanceof BbsMeetingActivity);
        waitUntil("the meetings of the exhibition", () -> rows(meetings, R.id.list_view) == 2);
        // Row index 1 is the second meeting, and get(0) is its first text.
        assertEquals("动漫创作者大会", texts(row(meetings, R.id.list_view, 1)).get(0));

        Activity meeting = tapRow(meetings, R.id.list_view, 0);
        assertTrue(meeting instanceof DiscussionMeetingDetailsActivity);
        ViewGroup guests = meeting.findViewById(R.id.guest_list);
        waitUntil("the meeting's guests", () -> guests.getChildCount() == 2);
        assertEquals("主论坛", text(meeting, R.id.title));
        assertEquals("游戏产业高峰论坛", text(meeting, R.id.zhuti_name));
        // The guest's affiliation is looked for among all the row's texts, so its position within
        // the row does not matter.
        assertTrue(texts(guests.getChildAt(1)).contains("云端引擎/技术总监"));

        // out5 inside a guest row opens that guest's speaker screen, here for guest 0.
        guests.getChildAt(0).findViewById(R.id.out5).performClick();
        Activity speaker = next();
        assertTrue(speaker instanceof CouncilTheGuestDetailsActivity);
        waitUntil("the speaker", () -> "张伟".equals(text(speaker, R.id.speakerName)));
        // The speaker screen repeats the meeting's title above the speaker's own topic.
        assertEquals("游戏产业高峰论坛", text(speaker, R.id.actgd_title));
        assertEquals("游戏出海新机会", text(speaker, R.id.actgd_zhuti));

        // The ticket link does not open a shop screen of its own. It starts the tab screen again
        // with way set to buyTKZ.
        click(speaker, R.id.go_to_buy);
        Intent buy = nextIntent();
        assertEquals(NavButtonActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("buyTKZ", buy.getStringExtra("way"));
        // NavButtonActivity is singleTask: the running tab screen gets the intent in onNewIntent
        nav.newIntent(buy);
        // Idling the main looper lets the fragment changes caused by the new intent run before the
        // fragments are inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int shown = 0;
        // Every fragment is checked: a visible ShopFragment must have its pager on page 1, and any
        // HomeFragment must be hidden.
        for (androidx.fragment.app.Fragment f : nav.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ShopFragment && f.isVisible()) {
                assertEquals(1, ((androidx.viewpager.widget.ViewPager) f.getView().findViewById(R.id.ui_shop_pager)).getCurrentItem());
                shown++;
            }
            if (f instanceof HomeFragment) {
                assertTrue(f.isHidden());
            }
        }
        // Exactly one visible ShopFragment: the intent neither left the shop hidden nor added a
        // second shop fragment.
        assertEquals(1, shown);
    }

    @Test
    public void leavingAMeetingBeforeItCameDoesNotCrash() throws Exception {
        // The meeting screen is started straight from an intent carrying forumId 1, not through
        // the meeting list, and the shared helper leaves it before the server's reply is handled.
        leaveBeforeItsReply(new Intent(app(), DiscussionMeetingDetailsActivity.class).putExtra("forumId", "1"));
    }
}
