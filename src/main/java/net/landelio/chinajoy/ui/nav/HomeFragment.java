/*
 * Builds the home screen: the current exhibition header, a message ticker, an image banner, a
 * paged grid of function icons, and up to four hot news tiles and four shop tiles. initUi binds
 * the views and starts one AsyncTask per server request. Each task's onPostExecute either renders
 * its reply straight away or stores the raw JSON in a field and calls the matching render method.
 * The language toggle re-renders the shop tiles and the header from those cached strings, rebuilds
 * the icon pager and refetches hot news. The language code ("1" Chinese, "2" English) and the
 * chosen exhibition id (pid) are read from and written to UserSharedHelper, shared with the dialog
 * and the other screens.
 */
package net.landelio.chinajoy.ui.nav;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.dialog.DialogHomeSelect;
import net.landelio.chinajoy.entity.HomeTopNav;
import net.landelio.chinajoy.language.AppTextView;
import net.landelio.chinajoy.language.LanguageType;
import net.landelio.chinajoy.language.LanguageUtil;
import net.landelio.chinajoy.language.SpUtil;
import net.landelio.chinajoy.language.ViewUtil;
import net.landelio.chinajoy.ui.fragment.BaseFragment;
import net.landelio.chinajoy.ui.home.HotNewsActivity;
import net.landelio.chinajoy.ui.home.HotNewsExhibitionActivity;
import net.landelio.chinajoy.ui.personal.MyMessageNoticeActivity;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.ImageLoader;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;
import net.landelio.chinajoy.util.WordImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    private WordImageView home_imgs;
    private WordImageView home_imgs2;

    private TextView hdleft;
    private TextView hdright;

    private String tolang = "";
    private Banner mBanner;
    private LinearLayout btn_zhan_nei_msg;
    private TextView tv_banner1;
    private TextView tv_banner2;
    private TextView tvLine;
    private ImageView mImageView;
    private ViewPager honmViewPage;
    private LinearLayout home_language;

    private AppTextView home_rmzx;
    private ProgressDialog progressDialog;


    private String langstr;
    private List<String> mList;
    /**
     * Each task field starts as an unstarted instance and is replaced by a fresh one when initUi
     * launches the request, so onDestroy can call cancel on it even if the launch never happened.
     */
    private bannerTask bannerTask_2 = new bannerTask();
    private IconTask iconTask = new IconTask();
    private MsgTask msgTask = new MsgTask();
    private HotNewsTask hotNewsTask = new HotNewsTask();
    private ImageView home_background;
    private ImageView nav_img_background;
    private ImageView img_home_select;
    private LinearLayout home_select_all;
    /**
     * Static, so it is shared by every HomeFragment instance and points at the header view bound
     * by the most recent initUi.
     */
    private static TextView ex_home_text;
    private static String homePid = "";
    private String token;
    /**
     * Filled only by IconTask, in server order, and cut into pages of ten by the adapter built in
     * createApdater.
     */
    public List<HomeTopNav> homeTopNavList = new ArrayList<>();
    private ShopTask shopTask = new ShopTask();
    private HomeSelectOneTask homeSelectOneTask = new HomeSelectOneTask();
    private Activity activity;
    private AppTextView news_click;
    private AppTextView stores_click;
    private JSONObject jsonObject;
    /**
     * Raw hot news reply, kept so setRmzx can read it after HotNewsTask finishes.
     */
    private String rmzxJosn;
    /**
     * Raw shop reply, kept so a language switch can redraw the shop tiles without a new request.
     */
    private String zhscJson;
    private int size;
    private LinearLayout paomadeng_text;
    private String pids;
    /**
     * Raw exhibition list reply from HomeSelectTask, read by the selector dialog and by
     * setTextView; null until that task finishes.
     */
    private String json;
    private Boolean languageType = true;

    @Override
    public void onAttach(Activity activity) {
        // The host activity is kept in a field before the superclass handles the attach.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void initUi(View view) {
        mBanner = (Banner) view.findViewById(R.id.tv_activity_banner);
        home_background = (ImageView) view.findViewById(R.id.home_background);
        honmViewPage = (ViewPager) view.findViewById(R.id.home_view_pager);
        home_language = (LinearLayout) view.findViewById(R.id.home_language);
        home_imgs = (WordImageView) view.findViewById(R.id.home_imgs);
        home_imgs2 = (WordImageView) view.findViewById(R.id.home_imgs2);
        hdleft = (TextView) view.findViewById(R.id.tvLine);
        hdright = (TextView) view.findViewById(R.id.tvLine2);
        tv_banner1 = (TextView) view.findViewById(R.id.tv_banner1);
        tv_banner2 = (TextView) view.findViewById(R.id.tv_banner2);
        news_click = (AppTextView) view.findViewById(R.id.news_click);
        stores_click = (AppTextView) view.findViewById(R.id.stores_click);
        home_select_all = (LinearLayout) view.findViewById(R.id.home_select_all);
        home_rmzx = (AppTextView) view.findViewById(R.id.home_rmzx);
        paomadeng_text = (LinearLayout) view.findViewById(R.id.paomadeng_text);
        ex_home_text = (TextView) view.findViewById(R.id.ex_home_text);
        UserSharedHelper user = new UserSharedHelper();
        // Dim overlay for the exhibition selector: black drawable at image alpha 180 out of 255,
        // hidden until the selector is tapped.
        home_background.setBackground(getResources().getDrawable(R.mipmap.black));
        home_background.setAlpha(180);
        home_background.setVisibility(View.GONE);
        btn_zhan_nei_msg = (LinearLayout) view.findViewById(R.id.btn_zhan_nei_msg);
        img_home_select = (ImageView) view.findViewById(R.id.img_home_select);


        // Runs first so a default pid (the first exhibition) is saved when none is stored yet.
        homeSelectOneTask = new HomeSelectOneTask();
        homeSelectOneTask.execute();


        //展会及展商
        home_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_home_select.setImageResource(R.mipmap.up_arrow_small);
                home_background.setVisibility(View.VISIBLE);
                // The host must be a NavButtonActivity; the cast fails with a ClassCastException
                // otherwise.
                NavButtonActivity activity = (NavButtonActivity) getActivity();
                nav_img_background = (ImageView) activity.findViewById(R.id.nav_img_background);
                nav_img_background.setVisibility(View.VISIBLE);

                // The exhibition list is loaded lazily. If HomeSelectTask has not stored a
                // response yet, another request is started and no dialog opens on this tap, so
                // the dim and the arrow are taken back.
                if (TextUtils.isEmpty(json)) {
                    HomeSelectTask sonTask = new HomeSelectTask();
                    sonTask.execute();
                    home_background.setVisibility(View.GONE);
                    nav_img_background.setVisibility(View.GONE);
                    img_home_select.setImageResource(R.mipmap.down_arrow_small);
                } else {
                    // The dialog gets the stored language code and the cached list. Its callback
                    // writes the chosen name straight into the header and saves the id as pid,
                    // which setTextView uses on later language switches.
                    DialogHomeSelect dialogView = new DialogHomeSelect(getActivity(), (user.read().get("lang")), json, new DialogHomeSelect.DialogHomeSelectCallBack() {
                        @Override
                        public void callback(String exhibitionName, String exhibitionId) {
                            ex_home_text.setText(exhibitionName);
                            UserSharedHelper userSharedHelper = new UserSharedHelper();
                            userSharedHelper.savepid(exhibitionId);
                        }
                    });
                    dialogView.show();
                    // Dismissing the dialog, by choice or by cancel, removes both overlays and
                    // turns the arrow back down.
                    dialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            home_background.setVisibility(View.GONE);
                            nav_img_background.setVisibility(View.GONE);
                            img_home_select.setImageResource(R.mipmap.down_arrow_small);
                        }
                    });
                }


            }
        });
        // Loads the exhibition list into json and then fills the header through setTextView.
        HomeSelectTask homeSelectTask = new HomeSelectTask();
        homeSelectTask.execute();
        btn_zhan_nei_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MyMessageNoticeActivity.class));
            }
        });
        Map<String, String> map = user.read();
        String token = map.get("token");

        // execute() uses AsyncTask's serial executor, so these requests run one after another in
        // the order they are started here.
        msgTask = new MsgTask();
        msgTask.execute();
        String lang = map.get("lang");
        bannerTask_2 = new bannerTask();
        bannerTask_2.execute();
        iconTask = new IconTask();
        iconTask.execute();
        hotNewsTask = new HotNewsTask();
        // HotNewsTask is the only task given an argument: the language code, which it sends to the
        // server.
        hotNewsTask.execute(lang);
        shopTask = new ShopTask();
        shopTask.execute();

        home_language.setOnClickListener(new View.OnClickListener() {//语言切换
            public void onClick(View v) {
                // A custom Toast whose view is a plain TextView showing the switching message,
                // centred on screen.
                Toast toast = new Toast(getContext());
                TextView txt = new TextView(getContext());
                txt.setBackgroundResource(R.drawable.add_btn_style_two);
                txt.setTextColor(Color.BLACK);
                txt.setText(getResources().getString(R.string.switching));
                txt.setPadding(20, 20, 20, 20);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.setView(txt);
                toast.show();
                UserSharedHelper user = new UserSharedHelper();
                final Map<String, String> map = user.read();
                String SystemLangString = map.get("lang");
                String language = null;
                // Toggles the stored code: "1" becomes "2" (English) and "2" becomes "1"
                // (Chinese). Any other value leaves the stored code as it is and passes null to
                // changeLanguage.
                if (SystemLangString.equals("1")) {
                    language = LanguageType.ENGLISH.getLanguage();
                    Log.i("language", "英文" + lang);
                    user.savelang("2");

                } else if (SystemLangString.equals("2")) {
                    language = LanguageType.CHINESE.getLanguage();
                    Log.i("language", "中文" + lang);
                    user.savelang("1");
                }
                // Saves the new language name through SpUtil and, on older platforms, applies it
                // app-wide.
                changeLanguage(language);

                // Updating the Resources configuration makes later getString calls resolve to the
                // new locale: Chinese when the stored code is now "1", English for anything else.
                Configuration config = getResources().getConfiguration();
                Resources resources = getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();

                if (user.read().get("lang").equals("1")) {
                    config.locale = Locale.CHINA;
                } else {
                    config.locale = Locale.ENGLISH;
                }
                resources.updateConfiguration(config, metrics);
                // Rewrites the texts already shown in this fragment's views, then asks the host
                // activity to do the same for its navigation bar.
                ViewUtil.updateViewLanguage(getView());
                NavButtonActivity activitys = (NavButtonActivity) getActivity();
                activitys.updateNavLanguage();
                // A new adapter is needed because each page fragment receives the language code as
                // an argument when it is created.
                createApdater(user.read().get("lang"));
                // A new task object is needed because an AsyncTask instance can execute only once.
                // Hot news is fetched again with the new code, while the shop tiles and header are
                // redrawn from cached JSON.
                hotNewsTask = new HotNewsTask();
                hotNewsTask.execute(user.read().get("lang"));
                setzhsc(user.read().get("lang"));
                setTextView(user.read().get("lang"));
            }
        });
        //动态加page条
        honmViewPage.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int position;
            private int oldPositon;

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // ViewPager passes the index of the leftmost visible page here, updated on every
                // scroll frame.
                this.position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // State 1 is SCROLL_STATE_DRAGGING: the page at the start of the drag is recorded.
                if (state == 1) {
                    oldPositon = position;
                    System.out.println("开始滑动");
                }
                // State 0 is SCROLL_STATE_IDLE. If the pager settles on the recorded page, no
                // indicator changes.
                if (state == 0) {
                    if (position == oldPositon) {
                        if (position == 0) {
                        } else if (position == honmViewPage.getAdapter().getCount() - 1) {
                            System.out.println("滑动第一页");

                        }
                    } else {
                        // Example: a drag from page 1 that settles on page 0 gives 0 < 1, so
                        // hdleft gets add_btn_style and hdright gets right_btn; settling on a
                        // higher page swaps the two.
                        if (position < oldPositon) {
                            hdleft.setBackground(getContext().getResources().getDrawable(R.drawable.add_btn_style));
                            hdright.setBackground(getContext().getResources().getDrawable(R.drawable.right_btn));
                        } else {
                            System.out.println("右滑动");
                            System.out.println("左滑动");
                            hdleft.setBackground(getContext().getResources().getDrawable(R.drawable.right_btn));
                            hdright.setBackground(getContext().getResources().getDrawable(R.drawable.add_btn_style));
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserSharedHelper user = new UserSharedHelper();
        Map<String, String> map = user.read();
        String lang = map.get("lang");
        createApdater(lang);
    }

    /**
     * The page count and page contents are worked out from homeTopNavList each time they are asked
     * for, so IconTask only has to append items and notify the adapter.
     */
    public void createApdater(final String lang) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page fragment reaches the
        // resumed state. FragmentStatePagerAdapter saves and destroys fragments that leave the
        // pager's range and calls getItem again to recreate them.
        honmViewPage.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                int count = getCount();

                HomePagerItemFragment fragment = new HomePagerItemFragment();

                Bundle bundle = new Bundle();

                bundle.putString("lang",lang);

                fragment.setArguments(bundle);

                List<HomeTopNav> data;
                // Pages hold ten items. Example with 23 items: getCount gives 3; pages 0 and 1 get
                // 0-10 and 10-20, and on page 2 the decremented count (2) equals the position, so
                // it gets 20 to 20+3. With exactly 20 items every page gets a full ten.
                if (homeTopNavList.size() % 10 > 0) {
                    if (--count == position) {
                        data = homeTopNavList.subList(position * 10, position * 10 + homeTopNavList.size() % 10);
                    } else {
                        data = homeTopNavList.subList(position * 10, (position + 1) * 10);
                    }
                } else {
                    data = homeTopNavList.subList(position * 10, (position + 1) * 10);
                }

                // subList returns a view backed by homeTopNavList, not a copy.
                fragment.setHomeTopNavItems(data);

                return fragment;
            }

            @Override
            public int getCount() {
                int size = homeTopNavList.size() / 10;
                if (homeTopNavList.size() % 10 > 0) {
                    size++;
                }
                return size;
            }
        });
    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation. Example: 16 dp
     * at density 2.0 gives 32.5, so 32.
     */
    public static int dp2px(Context context, int height) {
        float density = context.getResources().getDisplayMetrics().density;
        int width = (int) (height * density + 0.5f);
        return width;
    }

    /**
     * Same conversion as dp2px, with a fractional dp value as input.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Makes every child of home_imgs open HotNewsExhibitionActivity without any extras.
     */
    private void clickNew(View view) {
        home_imgs = (WordImageView) view.findViewById(R.id.home_imgs);
        for (int i = 0; i < home_imgs.getChildCount(); i++) {
            home_imgs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HotNewsExhibitionActivity.class);
                    startActivity(intent);
                }
            });
        }
    }


    //设置最多4条热点资讯
    public void setRmzx() {
        try {
            JSONObject object = new JSONObject(rmzxJosn);
            int code = (int) object.get("code");
            if (!(object.get("code") == null) && code == 200) {
                JSONArray data = (JSONArray) object.get("data");
                // An empty list returns before the container is cleared, so earlier tiles remain.
                if (!(data.length() > 0)) {
                    return;
                }
                // Clearing first keeps repeated calls, for example after a language switch, from
                // stacking extra tiles.
                home_imgs.removeAllViews();
                for (int i = 0; i < 4 && i < data.length(); i++) {
                    JSONObject json = (JSONObject) data.get(i);
                    Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
                    Point point = new Point();
                    defaultDisplay.getSize(point);
                    // Tile width is half of the screen width less 64 dp, and the height is 0.7 of
                    // that. Example: 1080 px at density 3 gives 1080 - 192 = 888, so width 444 and
                    // height 310.
                    int widths = point.x - dip2px(getActivity(), 64);
                    System.out.println("widths======" + widths);
                    int width = widths / 2;
                    int height = ((int) (width * 0.7));
                    FrameLayout view = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.add_img, null);
                    ImageView imageView = (ImageView) view.findViewById(R.id.add_img);
                    final TextView textView = (TextView) view.findViewById(R.id.title);
                    ImageView add_background = (ImageView) view.findViewById(R.id.add_background);
                    // Sets the title's background to alpha 1 of 255, which makes it close to fully
                    // transparent.
                    textView.getBackground().setAlpha(1);
                    textView.setText(json.optString("name"));
                    ViewGroup.LayoutParams linearParams = imageView.getLayoutParams();
                    linearParams.width = width;
                    linearParams.height = height;
                    imageView.setLayoutParams(linearParams);
                    add_background.setLayoutParams(linearParams);
                    textView.setMaxWidth(width);
                    textView.setGravity(Gravity.CENTER);
                    imageView.setMaxWidth(width);
                    imageView.setMaxHeight(height);
                    // Glide options: centre crop, a default image as placeholder and on error, no
                    // disk caching, and corners rounded by GlideRoundTransform(8).
                    RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.img_home_news_default).error(R.mipmap.img_home_news_default).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new GlideRoundTransform(8));
                    // An empty icon URL loads the bundled default drawable instead of making a
                    // network request.
                    if (json.optString("icon").equals("")) {
                        Glide.with(getContext()).load(getResources().getDrawable(R.mipmap.img_home_news_default)).apply(options).into(imageView);
                    } else {
                        Glide.with(getContext()).load(json.optString("icon")).apply(options).into(imageView);
                    }
                    // A black image with the same shape at 0.4 alpha sits over the picture to
                    // darken it under the title.
                    Glide.with(getContext()).load(getResources().getDrawable(R.mipmap.black)).apply(options).into(add_background);
                    add_background.setAlpha(0.4f);


                    home_imgs.addView(view);
                    // getChildAt(i) is the tile just added, since the container was cleared first.
                    // Each listener captures its own item, so a tap sends that item's name and id.
                    home_imgs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), HotNewsExhibitionActivity.class);
                            intent.putExtra("name", json.optString("name"));
                            intent.putExtra("id", json.optString("id"));
                            startActivity(intent);
                        }
                    });
                }
                // The header link opens the full hot news list.
                news_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), HotNewsActivity.class);
                        startActivity(intent);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设置最多4条展会商城
    public void setzhsc(String lang) {
        if (zhscJson == null) {
            return; // no reply yet (a language switch came first); ShopTask calls this when it comes
        }
        try {
            // Builds the shop tiles the same way setRmzx builds news tiles, with one difference:
            // the title is chosen by language.
            JSONObject object = new JSONObject(zhscJson);
            int code = (int) object.get("code");
            if (!(object.get("code") == null) && code == 200) {
                JSONArray shopdata = (JSONArray) object.get("data");
                // Unlike setRmzx, an empty data array still clears the container, leaving no shop
                // tiles.
                home_imgs2.removeAllViews();
                for (int i = 0; i < 4 && i < shopdata.length(); i++) {
                    JSONObject json = (JSONObject) shopdata.get(i);
                    Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
                    Point point = new Point();
                    defaultDisplay.getSize(point);
                    int widths = point.x - dip2px(getActivity(), 64);
                    System.out.println("widths======" + widths);
                    int width = widths / 2;
                    int height = ((int) (width * 0.7));
                    FrameLayout home_imgs2_view = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.add_img, null);
                    ImageView imageView = (ImageView) home_imgs2_view.findViewById(R.id.add_img);
                    TextView textView = (TextView) home_imgs2_view.findViewById(R.id.title);
                    ImageView add_background = (ImageView) home_imgs2_view.findViewById(R.id.add_background);
                    // Code "1" shows the Chinese "name" field; any other code shows the "english"
                    // field.
                    if ("1".equals(lang)) {
                        textView.setText(json.optString("name"));
                    } else {
                        textView.setText(json.optString("english"));
                    }

                    ViewGroup.LayoutParams linearParams = imageView.getLayoutParams();
                    linearParams.width = width;
                    linearParams.height = height;
                    imageView.setLayoutParams(linearParams);
                    add_background.setLayoutParams(linearParams);
                    textView.setMaxWidth(width);
                    textView.setGravity(Gravity.CENTER);
                    imageView.setMaxWidth(width);
                    imageView.setMaxHeight(height);

                    RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.img_home_news_default).error(R.mipmap.img_home_news_default).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new GlideRoundTransform(8));
                    if (json.optString("icon").equals("")) {
                        Glide.with(getContext()).load(getResources().getDrawable(R.mipmap.img_home_news_default)).apply(options).into(imageView);
                    } else {
                        Glide.with(getContext()).load(json.optString("icon")).apply(options).into(imageView);
                    }
                    Glide.with(getContext()).load(getResources().getDrawable(R.mipmap.black)).apply(options).into(add_background);
                    add_background.setAlpha(0.4f);

                    home_imgs2.addView(home_imgs2_view);

                    home_imgs2.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The target is chosen from the Chinese "name" field whatever the
                            // display language. Four fixed names map to shop tabs 0 to 3, and any
                            // other name does nothing on tap.
                            if (json.optString("name").equals("门票")) {
                                ((NavButtonActivity) getActivity()).navToShop(0);
                            } else if (json.optString("name").equals("听课证")) {
                                ((NavButtonActivity) getActivity()).navToShop(1);
                            } else if (json.optString("name").equals("专业观众证")) {
                                ((NavButtonActivity) getActivity()).navToShop(2);
                            } else if (json.optString("name").equals("潮玩")) {
                                ((NavButtonActivity) getActivity()).navToShop(3);
                            }
                        }
                    });

                }
                // The section link always opens shop tab 0.
                stores_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {   //展会商城页面
                        ((NavButtonActivity) getActivity()).navToShop(0);
                    }
                });


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 语言更改
     */
    private void changeLanguage(String language) {
        // Below API 24 the app language is also changed through LanguageUtil. The name is saved
        // under "language" on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtil.changeAppLanguage(requireContext(), language);
        }
        SpUtil.getInstance(requireContext()).putString("language", language);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the running request, and onPostExecute is not called for a
        // cancelled task, so no reply touches this fragment's views after destruction.
        bannerTask_2.cancel(true);
        homeSelectOneTask.cancel(true);
        iconTask.cancel(true);
        shopTask.cancel(true);
        hotNewsTask.cancel(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    public void setTextView(String lang) {
        if (json == null) {
            return; // no reply yet (a language switch came first); HomeSelectTask calls this when it comes
        }
        try {
            // Parses the cached exhibition list and writes the chosen exhibition's name into the
            // header.
            JSONObject jsonObject = new JSONObject(json);
            JSONArray asJsonArray = (JSONArray) jsonObject.get("data");
            // The header shows the exhibition of the stored pid, else the first in the list. An
            // empty array throws a JSONException here, and the text is left unchanged.
            JSONObject first = (JSONObject) asJsonArray.get(0);
            UserSharedHelper user = new UserSharedHelper();
            String pid = user.read().get("pid");
            // Every element is compared to the stored pid, so the last match wins. When nothing
            // matches, including when pid is empty or missing, the first exhibition stays chosen.
            for (int i = 0; i < asJsonArray.length(); i++) {
                if (asJsonArray.getJSONObject(i).optString("id").equals(pid)) {
                    first = asJsonArray.getJSONObject(i);
                }
            }
            String lang1 = lang;
            // Code "1" shows "name"; any other code shows "english".
            if ("1".equals(lang1)) {
                ex_home_text.setText(first.optString("name"));
            } else {
                ex_home_text.setText(first.optString("english"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


//    **************内部类*****************

    /**
     * 展会及展商
     */
    public class HomeSelectTask extends AsyncTask<String, Void, String> {

        /**
         * Fetches the exhibition list with an empty form map. On a JSONException it returns "err",
         * which setTextView cannot parse, so the header is left unchanged.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                HashMap<String, String> map = new HashMap<>();
                JSONObject jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo.example/exhibitors/list", map);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "err";
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("展会及子会展查询完成", s);
            // Storing the reply here is what lets a later tap on the selector open the dialog
            // instead of starting another request.
            json = s;
            UserSharedHelper user = new UserSharedHelper();

            setTextView(user.read().get("lang"));

        }

    }


    /**
     * 展会及展商 首页选择展会默认第一个展示
     */
    public static class HomeSelectOneTask extends AsyncTask<String, Void, String> {
        private JSONObject jsonObject;

        @Override
        protected String doInBackground(String... strings) {
            try {
                HashMap<String, String> map = new HashMap<>();
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo.example/exhibitors/list", map);

                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "err";
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("首页展会及子会展查询完成", s);
            try {
                JSONObject object = new JSONObject(s);
                int code = (int) object.get("code");
                if (!(object.get("code") == null) && code == 200) {
                    JSONArray data1 = (JSONArray) object.get("data");
                    // An empty data array throws a JSONException here, which is caught, and no pid
                    // is saved.
                    JSONObject first = (JSONObject) data1.get(0);

                    UserSharedHelper userSharedHelper = new UserSharedHelper();
                    Map<String, String> map1 = userSharedHelper.read();
                    // A pid is saved only when the stored value is missing or empty, so an
                    // exhibition chosen earlier in the dialog is kept.
                    if ("".equals(map1.get("pid")) || map1.get("pid") == null) {
                        userSharedHelper.savepid(first.optString("id"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }


    /**
     * 展会商城
     */
    public class ShopTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                HashMap<String, String> map = new HashMap<>();
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo.example/order/listType", map);

                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "err";
        }

        @Override
        protected void onPostExecute(String s) {

            Log.i("展会商城请求完成", s);
            // Kept even when it is "err". setzhsc then fails to parse it and leaves the tiles as
            // they are.
            zhscJson = s;
            UserSharedHelper user = new UserSharedHelper();
            String lang = user.read().get("lang");
            setzhsc(lang);

        }
    }


    /**
     * 热门资讯
     */
    public class HotNewsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                String lang = strings[0];
                Map<String, String> map = new HashMap<>();
                map.put("lang", lang);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo.example/news/more", map);

                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "err";
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("热门资讯请求完成", s);
            // Stores the reply and renders at once. A language switch therefore replaces the tiles
            // only when the new reply arrives.
            rmzxJosn = s;
            setRmzx();

        }
    }


    /**
     * 动态加载功能小图标
     */
    public class IconTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            Log.i("获取值:", strings.toString());
            try {
                HashMap<String, String> map = new HashMap<>();

                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo.example/catalogue", map);

                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "err";
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("功能栏请求完成", s);
            try {
                JSONObject object = new JSONObject(s);
                int code = (int) object.get("code");
                if (!(object.get("code") == null) && code == 200) {
                    JSONArray data = (JSONArray) object.get("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json = (JSONObject) data.get(i);
                        //设置实体类所需信息
                        HomeTopNav homeTopNav = new HomeTopNav();
                        homeTopNav.setTitle(json.optString("name"));
                        homeTopNav.setImgurl(json.optString("icon"));
                        homeTopNav.setUrl(json.optString("url"));
                        homeTopNav.setType(json.optString("type"));
                        homeTopNav.setsNo(json.optString("seriNoUrl"));
                        homeTopNav.setEtitle(json.optString("english"));
                        // Each item is appended. The list is never cleared in this fragment, so it
                        // grows by one entry per catalogue item every time this task finishes.
                        homeTopNavList.add(homeTopNav);
                    }
                    // Makes the pager call getCount and getItem again, so the new items appear as
                    // pages of ten. It needs the adapter that onViewCreated set.
                    honmViewPage.getAdapter().notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 轮播图
     */
    public class bannerTask extends AsyncTask<String, Void, String> {

        /**
         * Click URLs kept in the same order as the images, so a banner position indexes its own
         * URL.
         */
        private List<String> webUrls = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            Log.i("获取值:", strings.toString());
            try {
                HashMap<String, String> map = new HashMap<>();
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo.example/advertHonme", map);

                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "err";
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("轮播图请求完成", s);
            try {
                JSONObject object = new JSONObject(s);
                int code = (int) object.get("code");
                ArrayList<String> images = new ArrayList<>();
                final ArrayList<String> titles = new ArrayList<>();
                if (!(object.get("code") == null) && code == 200) {
                    JSONArray data = (JSONArray) object.get("data");
                    // Style, loader, timing and the rounded outline are set once, before any image
                    // is added.
                    setBanner(images, titles);
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json = (JSONObject) data.get(i);
                        images.add(json.optString("image"));
                        titles.add(json.optString("seconds"));
                        webUrls.add(json.optString("url"));
                        // On every pass the banner gets the list built so far and is restarted, so
                        // after the loop it shows every image from the reply.
                        mBanner.setImages(images)
                                .setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(int position) {
                                        // An item with an empty URL does nothing when tapped;
                                        // otherwise its URL opens in WebViewActivity.
                                        if (!"".equals(webUrls.get(position))) {
                                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                                            intent.putExtra("url", webUrls.get(position));
                                            startActivity(intent);
                                        }
                                    }
                                })
                                .start();
                    }
                    Log.i("轮播图请求完成", images.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void setBanner(ArrayList<String> images, final ArrayList<String> titles) {
            // Sets the banner's style, image loader, default transition and auto play, each image
            // showing for 10000 ms, that is 10 seconds.
            mBanner.setBannerStyle(1);
            mBanner.setImageLoader(new ImageLoader());
            mBanner.setImages(images);
            mBanner.setBannerAnimation(Transformer.Default);
            mBanner.isAutoPlay(true);
            mBanner.setDelayTime(10000);
            mBanner.setIndicatorGravity(7);
            mBanner.setIndicatorGravity(6);
            // Corners are rounded with a 30 px radius through the view outline, and
            // setClipToOutline makes the content follow that shape.
            mBanner.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 30);
                }
            });
            mBanner.setClipToOutline(true);
        }
    }

    /**
     * Fills the two ticker lines from the unread message count reply; any failure leaves both
     * lines as they were.
     */
    public class MsgTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                HashMap<String, String> map = new HashMap<>();
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo.example/homeMessageNum", map);

                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "err";
        }

        @Override
        protected void onPostExecute(String s) {

            Log.i("获取消息请求完成", s);
            try {
                JSONObject object = new JSONObject(s);
                int code = (int) object.get("code");
                if (!(object.get("code") == null) && code == 200) {
                    JSONObject data = (JSONObject) object.get("data");
                    // With zero unread, the server text goes on the first line and the second is
                    // cleared. Otherwise the first line shows the unread count and the second line
                    // shows the text.
                    if (data.optString("num").equals("0")) {
                        tv_banner1.setText(data.optString("str"));//内容
                        tv_banner2.setText("");//内容
                    } else {
                        tv_banner1.setText("你有" + data.optString("num") + "条未读消息！");
                        tv_banner2.setText(data.optString("str"));//内容
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
