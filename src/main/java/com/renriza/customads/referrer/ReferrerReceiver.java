/*
 * Receives the Play Store install-referrer broadcast and forwards the referrer string and the
 * package name to ReferrerRequest, substituting empty strings for nulls; any exception is only
 * printed.
 */
package com.renriza.customads.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renriza.customads.requests.tracking.ReferrerRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            if(intent!=null && intent.getAction()!=null){
                if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
                    ReferrerRequest.send(intent.getStringExtra("referrer") != null ? intent.getStringExtra("referrer") : "", context.getPackageName() != null ? context.getPackageName() : "");
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * URL-encodes each key=value pair, prefixing all but the first with &, and prepends
     * &referrer=. For {a=1, b=2} it returns &referrer=a%3D1%26b%3D2, with pairs in HashMap
     * iteration order rather than insertion order. An empty map gives just &referrer=.
     */
    public static String buildReferrerParams(HashMap<String, String> params) {
        int index = 0;
        String extraParams = "";
        for (Map.Entry<String, String> param : params.entrySet()) {
            String encoded = "";
            try {
                encoded = index == 0 ? URLEncoder.encode(param.getKey()+"="+param.getValue(), "UTF-8") : URLEncoder.encode("&"+param.getKey()+"="+param.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            extraParams += encoded;
            index++;
        }
        extraParams = "&referrer="+extraParams;
        return extraParams;
    }
}
