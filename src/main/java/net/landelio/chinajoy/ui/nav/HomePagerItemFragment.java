/*
 * Keeps the list given to setHomeTopNavItems and shows it in a GridView whose adapter reads that
 * field on each call. A tap hands the item to open, which tries three routes in a fixed order: a
 * shop tab through the host NavButtonActivity, then a screen from the SCREENS table, then the
 * item's url in WebViewActivity. The language flag is read once from the fragment arguments when
 * the view is built. The labels and the web page title both use that flag.
 */
package net.landelio.chinajoy.ui.nav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.HomeTopNav;
import net.landelio.chinajoy.ui.collection.CollectionActivity;
import net.landelio.chinajoy.ui.home.AssociatedMediaActivity;
import net.landelio.chinajoy.ui.home.BbsMeetingActivity;
import net.landelio.chinajoy.ui.home.ContactUsActivity;
import net.landelio.chinajoy.ui.home.CoverContestActivity;
import net.landelio.chinajoy.ui.home.ExhibitionScheduleActivity;
import net.landelio.chinajoy.ui.home.ExhibitorActivitiesActivity;
import net.landelio.chinajoy.ui.home.ExhibitorActivity;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesActivity;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesItems;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesMediaActivity;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesProductActivity;
import net.landelio.chinajoy.ui.home.HotNewsActivity;
import net.landelio.chinajoy.ui.home.HotNewsCoverContestActivity;
import net.landelio.chinajoy.user.MapActivity;

/**
 * One page of the home function icons (up to ten, five per row). The label is the Chinese name
 * for lang "1" and the English one otherwise. A tap opens what the item names: the four goods
 * names switch to that shop tab (as the home shop tiles do), a screen name opens that screen, and
 * any other item with a url opens the url in WebViewActivity.
 */
public class HomePagerItemFragment extends Fragment {

    /**
     * Shop tab names in navToShop order, matched like HomeFragment's shop tiles.
     */
    private static final List<String> SHOP_NAMES = Arrays.asList("门票", "听课证", "专业观众证", "潮玩");

    /**
     * Item name (the Chinese "name" field) to the screen it opens.
     */
    private static final Map<String, Class<? extends Activity>> SCREENS = new HashMap<>();

    static {
        // Keys are matched exactly against getTitle(), the Chinese title, whatever the display
        // language, so an item whose Chinese title differs by even one character falls through to
        // its url.
        SCREENS.put("热门资讯", HotNewsActivity.class);
        SCREENS.put("展商名录", ExhibitorDirectoriesActivity.class);
        SCREENS.put("同期活动", ExhibitorActivity.class);
        SCREENS.put("论坛会议", BbsMeetingActivity.class);
        SCREENS.put("封面大赛", CoverContestActivity.class);
        SCREENS.put("展会日程", ExhibitionScheduleActivity.class);
        SCREENS.put("合作媒体", AssociatedMediaActivity.class);
        SCREENS.put("联系我们", ContactUsActivity.class);
        SCREENS.put("展馆地图", MapActivity.class);
        SCREENS.put("展品名录", ExhibitorDirectoriesProductActivity.class);
        SCREENS.put("展商活动", ExhibitorActivitiesActivity.class);
        SCREENS.put("展商展品", ExhibitorDirectoriesItems.class);
        SCREENS.put("展商媒体", ExhibitorDirectoriesMediaActivity.class);
        SCREENS.put("封面资讯", HotNewsCoverContestActivity.class);
        SCREENS.put("收藏分类", CollectionActivity.class);
    }

    /**
     * Starts empty, so a grid built before the setter is called shows no items.
     */
    private List<HomeTopNav> items = new ArrayList<>();

    public void setHomeTopNavItems(List<HomeTopNav> items) {
        // Keeps the caller's list itself rather than a copy, so changes the caller makes to it
        // show on the grid's next redraw; null becomes an empty list, so items is never null.
        this.items = items == null ? new ArrayList<HomeTopNav>() : items;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_pager_item, container, false);
        Bundle args = getArguments();
        // With no arguments at all the labels are Chinese; with arguments, only lang "1" gives
        // Chinese, and a missing lang or any other value such as "2" gives English. Final so both
        // anonymous classes below can capture it.
        final boolean chinese = args == null || "1".equals(args.getString("lang"));

        GridView grid = view.findViewById(R.id.ui_home_nav_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public HomeTopNav getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids are plain positions, so they do not follow an item if the list is reordered.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a cell only when the grid has none to recycle; a recycled cell has its
                // title and icon overwritten below, so no old content stays.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_nav, parent, false);
                }
                HomeTopNav item = getItem(position);
                ImageView icon = convertView.findViewById(R.id.ui_home_nav_icon);
                TextView title = convertView.findViewById(R.id.ui_home_nav_title);
                title.setText(chinese ? item.getTitle() : item.getEtitle());
                // Tied to this fragment's lifecycle, so loads stop with it; the default image
                // shows while loading and also when the load fails.
                Glide.with(HomePagerItemFragment.this).load(item.getImgurl())
                        .apply(new RequestOptions().placeholder(R.mipmap.img_home_news_default)
                                .error(R.mipmap.img_home_news_default))
                        .into(icon);
                return convertView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Looks the item up by position in the current list at tap time.
                open(items.get(position), chinese);
            }
        });
        return view;
    }

    private void open(HomeTopNav item, boolean chinese) {
        // A tap can arrive after the fragment is detached; then nothing opens.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The Chinese title is the match key for both the shop names and SCREENS, even when
        // English labels are shown.
        String name = item.getTitle();
        int shopIndex = SHOP_NAMES.indexOf(name);
        // Example: the title "潮玩" is at index 3, so the host switches to shop tab 3. In a host
        // that is not a NavButtonActivity a shop name is not in SCREENS and goes on to the url
        // check.
        if (shopIndex >= 0 && activity instanceof NavButtonActivity) {
            ((NavButtonActivity) activity).navToShop(shopIndex);
            return;
        }
        Class<? extends Activity> screen = SCREENS.get(name);
        if (screen != null) {
            startActivity(new Intent(activity, screen));
            return;
        }
        // Same as the banner: an item without a url does nothing.
        if (!TextUtils.isEmpty(item.getUrl())) {
            // The page title follows the same language choice as the grid label.
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", item.getUrl());
            intent.putExtra("title", chinese ? item.getTitle() : item.getEtitle());
            startActivity(intent);
        }
    }
}
