package com.rennolix.tjp.biyingniao.utils;

import com.rennolix.tjp.biyingniao.model.BynBaseModel;

/**
 * Answers of a user service request, on the main thread. {@link #onComplete()} follows either outcome.
 */
public interface BynHttpCallback {

    /** The service answered with success: the answer's text and its model. */
    void onSuccessCallback(String jsonArray, BynBaseModel baseModel);

    /** A success answer handed over as text only. */
    void onSuccessCallback(String jsonArray);

    /** The service refused the user (not logged in, or the token expired). */
    void onAuthorizationFailureCallback();

    void onFailureCallback(int code, String msg);

    void onComplete();
}
