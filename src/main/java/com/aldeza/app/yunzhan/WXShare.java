/*
 * Exposes the ShareUtils share entry points to Weex JavaScript as methods of a Weex module. Each
 * @JSMethod forwards link, title, image URL and description unchanged, and ShareUtils then uses
 * SplashActivity's context rather than this module's. The private methods build the same kinds of
 * share from fixed sample text using the Weex instance's context, which they cast to Activity.
 */
package com.aldeza.app.yunzhan;

import android.app.Activity;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;

public class WXShare extends WXModule {
    private void share2QQ(){
        // The cast throws ClassCastException if the Weex instance was created with a context that
        // isn't an Activity.
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // The same object serves as both the Context and the Activity the QQ builder needs.
        ShareUtils.Share2QQBuilder share2QQBuilder = new ShareUtils.Share2QQBuilder(mWXSDKInstance.getContext(), activity, "https://books.example/76376340.html"); //linkUrl摘要链接
        share2QQBuilder
                .qqShareTitleBuild("标题：示例电子书")
                .qqShareImageUrlBuild("https://t7.baidu.com/it/u=2168645659,3174029352&fm=193&f=GIF")
                .qqShareSummaryBuild("摘要：PDF翻页电子书制作");
        ShareUtils.shareImageText2QQ(share2QQBuilder);
    }


    private void btnQZoneShare(){
        Activity activity = (Activity) mWXSDKInstance.getContext();
        ShareUtils.Share2QQBuilder share2QQBuilder = new ShareUtils.Share2QQBuilder(mWXSDKInstance.getContext(), activity , "https://books.example/76376340.html"); //linkUrl摘要链接
        ArrayList<String> imageUrls = new ArrayList<>();
        // A single sample image goes into a list because the Qzone share reads imageUrls, not
        // imageUrl.
        imageUrls.add("https://img2.baidu.com/it/u=900739219,1112472094&fm=26&fmt=auto&gp=0.jpg"); //多张图片分享
        share2QQBuilder
                .qqShareTitleBuild("标题：示例电子书")
                .qqShareImageUrlsBuild(imageUrls)
                .qqShareSummaryBuild("摘要：PDF翻页电子书制作"); //分享摘要
        ShareUtils.shareImageText2Qzone(share2QQBuilder);
    }


    private void share2WxSession(){
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // The Weex activity serves as the builder's Context; the scene is set later by
        // shareImageText2WxSession.
        ShareUtils.Share2WxBuilder share2WxBuilder = new ShareUtils.Share2WxBuilder(activity, "https://books.example/76376340.html");//linkUrl摘要链接
        share2WxBuilder
                .wxShareTitleBuild("标题：示例电子书")
                .wxShareImageUrlBuild("https://resources.example/test/1.jpg")
                .wxShareDescriptionBuild("描述：PDF翻页电子书制作");//分享描述
        ShareUtils.shareImageText2WxSession(share2WxBuilder);
    }

    private void share2WxTimeline(){
        Activity activity = (Activity) mWXSDKInstance.getContext();
        ShareUtils.Share2WxBuilder share2WxBuilder = new ShareUtils.Share2WxBuilder(activity, "https://books.example/76376340.html"); //linkUrl摘要链接
        share2WxBuilder
                .wxShareTitleBuild("标题：示例电子书")
                .wxShareImageUrlBuild("https://resources.example/test/1.jpg")
                .wxShareDescriptionBuild("描述：PDF翻页电子书制作");//分享描述
        ShareUtils.shareImageText2WxTimeline(share2WxBuilder);
    }

    /**
     * With uiThread false, Weex calls this off the UI thread; ShareUtils adds the title and
     * summary labels before sending.
     */
    @JSMethod (uiThread = false)
    public void shareToQQ(String link, String title,String imageUrl,String description){
        ShareUtils.share2QQ(link,title,imageUrl,description);
    }

    @JSMethod (uiThread = false)
    public void shareToQzone(String link, String title,String imageUrl,String description){
        ShareUtils.btnQZoneShare(link,title,imageUrl,description);
    }

    /**
     * Sends to a WeChat chat; the thumbnail loads on a separate thread that ShareUtils starts, so
     * this returns before the request is sent.
     */
    @JSMethod (uiThread = false)
    public void shareToWechat(String link, String title,String imageUrl,String description){
        ShareUtils.share2WxSession(link,title,imageUrl,description);
    }

    @JSMethod (uiThread = false)
    public void shareToWechatMoments(String link, String title,String imageUrl,String description){
        ShareUtils.share2WxTimeline(link,title,imageUrl,description);
    }
}
