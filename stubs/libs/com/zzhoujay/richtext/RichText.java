/*
 * Stand-in for the zzhoujay RichText library: shows HTML in a TextView through
 * android.text.Html. Images keep the platform's placeholder (their src is not fetched); tapping
 * one reports it to the OnImageClickListener, and links stay clickable.
 */
package com.zzhoujay.richtext;

import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zzhoujay.richtext.callback.OnImageClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class RichText {

    private final String source;
    private OnImageClickListener imageClickListener;

    private RichText(String source) {
        this.source = source;
    }

    public static RichText from(String source) {
        return new RichText(source);
    }

    public RichText imageClick(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
        return this;
    }

    public RichText into(TextView textView) {
        String html = source == null ? "" : source;
        Spanned text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(html);
        }
        textView.setText(text);
        textView.setMovementMethod(new ImageClickMovementMethod(imageClickListener));
        return this;
    }

    /**
     * Releases what was kept for the texts shown under this tag. Nothing is: images are not
     * fetched and every text is rendered at once, so there is nothing to cancel or free.
     */
    public static void clear(Object tag) {
    }

    /** Link handling plus image taps. */
    private static class ImageClickMovementMethod extends LinkMovementMethod {

        private final OnImageClickListener listener;

        ImageClickMovementMethod(OnImageClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (listener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                Layout layout = widget.getLayout();
                if (layout != null) {
                    int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                    int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                    int line = layout.getLineForVertical(y);
                    int offset = layout.getOffsetForHorizontal(line, x);
                    ImageSpan[] tapped = buffer.getSpans(offset, offset, ImageSpan.class);
                    if (tapped.length > 0) {
                        reportTap(buffer, tapped[0]);
                        return true;
                    }
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }

        private void reportTap(final Spannable buffer, ImageSpan tapped) {
            ImageSpan[] all = buffer.getSpans(0, buffer.length(), ImageSpan.class);
            Arrays.sort(all, new Comparator<ImageSpan>() {
                @Override
                public int compare(ImageSpan a, ImageSpan b) {
                    return buffer.getSpanStart(a) - buffer.getSpanStart(b);
                }
            });
            List<String> urls = new ArrayList<>();
            int position = 0;
            for (int i = 0; i < all.length; i++) {
                urls.add(all[i].getSource());
                if (all[i] == tapped) {
                    position = i;
                }
            }
            listener.imageClicked(urls, position);
        }
    }
}
