/*
 * Full-screen image viewer that pages through a list of image URLs. Callers use one of the static
 * open methods, which put the start index and the URL list into intent extras. getParams reads
 * them back into currentPage and images, and initUI builds the pager and the "n/total" counter
 * from those fields, so it relies on getParams having run first. Each page is a black
 * RelativeLayout holding a zoomable SubsamplingScaleImageView, filled asynchronously through
 * ImageLoaderHelper, with a bundled default image on failure. Tapping an image closes the
 * activity.
 */
package net.landelio.chinajoy.ui.comm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.callback.DownloadListener;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.util.ImageLoaderHelper;

public class ImagePreviewActivity extends BaseActivity {

    ViewPager viewPager;
    TextView tvPosition;
    /**
     * Zero-based index of the visible page; the counter shows it one-based.
     */
    private int currentPage = 0;
    /**
     * One URL per page; replaced by the intent's list in getParams, which keeps it non-null.
     */
    private List<String> images = new ArrayList<>();
    private SimpleFragmentAdapter adapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_comm_image_preview;
    }

    @Override
    public void initUI() {
        tvPosition = (TextView) findViewById(R.id.tv_position);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // For example, currentPage 2 with five URLs reads "3/5"; an empty list reads "1/0".
        tvPosition.setText((currentPage + 1) + "/" + images.size());
        tvPosition.setShadowLayer(3, 3, 3, Color.BLACK);

        adapter = new SimpleFragmentAdapter();
        viewPager.setAdapter(adapter);
        // currentPage is already clamped by getParams to a valid index, or to 0.
        viewPager.setCurrentItem(currentPage);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with swipes so the counter tracks the visible page.
                currentPage = position;
                tvPosition.setText((currentPage + 1) + "/" + images.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Renders the drawable at its intrinsic size into a new bitmap. It uses ARGB_8888 unless the
     * drawable reports itself opaque, in which case the smaller RGB_565 format is enough.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();   // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        // The bounds must match the bitmap size so draw fills the whole canvas.
        drawable.setBounds(0, 0, width, height);
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    //创建一个具体的适配器对象
    public class SimpleFragmentAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are keyed by their own root view, since instantiateItem returns that view.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout relativeLayout = new RelativeLayout(container.getContext());
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(params1);
            relativeLayout.setBackgroundColor(Color.BLACK);

            SubsamplingScaleImageView photoView = new SubsamplingScaleImageView(container.getContext());
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(photoView, params2);

            String url = images.get(position);
            // A null URL is passed on as an empty string. On success the drawable is converted to
            // a bitmap for the zoomable view.
            ImageLoaderHelper.download(TextUtils.isEmpty(url) ? "" : url, new DownloadListener<Drawable>() {
                @Override
                public void success(Drawable resource) {
                    photoView.setImage(ImageSource.bitmap(drawableToBitmap(resource)));
                }

                @Override
                public void fail() {
                    photoView.setImage(ImageSource.resource(R.mipmap.img_store_default_small));
                }
            });

            // Tapping the image closes the preview.
            photoView.setOnClickListener(view -> finish());
            // The pager expects instantiateItem to add the page to the container itself and return
            // the key checked by isViewFromObject.
            container.addView(relativeLayout);
            return relativeLayout;
        }
    }

    @Override
    public void getParams(Bundle bundle) {
        // The key read here is the one open writes, so both must stay identical.
        currentPage = bundle.getInt("postion", 0);
        // A missing "urls" extra yields null, which is replaced below so getCount and the counter
        // see an empty list.
        images = (List<String>) bundle.getSerializable("urls");

        if (images == null) {
            images = new ArrayList<>();
        }

        // For example, -1 (indexOf when path is absent) becomes 0, and 5 with three URLs also
        // becomes 0.
        currentPage = (currentPage >= 0 && currentPage < images.size()) ? currentPage : 0;
    }

    @Override
    protected void onPause() {
        // Suppresses the transition animation when this screen is left.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    /**
     * 查看大图
     */
    public static void open(Activity context, String path, List<String> photos) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("postion", photos.indexOf(path));
        intent.putExtra("urls", (Serializable) photos);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    /**
     * 查看大图
     */
    public static void open(Activity context, String path) {
        List<String> list = new ArrayList<>();
        list.add(path);
        open(context, path, list);
        context.overridePendingTransition(0, 0);
    }
}
