/*
 * Stand-in for the ByteDance applog SDK's GameReportHelper: the predefined register and
 * purchase events, reported through AppLog.onEventV3 with their properties.
 */
package com.bytedance.applog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean isSuccess) throws JSONException {
        AppLog.onEventV3("register", new JSONObject().put("method", method).put("is_success", isSuccess));
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount)
            throws JSONException {
        AppLog.onEventV3("purchase", new JSONObject().put("content_type", contentType).put("content_name", contentName)
                .put("content_id", contentId).put("content_num", contentNumber).put("payment_channel", paymentChannel)
                .put("currency", currency).put("is_success", isSuccess).put("currency_amount", currencyAmount));
    }
}
