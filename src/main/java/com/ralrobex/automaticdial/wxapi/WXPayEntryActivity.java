/*
 * Receives WeChat SDK callbacks. onCreate builds the API object and passes the launching intent to
 * handleIntent, with this activity as handler, which leads to onResp. For payment responses it
 * shows a toast and closes. On success it also sends a broadcast so other components can react.
 */
package com.ralrobex.automaticdial.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callenix.library.utils.L;
import com.callenix.library.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    /**
     * Action string that receivers must register for to hear about a successful payment.
     */
    private static String WXPAYSUCCESS = "wxpaysuccess";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        L.e("WXEntryActivity", "onCreate");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        // 5: pay response
        if (baseResp.getType() == 5) {


            Intent intent = new Intent();
            // 0 is success, -1 failure, -2 cancellation by the user. Any other code shows nothing
            // and leaves the activity open.
            if (baseResp.errCode==0) {
                ToastUtils.longToast(this,"支付成功");
                // Implicit broadcast with only the action set, no extras.
                Intent mIntent = new Intent(WXPAYSUCCESS);
                sendBroadcast(mIntent);
                finish();
            }else if (baseResp.errCode== -1) {
                String str = baseResp.errStr;
                ToastUtils.longToast(this,"支付失败，请重试");
                finish();
            }else if (baseResp.errCode== -2) {
                String str = baseResp.errStr;
                ToastUtils.longToast(this,"支付取消");
                finish();
            }


        }

    }
}
