package com.rennolix.tjp.biyingniao.utils;

/**
 * Told when the user service has sent a validation code.
 */
public interface BynValidateCodeCallback {
    void onSuccessCallback();
}
