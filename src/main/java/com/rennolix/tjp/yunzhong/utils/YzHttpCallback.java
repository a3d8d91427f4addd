package com.rennolix.tjp.yunzhong.utils;

import com.rennolix.tjp.yunzhong.model.YzBaseModel;

/**
 * Answers of a mall service request, on the main thread. {@link #onComplete()} follows either outcome.
 */
public interface YzHttpCallback {

    /** The service answered with success: the answer's text and its model. */
    void onSuccessCallback(String jsonArray, YzBaseModel dataModel);

    /** A success answer handed over as text only. */
    void onSuccessCallback(String jsonObject);

    /** The service refused the user (not logged in, or the token expired). */
    void onAuthorizationFailureCallback();

    void onFailureCallback(int code, String msg);

    void onComplete();
}
