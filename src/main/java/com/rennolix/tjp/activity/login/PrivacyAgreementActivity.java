/*
 * Reuses the agreement web screen with a different title and fills it with privacy-policy HTML
 * fetched by getPrivacyAgreement instead of the user-terms text.
 */
package com.rennolix.tjp.activity.login;

import com.rennolix.tjp.yunzhong.model.YzBaseModel;
import com.rennolix.tjp.yunzhong.utils.YzHttpCallback;
import com.rennolix.tjp.yunzhong.utils.user.YzUserUtils;

/**
 * 隐私协议
 */
public class PrivacyAgreementActivity extends UserAgreementActivity {
    @Override
    protected String getUrl() {
        return "";
    }

    @Override
    protected String getTitleString() {
        return "隐私协议";
    }

    /**
     * Replaces the base init that onCreate calls. Failures are ignored, so the page stays blank if
     * the request fails.
     */
    @Override
    public void init() {
        YzUserUtils.getInstance(this).getPrivacyAgreement(new YzHttpCallback() {
            @Override
            public void onSuccessCallback(String body, YzBaseModel dataModel) {
                loadData(dataModel.data);
            }

            @Override
            public void onAuthorizationFailureCallback() {

            }

            @Override
            public void onFailureCallback(int code, String msg) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccessCallback(String body) {

            }
        });
    }
}
