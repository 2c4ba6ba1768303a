/*
 * Sends images and web links to WeChat through its open SDK, to one chat or, when toTimeline is
 * true, to the timeline. Both share methods build a WXMediaMessage with an 80×80 PNG thumbnail
 * from Logger.bitmapToPngBytes. They wrap it in a SendMessageToWX.Req with a time-stamped
 * transaction tag and send it through the IWXAPI that getApi creates, registers and stores on
 * first use.
 */
package co.pelvozo.pay.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import co.pelvozo.pay.R;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShare {
	/**
	 * Created lazily by getApi and reused afterwards, so only the first caller's context reaches
	 * createWXAPI.
	 */
	private static IWXAPI api = null;

    public static IWXAPI getApi(Context context){
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
        return api;
    }

    private static String buildTransactionId(String type) {
        // The type is followed by the millisecond clock, so two requests of one type in the same
        // millisecond share a tag.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	/**
	 * 分享图片到微信，toTimeline为true时分享到朋友圈
	 */
    public static void shareImage(Context context, Bitmap bitmap,boolean toTimeline) {

        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();

        msg.mediaObject = imgObj;
        // The scaled thumbnail is recycled inside bitmapToPngBytes and the source bitmap right
        // after, so callers must not use bitmap once this returns.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
        msg.thumbData =Logger.bitmapToPngBytes(thumbBmp,true);
        bitmap.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("image");
        req.message = msg;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        getApi(context).sendReq(req);
    }

    public static void shareWebpage(Context context, String title, String subject,
                                    String url, boolean toTimeline) {
        // An empty URL sends nothing.
        if(TextUtils.isEmpty(url)){
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = subject;
        // The launcher icon serves as the thumbnail. Both the decoded icon and its scaled copy are
        // recycled before sending.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
        msg.thumbData =Logger.bitmapToPngBytes(thumbBmp,true);
        bmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        getApi(context).sendReq(req);
    }
}
