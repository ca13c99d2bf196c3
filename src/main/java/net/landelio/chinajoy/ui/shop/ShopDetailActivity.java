/*
 * Shows one shop product by reading the productId extra, fetching its details in a background
 * task, and then filling a banner carousel, title, price, stock, freight, favourite state and a
 * column of detail images sized from their URLs. Both AsyncTask inner classes write into activity
 * fields (shopDetail, jsonObject, enshrineFlag) on a worker thread and read them back in
 * onPostExecute on the main thread, so views are touched only after a request ends. The favourite
 * and buy buttons check the stored token first and send users without one to a login screen chosen
 * by the stored language. Sharing loads the product thumbnail with Glide and hands it to
 * WxShareUtils. onDestroy cancels both tasks so neither callback runs against a finished activity.
 */
package net.landelio.chinajoy.ui.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.dialog.DialogShopShare;
import net.landelio.chinajoy.entity.ShopDetail;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.user.LoginActivity;
import net.landelio.chinajoy.user.LoginEngActivity;
import net.landelio.chinajoy.util.ImageLoader;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;
import net.landelio.chinajoy.util.WxShareUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情
 */

public class ShopDetailActivity extends LanguageBaseActivity implements IWXAPIEventHandler {

    /**
     * Carousel of product images; its images are set and playback started only in
     * ShopDetailTask.onPostExecute, after the request returns.
     */
    private Banner mBanner;
    private AlertDialog alertDialog;
    private ListView listView;
    private android.widget.Button shop_detail_click;
    //商品库存
    private TextView shop_detail_freight;//运费
    private TextView shop_detail_num;//库存
    private ImageView icon_nav_share_click;//分享
    private boolean state = true;

    /**
     * Filled by ShopDetailTask on a worker thread and read by the click handlers, so taps made
     * before the request finishes see whatever a fresh ShopDetail holds.
     */
    ShopDetail shopDetail = new ShopDetail();
    ArrayList<String> IMGS = new ArrayList<>();
    /**
     * Replaced in onCreate before execute is called; the replacement is the instance onDestroy
     * cancels.
     */
    ShopDetailTask ShopDetailTask = new ShopDetailTask(this);

    private ImageView login_back;//返回;
    //商品收藏
    private LinearLayout layout;
    private ImageView mImageView;
    private TextView mTextView;
    /**
     * Favourite state from the collect request, written in ShopEnshricelTask.doInBackground and
     * read in its onPostExecute; it keeps its last value (starting at 0) when a request fails.
     */
    private int enshrineFlag;


    //微信分享
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI wxapi;
    private static final int THUMB_SIZE = 150;


    /**
     * Last parsed response, shared by both tasks and overwritten by whichever request finishes
     * last.
     */
    private JSONObject jsonObject;

    String productId;
    String token;
    /**
     * Created up front so onDestroy can cancel it even if the favourite button was never tapped;
     * each tap replaces it.
     */
    ShopEnshricelTask shopEnshricelTask = new ShopEnshricelTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        ShopDetailTask = new ShopDetailTask(this);
        Intent intent = getIntent();
        productId = intent.getStringExtra("productId");

        Map<String, String> readInfo = new UserSharedHelper().read();
        token = readInfo.get("token");
        // The request starts before the views below are looked up. This works because
        // onPostExecute is posted to the main thread, which is still running onCreate, so it only
        // runs after mBanner, mImageView, mTextView and shop_detail_freight are assigned.
        ShopDetailTask.execute(productId, token);

        mBanner = findViewById(R.id.tv_activity_banner);
        mBanner.setBannerStyle(1);
        mBanner.setImageLoader(new ImageLoader());
        mBanner.setBannerAnimation(Transformer.Default);
        mBanner.isAutoPlay(true);
        mBanner.setDelayTime(3000);
        mBanner.setIndicatorGravity(7);

        // Rounds the carousel's corners with a 30-pixel radius; without setClipToOutline below,
        // the outline would not clip the images, which would keep square corners.
        mBanner.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 30);
            }
        });
        mBanner.setClipToOutline(true);

        layout = findViewById(R.id.shop_detail_collection);
        mImageView = findViewById(R.id.shop_detail_collection_img);
        mTextView = findViewById(R.id.shop_detail_collection_text);
        shop_detail_freight = findViewById(R.id.shop_detail_freight);
        CloseTheCurrent();
        clickenshrineFlag();
        clickShare();
        clickBuy();


    }


    //商品收藏
    public void clickenshrineFlag() {
        // Token and language are re-read on each tap, so a login made after the page opened is
        // seen.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> readInfo = new UserSharedHelper().read();

                String token = readInfo.get("token");
                String language = readInfo.get("lang");
                // An empty or null token counts as logged out.
                if (!"".equals(token) && token != null) {
                    // A fresh task is needed for each tap because an AsyncTask instance can be
                    // executed only once; executing the old one again would throw
                    // IllegalStateException.
                    shopEnshricelTask = new ShopEnshricelTask(ShopDetailActivity.this);
                    Intent intent = getIntent();
                    productId = intent.getStringExtra("productId");
                    shopEnshricelTask.execute(productId, token);
                } else if ("1".equals(language)) {
                    Toast.makeText(ShopDetailActivity.this, getResources().getString(R.string.toast_nologin), Toast.LENGTH_SHORT).show();
                    finish();
                    Intent nologin = new Intent(ShopDetailActivity.this, LoginActivity.class);
                    nologin.putExtra("orderLogin", "true");
                    startActivity(nologin);
                } else if ("2".equals(language)) {
                    Toast.makeText(ShopDetailActivity.this, getResources().getString(R.string.toast_nologin), Toast.LENGTH_SHORT).show();
                    finish();
                    Intent nologin = new Intent(ShopDetailActivity.this, LoginEngActivity.class);
                    nologin.putExtra("orderLogin", "true");
                    startActivity(nologin);
                }
            }
        });

    }

    //返回
    private void CloseTheCurrent() {
        // The back arrow only closes this page, returning to whatever started it.
        login_back = findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                finish();
            }
        });
    }

    //分享
    private void clickShare() {
        icon_nav_share_click = findViewById(R.id.icon_nav_share_click);
        icon_nav_share_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogShopShare is subclassed inline so each platform button calls back here;
                // the two QQ callbacks are empty, so those buttons do nothing.
                DialogShopShare dialogShopShare = new DialogShopShare(ShopDetailActivity.this) {
                    @Override
                    public void clickWX() {
                        //微信分享
                        if (shopDetail.getSimg() != null){
                            // Glide decodes the thumbnail into a Bitmap and delivers it to
                            // onResourceReady, so the share starts only once the image is ready
                            // and a failed load sends nothing.
                            Glide.with(ShopDetailActivity.this)
                                    .asBitmap()
                                    .load(shopDetail.getSimg())
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                            // The shared link is the fixed host plus the url field
                                            // from the details response, with stitle and sdesc as
                                            // title and description.
                                            WxShareUtils.shareWeb(ShopDetailActivity.this, APP_ID,"https://app.example/"+shopDetail.getUrl(), shopDetail.getStitle(), shopDetail.getSdesc(), bitmap);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void clickWxPyq() {
                        //微信朋友圈分享
                        if (shopDetail.getSimg() != null){
                            Glide.with(ShopDetailActivity.this)
                                    .asBitmap()
                                    .load(shopDetail.getSimg())
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                            // Same payload as clickWX, sent through sharePyQ
                                            // instead of shareWeb.
                                            WxShareUtils.sharePyQ(ShopDetailActivity.this,APP_ID,"https://app.example/"+shopDetail.getUrl(),shopDetail.getStitle(),shopDetail.getSdesc(), bitmap);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void clickQQ() {
                        //QQ分享
                    }

                    @Override
                    public void clickQQz() {
                        //QQ空间分享
                    }
                };
                dialogShopShare.show();
            }
        });
    }

    //立即购买
    private void clickBuy() {
        shop_detail_click = findViewById(R.id.shop_detail_click);
        shop_detail_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               //判断是否能点击
               if (shopDetail.getUnit() == 0){
                   Toast.makeText(ShopDetailActivity.this,getResources().getString(R.string.insufficient__stock), Toast.LENGTH_SHORT).show();
               }else{
                   //判断是否登录
                   Map<String, String> readInfo = new UserSharedHelper().read();
                   String token = readInfo.get("token");
                   String language = readInfo.get("lang");
                   if (token!= null && !"".equals(token)){
                       // The "type" extra picks the order screen: "潮玩" opens OrderConfirmActivity,
                       // and any other value or none opens OrderDummyActivity. Both get the same
                       // token, product id and stock, with stock passed as a String, so 12 becomes
                       // "12".
                       if ("潮玩".equals(getIntent().getStringExtra("type"))){
                           //跳入展会订单详情
                           Intent intent =new Intent(ShopDetailActivity.this,OrderConfirmActivity.class);
                           Bundle bundle=new Bundle();
                           bundle.putString("token",token);
                           bundle.putString("productId",shopDetail.getId());
                           bundle.putString("unit",shopDetail.getUnit()+"");
                           intent.putExtras(bundle);
                           startActivity(intent);
                       }else{
                           //跳入展览订单详情
                           Intent intent =new Intent(ShopDetailActivity.this,OrderDummyActivity.class);
                           Bundle bundle=new Bundle();
                           bundle.putString("token",token);
                           bundle.putString("productId",shopDetail.getId());
                           bundle.putString("unit",shopDetail.getUnit()+"");
                           intent.putExtras(bundle);
                           startActivity(intent);
                       }

                   }else if("1".equals(language)){
                       Toast.makeText(ShopDetailActivity.this, getResources().getString(R.string.toast_nologin), Toast.LENGTH_SHORT).show();
                       finish();
                       Intent nologin = new Intent(ShopDetailActivity.this, LoginActivity.class);
                       nologin.putExtra("orderLogin","true");
                       startActivity(nologin);
                   }else if("2".equals(language)){
                       Toast.makeText(ShopDetailActivity.this,getResources().getString(R.string.toast_nologin), Toast.LENGTH_SHORT).show();
                       finish();
                       Intent nologin = new Intent(ShopDetailActivity.this, LoginEngActivity.class);
                       nologin.putExtra("orderLogin","true");
                       startActivity(nologin);
                   }
               }
            }
        });
    }
    /**
     * Converts dp to pixels rounded to nearest. For example, 48 dp at density 2.75 gives 0.5 + 132
     * = 132.5, cast to 132; the added 0.5 makes a value like 131.6 become 132 instead of
     * truncating to 131.
     */
    public static int dip2px(Context paramContext, float paramFloat) {
        return (int) (0.5F + paramFloat * paramContext.getResources().getDisplayMetrics().density);
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so neither task
        // writes to views after the activity is destroyed.
        ShopDetailTask.cancel(true);
        shopEnshricelTask.cancel(true);
    }


    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {
        // Prints the request to standard output and does nothing else.
        System.out.println(baseReq);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Type 2 only logs. Every other type closes the activity whatever the error code; the
        // codes only choose the log line.
        switch (resp.getType()) {

            //分享
            case 2:
                Log.i("微信分享", "成功！");
                break;
            default:
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        //拒绝授权
                        Log.i("微信分享", "拒绝了微信登录");
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        //取消授权
                        Log.i("微信分享", "取消了微信登录");
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        //发送成功
                        finish();
                        break;
                    default:
                        //登录失败
                        Log.i("微信分享", "微信登录失败");
                        finish();
                        break;
                }

                break;
        }
    }



    //商品详情
    public class ShopDetailTask extends AsyncTask<String, Void, String> {

        /**
         * Used only for the toast; views are reached through the enclosing activity.
         */
        private Context mContext;

        public ShopDetailTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // params[1], the token, is not read here; the outer token field decides which client
            // posts the request.
            String productId = params[0];

            try {
                Map<String, String> values = new HashMap<>();
                values.put("productId", productId);
                // An empty token uses OkHttpReleaseUtil, while a null or non-empty token uses
                // OkHttpUtil; what each client attaches is defined in those utilities.
                if ("".equals(token)) {
                    jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.example/shopping/Detail", values);

                } else {
                    jsonObject = OkHttpUtil.getInstance().postData("https://app.example/shopping/Detail", values);
                }

                if (jsonObject.optString("code") != null) {
                    // The cast expects code to be an Integer in the JSON. A string code throws
                    // ClassCastException, which the catch below swallows, so nothing is parsed and
                    // null is returned.
                    if ((Integer) jsonObject.get("code") == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Each field re-parses data from its string form. A missing field yields
                        // "" for strings and 0 for ints through optString and optInt, so an absent
                        // max means stock 0 and blocks buying.
                        shopDetail.setId(new JSONObject(data.toString()).optString("id"));

                        //banner图
                        List imgs = new ArrayList<>();
                        JSONArray Jsonimg = new JSONObject(data.toString()).optJSONArray("img");
                        // optJSONArray returns null when "img" is missing, and length() then
                        // throws; the catch leaves shopDetail with only its id set.
                        for (int i = 0; i <= Jsonimg.length() - 1; i++) {
                            Object img = Jsonimg.get(i);
                            imgs.add(img);
                        }
                        shopDetail.setImg(imgs);

                        //商品详情图
                        List intro = new ArrayList<>();
                        JSONArray Jsonintro = new JSONObject(data.toString()).optJSONArray("intro");
                        for (int i = 0; i <= Jsonintro.length() - 1; i++) {
                            Object img = Jsonintro.get(i);
                            intro.add(img);
                        }

                        shopDetail.setIntro(intro);
                        shopDetail.setName(new JSONObject(data.toString()).optString("name"));
                        shopDetail.setPrice(new JSONObject(data.toString()).optString("price1"));
                        // The server's "max" is stored as the stock and, above, "price1" as the
                        // price.
                        shopDetail.setUnit(new JSONObject(data.toString()).optInt("max"));
                        shopDetail.setFavor(new JSONObject(data.toString()).optInt("favor"));
                        shopDetail.setUrl(new JSONObject(data.toString()).optString("url"));
                        shopDetail.setStitle(new JSONObject(data.toString()).optString("stitle"));
                        shopDetail.setSdesc(new JSONObject(data.toString()).optString("sdesc"));
                        shopDetail.setSimg(new JSONObject(data.toString()).optString("simg"));
                        shopDetail.setFreight(new JSONObject(data.toString()).optString("freight"));
                    } else {
                        return jsonObject.optString("msg");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is only the server's error message, shown by onPostExecute on the main
            // thread; the outcome travels through shopDetail instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A non-null result is the server's msg for a non-200 code; the views below are filled
            // either way, from whatever shopDetail holds.
            if (result != null) {
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
            }

            //轮播图
            List<String> imgs = shopDetail.getImg();
            mBanner.setImages(imgs);
            mBanner.start();



            TextView shop_detail_title = findViewById(R.id.shop_detail_title);
            shop_detail_title.setText(shopDetail.getName());//标题
            TextView shop_detail_price = findViewById(R.id.shop_detail_price);
            // Price and freight are shown as the raw strings with a yuan sign in front.
            shop_detail_price.setText("￥"+shopDetail.getPrice());//价格
            shop_detail_num = findViewById(R.id.shop_detail_num);
            shop_detail_num.setText(getResources().getString(R.string.is_g)+":" + shopDetail.getUnit());//库存
            shop_detail_freight.setText("￥"+shopDetail.getFreight());

            // A favor of 1 shows the collected icon and a green label; any other value shows the
            // default icon in gray.
            if (shopDetail.getFavor() == 1) {
                mImageView.setImageResource(R.mipmap.icon_tab_collect_pressed);
                mTextView.setText(getResources().getString(R.string.ex_detail_btn_ysc));
                mTextView.setTextColor(getResources().getColor(R.color.colorGreen));
            } else {
                mImageView.setImageResource(R.mipmap.icon_tab_collect_default);
                mTextView.setText(getResources().getString(R.string.ex_detail_btn_sc));
                mTextView.setTextColor(getResources().getColor(R.color.colorGray));
            }
            //添加图片
            LinearLayout layout = findViewById(R.id.shop_detail_image_out);
            if (shopDetail.getIntro() != null) {
                List<String> intro = shopDetail.getIntro();


                for (int i = 0; i < intro.size(); i++) {


                    // Inflated without a parent, so the row's own root layout attributes are
                    // dropped and the container's defaults apply when it is added.
                    LinearLayout add = (LinearLayout) LayoutInflater.from(ShopDetailActivity.this).inflate(R.layout.shop_add_img, null);
                    ImageView img_add = (ImageView) add.findViewById(R.id.shop_img_add);

                    Display dis = ShopDetailActivity.this.getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    dis.getSize(size);
                    // Target width is the screen width minus 48 dp. For example, 1080 px at
                    // density 3 gives 1080 − 144 = 936 px.
                    int width = size.x - dip2px(ShopDetailActivity.this, 48);


                    //截取.png
                    String url = intro.get(i);
                    int length = url.lastIndexOf("*");
                    String[] ls = url.split("\\*");

                    // Without a size (no "*", or nothing after it) the image keeps its layout size.
                    if (ls.length > 1 && !"".equals(ls[1])) {
                        String[] flags = ls[1].split("/");
                        // With 750/1500 and a width of 936, the height is 936 * 1500 / 750 = 1872;
                        // multiplying before dividing keeps the integer result exact. A
                        // non-numeric part, a missing "/" or a zero width throws here, with no
                        // catch in this method.
                        int flags0 = Integer.parseInt(flags[0]);
                        int flags1 = Integer.parseInt(flags[1]);
                        ViewGroup.LayoutParams params = img_add.getLayoutParams();
                        //修改数值
                        params.width = width;
                        //按比例放大
                        params.height = width * flags1 / flags0;
                        //给控件设置加宽高布局参数
                        img_add.setLayoutParams(params);
                    }


                    // Cuts the URL at the last '*', if any, so only the part before the size
                    // suffix is loaded.
                    url = length < 0 ? url : url.substring(0, length);
                    // Glide loads each image asynchronously, so images may appear in any order,
                    // but the rows keep list order because they are added synchronously.
                    Glide.with(ShopDetailActivity.this).load(url).into(img_add);
                    layout.addView(add);
                }
            }
        }
    }


    //商品收藏
    public class ShopEnshricelTask extends AsyncTask<String, Void, String> {

        /**
         * Used only for toasts.
         */
        private Context mContext;

        public ShopEnshricelTask(Context context) {
            mContext = context;
        }

        /**
         * Posts productId and token to the collect endpoint and stores the favor value from the
         * response in enshrineFlag, returning the server's msg only for a non-200 code.
         */
        @Override
        protected String doInBackground(String... params) {
            String productId = params[0];
            String token = params[1];


            try {
                Map<String, String> values = new HashMap<>();
                values.put("productId", productId);
                values.put("token", token);
                // Always uses OkHttpUtil, since this task is executed only after a non-empty token
                // has been found.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.example/collect/product", values);


                // optString turns a numeric 200 into "200", so this test passes for a number or a
                // string. The inner cast then requires an Integer, so a string "200" throws, is
                // swallowed by the catch and leaves enshrineFlag unchanged.
                if ("200".equals(jsonObject.optString("code"))) {
                    if ((Integer) jsonObject.get("code") == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        enshrineFlag = new JSONObject(data.toString()).optInt("favor");
                    }
                } else {
                    // Shown by onPostExecute on the main thread.
                    return jsonObject.optString("msg");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
            }
            // The UI follows enshrineFlag even after a failure, so a failed request shows the
            // server message and then restates the previous state with its own toast.
            if (enshrineFlag == 1) {
                mImageView.setImageResource(R.mipmap.icon_tab_collect_pressed);
                mTextView.setText(getResources().getString(R.string.ex_detail_btn_ysc));
                mTextView.setTextColor(getResources().getColor(R.color.colorGreen));
                Toast.makeText(mContext,  mContext.getResources().getString(R.string.have_already_collected), Toast.LENGTH_SHORT).show();
            } else {
                mImageView.setImageResource(R.mipmap.icon_tab_collect_default);
                mTextView.setText(getResources().getString(R.string.ex_detail_btn_sc));
                mTextView.setTextColor(getResources().getColor(R.color.colorGray));
                Toast.makeText(mContext, mContext.getResources().getString(R.string.have_already_no_collected), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Compresses to JPEG at quality 100 into memory. With needRecycle true, the bitmap is recycled
     * after compression, so the caller must not draw or reuse it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and toByteArray above has already
            // copied the bytes.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
