/*
 * Builds share requests for QQ, Qzone, WeChat chat and WeChat Moments and hands them to the
 * Tencent SDKs. The four static entry points at the end fill a Share2QQBuilder or Share2WxBuilder
 * with labelled title and summary text, then pass it to a shareImageText2* method. That method
 * gets an SDK handle from getQQshareInstance or getWxShareInstance, which show a toast and return
 * null when the app is missing, and in that case nothing is sent. WeChat requests also go through
 * share2WxCommon, which loads a thumbnail on a new thread before sending. The entry points all use
 * the static context and activity taken from SplashActivity.
 */
package com.aldeza.app.yunzhan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ShareUtils {

   /**
    * Read once from SplashActivity when this class is first initialized, so later changes to
    * SplashActivity's fields are not seen here; the entry points at the end build every request
    * from these two values.
    */
   public static Context context = SplashActivity.context;
   public static Activity activity = SplashActivity.activity;

    //QQ分享图文
    public static void shareImageText2QQ(final ShareUtils.Share2QQBuilder share2QQBuilder) {
        Tencent mTencent = getQQshareInstance(share2QQBuilder.context);
        if (mTencent != null) { //QQ已经安装
            final Bundle params = new Bundle();
            // The keys are the names the Tencent SDK reads from the Bundle; req_type 1 selects the
            // image-and-text share, which takes title, summary, targetUrl and imageUrl.
            params.putInt("req_type", 1);
            params.putString("title", share2QQBuilder.qqShareTitle);
            params.putString("summary", share2QQBuilder.qqShareSummary);
            params.putString("targetUrl", share2QQBuilder.qqShareChickUrl);
            params.putString("imageUrl", share2QQBuilder.qqShareImageUrl);
            params.putString("appName", share2QQBuilder.qqShareBackName);
            mTencent.shareToQQ(share2QQBuilder.activity, params, new BaseUiListener());
        }
    }

    //QQ空间分享图文
    public static void shareImageText2Qzone(final ShareUtils.Share2QQBuilder share2QQBuilder) {
        Tencent mTencent = getQQshareInstance(share2QQBuilder.context);
        if (mTencent != null) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", share2QQBuilder.qqShareTitle);
            params.putString("summary", share2QQBuilder.qqShareSummary);
            params.putString("targetUrl", share2QQBuilder.qqShareChickUrl);
            // Qzone takes imageUrl as a list, so only qqShareImageUrls is read here and the single
            // qqShareImageUrl is ignored.
            params.putStringArrayList("imageUrl", share2QQBuilder.qqShareImageUrls);
            params.putString("appName", share2QQBuilder.qqShareBackName);
            mTencent.shareToQzone(share2QQBuilder.activity, params, new BaseUiListener());
        }
    }

    /**
     * 如果QQ没有安装则返回null
     * 如果QQ安装则返回出Tencent实例
     *
     * @param context
     * @return 当QQ已安装时可以调起分享，反之不能调起分享
     */
    public static Tencent getQQshareInstance(Context context) {
        // The app id comes from string resources, and a Tencent instance is created on every call
        // rather than kept.
        String QQ_SHARE_APP_ID = context.getResources().getString(R.string.qq_share_app_id);
        Tencent mTencent = Tencent.createInstance(QQ_SHARE_APP_ID, context);
        // When QQ is missing, callers get null after the toast and must skip the share, as both
        // shareImageText2* methods do.
        boolean isQQInstalled = mTencent.isQQInstalled(context);
        if (!isQQInstalled) {
            Toast.makeText(context, "您还没有安装QQ", Toast.LENGTH_SHORT).show();
            return null;
        }
        return mTencent;
    }

    /**
     * 如果微信没有安装则返回null
     * 如果微信安装则返回出微信api
     *
     * @param context
     * @return IWXAPI
     */
    public static IWXAPI getWxShareInstance(Context context) {
        // Like getQQshareInstance, this creates a new API object per call from the resource app id
        // and returns null after a toast when WeChat is absent.
        String WX_SHARE_APP_ID = context.getResources().getString(R.string.wx_share_app_id);
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_SHARE_APP_ID);
        boolean isWXInstalled = api.isWXAppInstalled();
        if (!isWXInstalled) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return null;
        }
        return api;
    }

    //wx分享图文
    public static void shareImageText2WxSession(final ShareUtils.Share2WxBuilder share2WxBuilder) {
        // The scene must be set before share2WxCommon, which copies builder.wxShareScene into the
        // request; this overwrites any scene set earlier on the builder.
        share2WxBuilder.wxShareSceneBuild(SendMessageToWX.Req.WXSceneSession);
        share2WxCommon(share2WxBuilder);
    }

    //wx分享图文(朋友圈)
    public static void shareImageText2WxTimeline(final ShareUtils.Share2WxBuilder share2WxBuilder) {
        share2WxBuilder.wxShareSceneBuild(SendMessageToWX.Req.WXSceneTimeline);
        share2WxCommon(share2WxBuilder);
    }

    public static void share2WxCommon(final ShareUtils.Share2WxBuilder builder) {
        // A null api means WeChat isn't installed, so no thread is started and nothing is sent.
        final IWXAPI api = getWxShareInstance(builder.context);
        if (api != null) { //微信已安装
            //初始化一个WXWebpageObject，填写url
            final WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = builder.wxShareChickUrl;

            //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = builder.wxShareTitle;
            msg.description = builder.wxShareDescription;

            //构造一个Req
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction defaults to the builder's creation time in milliseconds unless
            // wxShareTransactionBuild replaced it.
            req.transaction = builder.wxShareTransaction;
            req.message = msg;
            req.scene = builder.wxShareScene;

            //后台线程中用Glide加载缩略图后发送
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // submit(32, 32) asks Glide for a bitmap sized for a 32 by 32 target,
                        // which keeps the thumbnail small; the launcher icon is set as placeholder
                        // and error image.
                        FutureTarget<Bitmap> target
                                = Glide.with(builder.context)
                                .asBitmap()
                                .load(builder.wxShareImageUrl)
                                .placeholder(R.mipmap.ic_launcher)
                                .error(R.mipmap.ic_launcher)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .submit(32, 32);
                        if (target != null) {
                            Bitmap bmp = target.get();
                            msg.setThumbImage(bmp); //发送小图标
                        } else {
                            Bitmap thumb = BitmapFactory.decodeResource(builder.context.getResources(), R.mipmap.ic_launcher);
                            msg.setThumbImage(thumb);
                        }
                    } catch (Exception e) {
                        Bitmap thumb = BitmapFactory.decodeResource(builder.context.getResources(), R.mipmap.ic_launcher);
                        msg.setThumbImage(thumb);
                    } finally {
                        // Being in finally, the request is sent whether the thumbnail came from
                        // Glide or from the fallback.
                        api.sendReq(req);
                    }
                }
            }).start();
        }
    }

    /**
     * 获取网络图片
     *
     * @return bitmap
     * @throws Exception
     */
    public static Bitmap getBitmap(String netUrl) throws Exception {
        // Fetches and decodes an image directly: connection timeout is 5000 ms, and the result is
        // null unless the server answers 200, or if decodeStream can't decode the body;
        // try-with-resources closes the stream before disconnect.
        URL url = new URL(netUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        Bitmap bitmap = null;
        //获取服务器响应码
        int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            try (InputStream is = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(is);
            }
        }
        conn.disconnect();
        return bitmap;
    }

    /**
     * 内部类，QQ分享参数的构建
     */
    public static final class Share2QQBuilder {
        /**
         * Fields hold the QQ share parameters; each *Build setter stores one value and returns
         * this for chaining, so a later call overwrites an earlier one.
         */
        private Context context;
        private Activity activity;
        /**
         * This default title is used only when qqShareTitleBuild is never called; the entry points
         * below always call it.
         */
        private String qqShareTitle = "示例站点";
        private String qqShareSummary;
        private String qqShareChickUrl;
        private String qqShareImageUrl;
        private ArrayList<String> qqShareImageUrls;
        private String qqShareBackName;

        /**
         * The click URL is required up front; qqShareChickUrlBuild can replace it later.
         */
        public Share2QQBuilder(Context context, Activity activity, String qqShareChickUrl) {
            this.context = context;
            this.activity = activity;
            this.qqShareChickUrl = qqShareChickUrl;
        }

        public ShareUtils.Share2QQBuilder qqShareChickUrlBuild(String qqShareChickUrl) {
            this.qqShareChickUrl = qqShareChickUrl;
            return this;
        }

        public ShareUtils.Share2QQBuilder qqShareTitleBuild(String qqShareTitle) {
            this.qqShareTitle = qqShareTitle;
            return this;
        }

        public ShareUtils.Share2QQBuilder qqShareSummaryBuild(String qqShareSummary) {
            this.qqShareSummary = qqShareSummary;
            return this;
        }

        public ShareUtils.Share2QQBuilder qqShareImageUrlBuild(String qqShareImageUrl) {
            this.qqShareImageUrl = qqShareImageUrl;
            return this;
        }

        //多张图片分享
        public ShareUtils.Share2QQBuilder qqShareImageUrlsBuild(ArrayList<String> qqShareImageUrls) {
            // The list is stored as passed, not copied, and is read only by shareImageText2Qzone.
            this.qqShareImageUrls = qqShareImageUrls;
            return this;
        }

        public ShareUtils.Share2QQBuilder qqShareBackNameBuild(String qqShareBackName) {
            this.qqShareBackName = qqShareBackName;
            return this;
        }
    }

    /**
     * 内部类，微信分享参数的构建
     */
    public static final class Share2WxBuilder {
        private Context context;
        private String wxShareTitle = "示例站点";
        private String wxShareDescription;
        private String wxShareChickUrl;
        private String wxShareImageUrl;
        /**
         * Set when the builder is constructed, so two builders made in the same millisecond get
         * the same transaction string.
         */
        private String wxShareTransaction = (String.valueOf(System.currentTimeMillis()));
        /**
         * Stays 0 until shareImageText2WxSession or shareImageText2WxTimeline overwrites it.
         */
        private int wxShareScene = 0;

        /**
         * Only a Context is needed; share2WxCommon uses it for the WeChat API, Glide and the
         * fallback resource.
         */
        public Share2WxBuilder(Context context, String wxShareChickUrl) {
            this.context = context;
            this.wxShareChickUrl = wxShareChickUrl;
        }

        public ShareUtils.Share2WxBuilder wxShareTitleBuild(String wxShareTitle) {
            this.wxShareTitle = wxShareTitle;
            return this;
        }

        public ShareUtils.Share2WxBuilder wxShareDescriptionBuild(String wxShareDescription) {
            this.wxShareDescription = wxShareDescription;
            return this;
        }

        public ShareUtils.Share2WxBuilder wxShareImageUrlBuild(String wxShareImageUrl) {
            this.wxShareImageUrl = wxShareImageUrl;
            return this;
        }

        public ShareUtils.Share2WxBuilder wxShareTransactionBuild(String wxShareTransaction) {
            this.wxShareTransaction = wxShareTransaction;
            return this;
        }

        public ShareUtils.Share2WxBuilder wxShareSceneBuild(int wxShareScene) {
            this.wxShareScene = wxShareScene;
            return this;
        }
    }

    //分享qq
    public static void share2QQ(String link, String title, String imageUrl, String description) {
        // Title and summary get fixed labels; for example title "Book" becomes "标题：Book", and a
        // null title becomes "标题：null" through string concatenation.
        ShareUtils.Share2QQBuilder share2QQBuilder = new ShareUtils.Share2QQBuilder(context, activity, link);
        share2QQBuilder
                .qqShareTitleBuild("标题："+title)
                .qqShareImageUrlBuild(imageUrl)
                .qqShareSummaryBuild("摘要："+description);
        ShareUtils.shareImageText2QQ(share2QQBuilder);
    }

    //分享qq空间
    public static void btnQZoneShare(String link, String title, String imageUrl, String description) {
        ShareUtils.Share2QQBuilder share2QQBuilder = new ShareUtils.Share2QQBuilder(context, activity, link);
        // The one image is wrapped in a single-element list because the Qzone path reads only the
        // list.
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(imageUrl); //多张图片分享
        share2QQBuilder
                .qqShareTitleBuild("标题："+title)
                .qqShareImageUrlsBuild(imageUrls)
                .qqShareSummaryBuild("摘要："+description); //分享摘要
        ShareUtils.shareImageText2Qzone(share2QQBuilder);
    }

    //分享wx
    public static void share2WxSession(String link, String title, String imageUrl, String description) {
        // The activity is passed as the builder's Context, unlike the QQ builders, which take
        // context and activity separately.
        ShareUtils.Share2WxBuilder share2WxBuilder = new ShareUtils.Share2WxBuilder(activity, link);
        share2WxBuilder
                .wxShareTitleBuild("标题："+title)
                .wxShareImageUrlBuild(imageUrl)
                .wxShareDescriptionBuild("描述："+description);
        ShareUtils.shareImageText2WxSession(share2WxBuilder);
    }

    //分享wx朋友圈
    public static void share2WxTimeline(String link, String title, String imageUrl, String description) {
        // Same content as share2WxSession; only the route differs, since shareImageText2WxTimeline
        // sets the Moments scene.
        ShareUtils.Share2WxBuilder share2WxBuilder = new ShareUtils.Share2WxBuilder(activity, link);
        share2WxBuilder
                .wxShareTitleBuild("标题："+title)
                .wxShareImageUrlBuild(imageUrl)
                .wxShareDescriptionBuild("描述："+description);
        ShareUtils.shareImageText2WxTimeline(share2WxBuilder);
    }
}
