/*
 * Sends web-page shares to WeChat through an IWXAPI, and to QQ or Qzone through a Tencent
 * instance, with the share fields taken from a ShareImageTextParam. getQQshareInstance lazily
 * creates the Tencent instance held in a static field and returns null when QQ is not installed;
 * the QQ share methods then return silently on that null. The WeChat share with a thumbnail loads
 * the image through Glide on a background thread, falling back to the launcher icon, and only then
 * sends. The nested builders just collect fields through chained setters, and getBitmap fetches
 * and decodes an image over HTTP.
 */
package com.aldeza.app.yunzhan.utils;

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
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.aldeza.app.yunzhan.BaseUiListener;
import com.aldeza.app.yunzhan.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 微信分享,QQ分享
 */

public class ShareUtils {
    private static Tencent tencentInstance;

    private static IUiListener qqShareListener;

    /**
     * Uses fixed title and description text and the current epoch milliseconds as the transaction;
     * no scene is set, so the request keeps the SDK default.
     */
    public static void shareWxWebpage2Wx(String url,IWXAPI iwxapi){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "标题";
        msg.description = "描述";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = System.currentTimeMillis()+"";
        req.message = msg;
        req.userOpenId = null;
        iwxapi.sendReq(req);
    }

    /**
     * Returns without sharing when tencent is null, as getQQshareInstance yields when QQ is
     * missing. The image goes in as a single URL string, and the activity comes from qqParam, so
     * it must be set there.
     */
    public static void shareImageText2QQ(Tencent tencent, ShareImageTextParam qqParam, IUiListener iUiListener) {
        if(tencent == null){
            return;
        }
        final Bundle params = new Bundle();
        //分享类型
        params.putInt("req_type", 1);
        params.putString("title",qqParam.getTitle());
        params.putString("summary",qqParam.getDescription());
        params.putString("targetUrl",qqParam.getWebpageUrl());
        params.putString("imageUrl",qqParam.getThumbImage());
        params.putString("appName",qqParam.getShareBackToAppName());
        tencent.shareToQQ(qqParam.getActivity(), params, iUiListener);
    }

    public static void shareImageText2Qzone(Tencent tencent, ShareImageTextParam qqParam,  IUiListener iUiListener){
        if(tencent == null){
            return;
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title",qqParam.getTitle());
        params.putString("summary",qqParam.getDescription());
        params.putString("targetUrl",qqParam.getWebpageUrl());
        ArrayList<String> qzoneList = new ArrayList<>();
        // thumbImage may hold several comma-joined URLs: "a.jpg,b.jpg" becomes a two-entry list
        // and a single URL a one-entry list.
        String[] qzoneUrls = qqParam.getThumbImage().split(",");
        for (String url : qzoneUrls){
            qzoneList.add(url);
        }
        params.putStringArrayList("imageUrl", qzoneList);
        params.putString("appName",qqParam.getShareBackToAppName());
        tencent.shareToQzone(qqParam.getActivity(), params, iUiListener);
    }

    /**
     * Creates the instance once and reuses it. If QQ is not installed it shows a toast, leaves the
     * field null and returns null, so the next call retries. The permission flag is set only after
     * the install check passes, and every call also ensures the shared listener exists.
     */
    public static Tencent getQQshareInstance(Context context) {
        if(tencentInstance == null) {
            tencentInstance = Tencent.createInstance(context.getResources().getString(R.string.qq_share_app_id), context);
            if (!tencentInstance.isQQInstalled(context)){
                Toast.makeText(context,"您还没有安装QQ",Toast.LENGTH_SHORT).show();
                tencentInstance = null;
                return null;
            }
            Tencent.setIsPermissionGranted(true);
        }
        initQQshareListener(context);
        return tencentInstance;
    }

    /**
     * Builds the listener only once, with the context the first caller passed, or with none when
     * that was null; later contexts are ignored.
     */
    public static void initQQshareListener(Context context){
        if(qqShareListener == null){
            if(context != null){
                qqShareListener = new BaseUiListener(context);
            }else{
                qqShareListener = new BaseUiListener();
            }
        }
    }

    /**
     * If this is the first call, the listener is built without a context.
     */
    public static IUiListener getQQshareListener(){
        initQQshareListener(null);
        return qqShareListener;
    }

    public static IUiListener getQQshareListener(Context context){
        initQQshareListener(context);
        return qqShareListener;
    }

    /**
     * Returns silently without an IWXAPI. The scene code picks the destination (session or
     * timeline per the inline note). qqParam must carry a context, because the thumbnail step uses
     * it.
     */
    public static void shareWXWebpageObject2Wx(ShareImageTextParam qqParam, int WXSceneCode,IWXAPI iwxapi) {
        if(iwxapi == null){
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = qqParam.getWebpageUrl();
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = qqParam.getTitle();
        msg.description = qqParam.getDescription();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = WXSceneCode;//WXSceneSession  WXSceneTimeline
        // FutureTarget.get() blocks until the image is ready, so loading and sending run on a new
        // thread and this method returns before the share is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The byte budget is 32 × 1024 = 32768, whose square root is about 181.02, so
                    // Glide is asked for a 181 × 181 bitmap before WcBitmap.resetSize gets the
                    // 32768 limit.
                    int THUMB_SIZE = 32 * 1024;
                    double THUMB_STE = Math.sqrt(THUMB_SIZE);
                    FutureTarget<Bitmap> futureTarget = Glide.with(qqParam.getContext())
                            .asBitmap()
                            .load(qqParam.getThumbImage())
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .submit((int) THUMB_STE, (int) THUMB_STE);

                    Bitmap thumbBmp = null;
                    if (futureTarget != null) {
                        thumbBmp = WcBitmap.resetSize(futureTarget.get(), THUMB_SIZE);
                    }
                    // Falls back to the launcher icon when no bitmap comes back; the catch does
                    // the same for any failure while loading.
                    if (thumbBmp == null) {
                        thumbBmp = BitmapFactory.decodeResource(qqParam.getContext().getResources(), R.mipmap.ic_launcher);
                    }

                    msg.setThumbImage(thumbBmp);
                } catch (Exception e) {
                    Bitmap thumbBmp = BitmapFactory.decodeResource( qqParam.getContext().getResources(), R.mipmap.ic_launcher);
                    msg.setThumbImage(thumbBmp);
                } finally {
                    // The message is attached and sent here whether or not the thumbnail load
                    // succeeded.
                    req.message = msg;
                    iwxapi.sendReq(req);
                }
            }
        }).start();
    }

    /**
     * 根据URL解析成bitMap
     * @param path 图片地址
     * @return 返回解析的bitmap,响应码不是200的话,返回null
     */
    public static Bitmap getBitmap(String path) throws Exception {
        HttpURLConnection conn;
        URL url = new URL(path);
        conn = (HttpURLConnection) url.openConnection();//拿到连接资源
        conn.setConnectTimeout(5000);//连接时间
        conn.setRequestMethod("GET");//设置请求方式
        // On a 200 the try-with-resources closes the stream and the finally disconnects; other
        // codes disconnect at once. URL and connection errors propagate to the caller.
        if (conn.getResponseCode()==HttpURLConnection.HTTP_OK){
            try (InputStream is = conn.getInputStream()) {
                return BitmapFactory.decodeStream(is);
            } finally {
                conn.disconnect();
            }
        }
        conn.disconnect();
        return null;
    }


    /**
     * Holds QQ share fields set through chained methods that each return this; the title has a
     * default and the click URL comes from the constructor.
     */
    public static final class Share2QQBuilder{
        private String qqShareTitle = "示例网";
        private String qqShareSummary;
        private String qqShareImageUrl;
        private ArrayList<String> qqShareImageUrls;
        private String qqShareChickUrl;
        private String qqShareBackName;
        private Context context;
        private Activity activity;

        public Share2QQBuilder(Context context, Activity activity,String qqShareChickUrl) {
            this.context = context;
            this.activity = activity;
            this.qqShareChickUrl = qqShareChickUrl;
        }
        public Share2QQBuilder qqShareChickUrlBuild(String qqShareChickUrl) {
            this.qqShareChickUrl = qqShareChickUrl;
            return this;
        }
        public Share2QQBuilder qqShareTitleBuild(String qqShareTitle) {
            this.qqShareTitle = qqShareTitle;
            return this;
        }

        public Share2QQBuilder qqShareSummaryBuild(String qqShareSummary) {
            this.qqShareSummary = qqShareSummary;
            return this;
        }

        public Share2QQBuilder qqShareImageUrlBuild(String qqShareImageUrl) {
            this.qqShareImageUrl = qqShareImageUrl;
            return this;
        }

        public Share2QQBuilder qqShareImageUrlsBuild(ArrayList<String> qqShareImageUrls) {
            this.qqShareImageUrls = qqShareImageUrls;
            return this;
        }

        public Share2QQBuilder qqShareBackNameBuild(String qqShareBackName) {
            this.qqShareBackName = qqShareBackName;
            return this;
        }
    }

    /**
     * Collects WeChat share fields through chained setters; the transaction defaults to the epoch
     * milliseconds at construction, not at send time, and the scene defaults to 0.
     */
    public static final class Share2WxBuilder {

        private String wxShareTitle = "示例网";
        private String wxShareDescription ;
        private String wxShareImageUrl;
        private String wxShareChickUrl;
        private String wxShareTransaction = System.currentTimeMillis()+"";
        private int wxShareScene = 0 ;
        private Context context;

        public Share2WxBuilder(Context context,String wxShareChickUrl) {
            this.context = context;
            this.wxShareChickUrl = wxShareChickUrl;
        }

        public Share2WxBuilder wxShareTitleBuild(String wxShareTitle) {
            this.wxShareTitle = wxShareTitle;
            return this;
        }

        public Share2WxBuilder wxShareDescriptionBuild(String wxShareDescription) {
            this.wxShareDescription = wxShareDescription;
            return this;
        }

        public Share2WxBuilder wxShareImageUrlBuild(String wxShareImageUrl) {
            this.wxShareImageUrl = wxShareImageUrl;
            return this;
        }

        public Share2WxBuilder wxShareTransactionBuild(String wxShareTransaction) {
            this.wxShareTransaction = wxShareTransaction;
            return this;
        }

        public Share2WxBuilder wxShareSceneBuild(int wxShareScene) {
            this.wxShareScene = wxShareScene;
            return this;
        }

    }

    /**
     * Carries the fields the share methods read: activity for the QQ calls, context for the WeChat
     * thumbnail, and thumbImage, which starts as a fixed image URL until a constructor or setter
     * replaces it.
     */
    public static class ShareImageTextParam {
        private Context context;
        private Activity activity;
        private String title;//标题参数
        private String description;
        private String thumbImage = "https://book.share-host.example/web/images/nav_logo_big.jpg";
        private String webpageUrl;
        private String shareBackToAppName;
        private String transaction;

        public ShareImageTextParam(){ }

        /**
         * Replaces the default thumbImage even with null; context and activity stay null.
         */
        public ShareImageTextParam(String title,String description,String thumbImage,String webpageUrl){
            this.title = title;
            this.description = description;
            this.thumbImage = thumbImage;
            this.webpageUrl = webpageUrl;
        }

        /**
         * Delegates to the four-argument constructor, then adds the Android objects the share
         * methods need.
         */
        public ShareImageTextParam(Context context,Activity activity,String title,String description,String thumbImage,String webpageUrl){
          this(title,description,thumbImage,webpageUrl);
          this.context = context;
          this.activity = activity;
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public Activity getActivity() {
            return activity;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getThumbImage() {
            return thumbImage;
        }

        public void setThumbImage(String thumbImage) {
            this.thumbImage = thumbImage;
        }

        public String getWebpageUrl() {
            return webpageUrl;
        }

        public void setWebpageUrl(String webpageUrl) {
            this.webpageUrl = webpageUrl;
        }

        public String getShareBackToAppName() {
            return shareBackToAppName;
        }

        public void setShareBackToAppName(String shareBackToAppName) {
            this.shareBackToAppName = shareBackToAppName;
        }
    }
}
