/*
 * Activity that WeChat starts to deliver callbacks. onCreate gets the shared IWXAPI from
 * WxInstance only when a setup flag is stored, then hands it the launching intent with this
 * activity as handler; onNewIntent does the same for intents sent to a reused instance. Results
 * arrive in onResp, which closes the activity only for send-message responses.
 */
package com.aldeza.app.yunzhan.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.aldeza.app.yunzhan.utils.WcStorageUtils;
import com.aldeza.app.yunzhan.utils.WcStringUtils;
import com.aldeza.app.yunzhan.utils.WxInstance;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{
    /**
     * Preference file and key whose stored value marks WeChat setup; SHARE_INTI_FILE is a second
     * file read with the same key.
     */
    private final static String  INTI_FILE="wx_init";
    private final static String  INTI_KEY="init";
    private final static String  SHARE_INTI_FILE="share_init";
    private IWXAPI wxapi;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the newest one.
        setIntent(intent);
        // wxapi is null when onCreate skipped setup or WeChat is missing, and then new intents are
        // ignored.
        if(wxapi!=null){
            wxapi.handleIntent(intent, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // The intent is handled once WeChat Pay ("wx_init") or the share module ("share_init")
            // has been set up; otherwise the activity stays open with no handler.
            String inti = WcStorageUtils.getString(INTI_KEY,INTI_FILE);
            if(WcStringUtils.isNotEmpty(inti) || WcStringUtils.isNotEmpty(WcStorageUtils.getString(INTI_KEY,SHARE_INTI_FILE))){
                wxapi = new WxInstance().getWxapi(this);
                if(wxapi!=null) {
                    wxapi.handleIntent(getIntent(), this);
                }
            }
        }catch (Exception ee){

        }

    }

    @Override
    public void onResp(BaseResp resp) {
       // Only send-message responses close the activity; a failed share closes it without a toast.
       if(resp.errCode!=BaseResp.ErrCode.ERR_OK) {
           if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                finish();
           }
       }else{
           if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
               Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
               finish();
           }
       }
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }
}
