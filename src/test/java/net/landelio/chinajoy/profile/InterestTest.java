/*
 * Drives the interests editor against the test server: it seeds a user's stored picks, checks how
 * the profile text and the editor tiles show them, toggles tiles, saves, and reads back both the
 * stored "interests" string and the profile text. Writes to shared server data happen under the
 * store's lock. The extra interests the second test adds are removed in a finally block, so later
 * tests see the seeded list again.
 */
package net.landelio.chinajoy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.personal.UpdateHobbyActivity;

import org.junit.Test;

/** The interests editor shows the stored picks and saves the new ones. */
public class InterestTest extends ProfileTestBase {

    /** Whether tile i shows as picked (the app marks a picked tile's selector as not selected). */
    private static boolean picked(ViewGroup tiles, int i) {
        return !tiles.getChildAt(i).findViewById(R.id.img_selector).isSelected();
    }

    @Test
    public void theStoredPicksShowAndTheNewOnesAreSaved() throws Exception {
        JsonObject user = newUser("13900000401", "", "普通观众", "0");
        // The user record sits in the server's store, so it is changed under the store's lock, as
        // the server may read it at the same moment.
        synchronized (server.store) {
            user.addProperty("interests", "1,3,");
        }
        Activity[] screens = ProfileTest.openProfile(user);
        Activity profile = screens[1];
        assertEquals("主机游戏,动漫", text(profile, R.id.interest));

        Activity hobby = openEditor(profile, R.id.btn_hobby);
        assertTrue(hobby instanceof UpdateHobbyActivity);
        ViewGroup tiles = hobby.findViewById(R.id.hobby_img);
        // The wait needs both the six tiles and the first pick to be drawn. The stored "1,3,"
        // marks tiles 0 and 2 while tile 1 stays unpicked, so tile i holds id i+1.
        waitUntil("the stored picks", () -> tiles.getChildCount() == 6 && picked(tiles, 0));
        assertTrue(picked(tiles, 2));
        assertFalse(picked(tiles, 1));

        // Tile 1 (id 2) is picked and tile 0 (id 1) dropped. The expected "3,2," keeps the
        // remaining pick first and appends the new one, and the profile then reads 动漫,手机游戏.
        tiles.getChildAt(1).performClick();
        tiles.getChildAt(0).performClick();
        click(hobby, R.id.hobby_save_btn);
        waitUntil("the editor to return", hobby::isFinishing);
        assertEquals("3,2,", field(user, "interests"));
        returnTo(profile, hobby);
        assertEquals("动漫,手机游戏", text(profile, R.id.interest));

        // A fresh profile opened from the tab must load the same text from the server, not from
        // the old screen.
        click(screens[0], R.id.my_personal_click);
        Activity again = next();
        waitUntil("a fresh profile", () -> "动漫,手机游戏".equals(text(again, R.id.interest)));
    }

    @Test
    public void pickingTileOneKeepsTileElevenSaved() throws Exception {
        JsonObject user = newUser("13900000402", "", "普通观众", "0");
        JsonArray interests = server.store.list("interests");
        int seeded = interests.size();
        synchronized (server.store) {
            user.addProperty("interests", "11,");
            // Tops the list up to 11 entries so that tile index 10 holds id 11. The loop adds
            // nothing if the seeded list already has 11 or more.
            for (int i = seeded + 1; i <= 11; i++) {
                JsonObject more = new JsonObject();
                more.addProperty("interestname", "兴趣" + i);
                more.addProperty("interestimg", "");
                interests.add(more);
            }
        }
        try {
            Activity hobby = openEditor(ProfileTest.openProfile(user)[1], R.id.btn_hobby);
            ViewGroup tiles = hobby.findViewById(R.id.hobby_img);
            waitUntil("the stored pick", () -> tiles.getChildCount() == 11 && picked(tiles, 10));
            tiles.getChildAt(0).performClick();
            click(hobby, R.id.hobby_save_btn);
            waitUntil("the editor to return", hobby::isFinishing);
            // "11,1," shows that adding id 1 leaves the stored 11 in place and appends 1 after it.
            assertEquals("11,1,", field(user, "interests"));
        } finally {
            synchronized (server.store) {
                // Removing at index seeded until the size falls back drops exactly the entries
                // added above, even if the body failed.
                while (interests.size() > seeded) {
                    interests.remove(seeded);
                }
            }
        }
    }

    @Test
    public void leavingTheInterestsBeforeTheyCameDoesNotCrash() throws Exception {
        // Passes as long as the shared helper raises nothing when the editor is left before its
        // server reply.
        leaveBeforeItsReply(new Intent(app(), UpdateHobbyActivity.class));
    }
}
