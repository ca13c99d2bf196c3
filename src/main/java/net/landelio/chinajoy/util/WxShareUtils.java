/*
 * Shares a web page to WeChat, either to a chat (shareWeb) or to the timeline (sharePyQ). The two
 * methods differ only in the scene they pass to share. share returns quietly when WeChat is not
 * installed. Otherwise it registers the app id and builds a web page message with the URL, title,
 * description and an optional thumbnail. thumbData scales the image to a 150×150 square and lowers
 * the JPEG quality until the data fits under 32 KB.
 */
package net.landelio.chinajoy.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享网页:发给好友或朋友圈。未安装微信时不做任何事。
 */
public class WxShareUtils {

    /** 缩略图边长(px);微信要求缩略图数据小于 32KB */
    private static final int THUMB_SIZE = 150;
    /**
     * 32 × 1024 = 32768 bytes.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    /** 分享给微信好友 */
    public static void shareWeb(Context context, String appId, String webUrl, String title, String content, Bitmap bitmap) {
        share(context, appId, webUrl, title, content, bitmap, SendMessageToWX.Req.WXSceneSession);
    }

    /** 分享到朋友圈 */
    public static void sharePyQ(Context context, String appId, String webUrl, String title, String content, Bitmap bitmap) {
        share(context, appId, webUrl, title, content, bitmap, SendMessageToWX.Req.WXSceneTimeline);
    }

    private static void share(Context context, String appId, String webUrl, String title, String content, Bitmap bitmap, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        if (!api.isWXAppInstalled()) {
            return;
        }
        api.registerApp(appId);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        if (bitmap != null) {
            msg.thumbData = thumbData(bitmap);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes the transaction text differ between shares,
        // unless two shares start in the same millisecond.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /** 缩放后压成 JPEG,质量逐步降低直到小于 32KB */
    private static byte[] thumbData(Bitmap bitmap) {
        // Both sides are forced to THUMB_SIZE, so the aspect ratio is not kept.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality goes 90, 80, … 10, for at most nine compressions; at quality 10 the loop stops
        // even if the data is still over the limit.
        while (out.size() > THUMB_MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // createScaledBitmap can return the source itself when it is already 150×150, and the
        // caller's bitmap must not be recycled.
        if (thumb != bitmap) {
            thumb.recycle();
        }
        return out.toByteArray();
    }
}
