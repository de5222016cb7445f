/*
 * Has no layout: passes its launching intent to WcPayModule.handleIntent, then finishes within the
 * same onCreate call.
 */
package com.aldeza.app.yunzhan.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.aldeza.app.yunzhan.module.WcPayModule;

public class WXPayEntryActivity extends Activity{
      @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
         WcPayModule.handleIntent(getIntent());
         finish();
     }
}
