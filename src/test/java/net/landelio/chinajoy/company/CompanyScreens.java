package net.landelio.chinajoy.company;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.landelio.chinajoy.AppTest;
import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.personal.BusinessNegotiationActivity;

/** What the company-area tests share: exhibitors made in the stub's store, the hub, list rows. */
abstract class CompanyScreens extends AppTest {

    /** A user with a company of its own, kept as the stub keeps them; fields are "name=value" pairs. */
    static JsonObject exhibitor(String company, String... fields) {
        synchronized (server.store) {
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(server.store.nextId()));
            c.addProperty("company", company);
            JsonArray booths = new JsonArray();
            booths.add("T-" + c.get("id").getAsString());
            c.add("booths", booths);
            for (String f : fields) {
                c.addProperty(f.substring(0, f.indexOf('=')), f.substring(f.indexOf('=') + 1));
            }
            server.store.list("companies").add(c);
            return user("展商", c.get("id").getAsString());
        }
    }

    static JsonObject user(String memberType, String company) {
        synchronized (server.store) {
            String id = String.valueOf(server.store.nextId());
            JsonObject u = new JsonObject();
            u.addProperty("id", id);
            u.addProperty("mobile", "1390000" + id);
            u.addProperty("password", "abc12345");
            u.addProperty("nickName", "用户" + id);
            u.addProperty("memberType", memberType);
            u.addProperty("company", company);
            server.store.list("users").add(u);
            return u;
        }
    }

    /** An invitation between two exhibitors' companies, as the stub keeps it. */
    static JsonObject invite(JsonObject from, JsonObject to, String date, String state) {
        synchronized (server.store) {
            JsonObject inv = new JsonObject();
            inv.addProperty("id", server.store.nextId());
            inv.addProperty("fromUser", from.get("id").getAsString());
            inv.addProperty("fromCompany", from.get("company").getAsString());
            inv.addProperty("toCompany", to.get("company").getAsString());
            inv.addProperty("date", date);
            inv.addProperty("method", "1");
            inv.addProperty("booth", "T-" + to.get("company").getAsString());
            inv.addProperty("state", state);
            server.store.list("companyInvites").add(inv);
            return inv;
        }
    }

    static String state(JsonObject inv) {
        synchronized (server.store) {
            return inv.get("state").getAsString();
        }
    }

    /** Logs in, starts the app and taps the personal tab's business-talk tile. */
    static FragmentActivity openHub(JsonObject user) throws Exception {
        login(user.get("mobile").getAsString(), "abc12345");
        Activity nav = startApp();
        tab(nav, 3);
        click(nav, R.id.home_talk_click);
        return next(BusinessNegotiationActivity.class);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity hub, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitUntil(type.getSimpleName(), () -> {
            for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** The rows a list shows, each bound by its adapter. */
    static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        int end = list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
        for (int i = list.getHeaderViewsCount(); i < end; i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The row whose view of that id shows the text. */
    static View row(ListView list, int id, String text) {
        View[] found = new View[1];
        waitUntil("a row showing " + text, () -> {
            for (View row : rows(list)) {
                if (text.equals(text(row, id))) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Like AppTest.text, but null where the screen has no such view. */
    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The next intent the app starts for that screen (or with that action), not yet started. Others
     * are passed over: the splash's countdown starts the tab screen once more, later.
     */
    static Intent started(Object screenOrAction) {
        Intent[] found = new Intent[1];
        waitUntil("an intent for " + screenOrAction, () -> {
            for (Intent i; found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                boolean match = screenOrAction instanceof Class
                        ? i.getComponent() != null && i.getComponent().getClassName().equals(((Class<?>) screenOrAction).getName())
                        : screenOrAction.equals(i.getAction());
                found[0] = match ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the screen the app asked for. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> screen) throws Exception {
        return (T) start(started(screen));
    }

    /** Hands an activity's result back to the screen that asked for it. */
    static void reply(Activity caller, Intent request, Activity answered) {
        shadowOf(caller).receiveResult(request, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }
}
