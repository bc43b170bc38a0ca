// Stand-in for the sign-in service's login manager: it keeps the callback that sign-in results go to.
package com.ht.htsdk_library.utils;

import com.ht.htsdk_library.bean.LoginBean;

public class HtLoginManager {
    private static final HtLoginManager instance = new HtLoginManager();
    private HeTuCallback<LoginBean> callback;

    public static HtLoginManager getInstance() {
        return instance;
    }

    public void registerCallback(HeTuCallback<LoginBean> callback) {
        this.callback = callback;
    }

    public HeTuCallback<LoginBean> getCallback() {
        return callback;
    }
}
