/*
 * Starts a WeChat payment for an order. wxPay posts the order id and platform type to the payment
 * server on a background thread, then parses the JSON reply. When "code" is "OK", wxPayRequest
 * builds a PayReq from data.info and hands it to the WeChat SDK. Failures after the request are
 * posted back to the activity's UI thread and shown in an alert dialog or a toast.
 */
package com.aldeza.app.yunzhan.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.aldeza.app.yunzhan.R;
import com.aldeza.app.yunzhan.http.WcHttpUtils;
import com.aldeza.app.yunzhan.http.WcStringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付工具类
 */

public class PayUtils {

    /**
     * 微信支付方法
     */
    public static void wxPay(final Context context, final Activity activity,String payOrderId){
        // An empty order id fails at once on the calling thread, with no request sent and no
        // thread started.
        if (WcStringUtils.isEmpty(payOrderId)) {
            showDialog(context,"支付失败","订单号为空");
        } else {
            final Map<String,Object> params = new HashMap<>();// 参数
            params.put("orderId", payOrderId);
            params.put("type", "android");
            // The network call runs on a new thread because Android rejects network access on the
            // main thread, so the method returns before the reply arrives and gives the caller no
            // result or callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String result = WcHttpUtils.postForm("https://www.payhost.example/api/pay/weixin-pay", params);
                        // 解析查询结果
                        final JSONObject resJson = JSON.parseObject(result);
                        // The reply counts as a failure when it parses to null, lacks "code", or
                        // has any code other than "OK", and the raw reply text is then shown in
                        // the dialog.
                        if ((resJson == null) || (!resJson.containsKey("code")) ||(!resJson.getString("code").equals("OK"))){
                            final String finalResult = result;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog(context,"请求支付参数接口失败","响应结果"+ finalResult);
                                }
                            });
                        } else {
                            // This still runs on the background thread, so wxPayRequest posts its
                            // own UI work, and any exception it throws lands in the catch below.
                            wxPayRequest(context,activity,resJson);
                        }
                    }catch (final Exception ex) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(context,"发起支付参数请求失败","异常信息"+ ex.getMessage());
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * 微信具体支付请求
     * @param activity
     * @param resJson
     */
    private static void wxPayRequest(final Context context, final Activity activity, JSONObject resJson) {
        // When called from wxPay, resJson has already been checked and is not null here; the
        // toasts are posted with runOnUiThread because this code runs on the worker thread.
        if (resJson==null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "获取微信支付参数为空", Toast.LENGTH_SHORT).show();
                }
            });
        }else if (!resJson.containsKey("data")){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "获取微信支付参数info为空", Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            final JSONObject info = resJson.getJSONObject("data").getJSONObject("info");
            // The SDK handle is created with the app id from resources, while payReq.appId comes
            // from the server reply.
            String wxShareAppId = activity.getResources().getString(R.string.wx_share_app_id);// 微信分享用的appid就是支付接口用的appid
            // 先获取appi对象
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, wxShareAppId);
            // 创建支付请求对象
            PayReq payReq = new PayReq();
            // 应用id
            payReq.appId = info.getString("appid");
            // 商家id
            payReq.partnerId = info.getString("mch_id");
            // 预支付id
            payReq.prepayId = info.getString("prepay_id");
            // 随机字符串
            payReq.nonceStr = info.getString("nonce_str");
            // 时间戳
            payReq.timeStamp = System.currentTimeMillis() / 1000 + "";
            // 扩展字段
            payReq.packageValue = "Sign=WXPay";
            // 签名（重要！）
            payReq.sign = info.getString("sign");
            // 发起支付
            iwxapi.sendReq(payReq);
        }
    }

    /**
     * 显示对话框提示信息
     * @param context
     * @param title 标题
     * @param message 提示信息
     */
    private static void showDialog(Context context,String title ,String message) {
        // Needs a context that can host a dialog on the UI thread; this class calls it from
        // wxPay's calling thread or through runOnUiThread.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The single button only closes the dialog, and no further payment step
                        // follows.
                        dialog.dismiss();//关闭对话框
                    }
                })
                .create();
        alertDialog.show();
    }
}
