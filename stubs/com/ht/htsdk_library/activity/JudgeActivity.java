// Stand-in for the sign-in service's sign-in screen, which is not rebuilt here. Started with
// extra stats=login, it signs in a guest with a uid and a token that it makes, hands the result
// with code 0 to the registered callback, and finishes.
package com.ht.htsdk_library.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ht.htsdk_library.bean.LoginBean;
import com.ht.htsdk_library.utils.HtLoginManager;

import java.util.UUID;

public class JudgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("login".equals(getIntent().getStringExtra("stats"))) {
            String uid = "guest-" + UUID.randomUUID().toString().substring(0, 8);
            String token = UUID.randomUUID().toString();
            HtLoginManager.getInstance().getCallback().onSuccess(new LoginBean(0, new LoginBean.Data(uid, token)));
        }
        finish();
    }
}
