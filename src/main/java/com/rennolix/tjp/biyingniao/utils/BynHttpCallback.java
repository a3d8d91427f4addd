package com.rennolix.tjp.biyingniao.utils;

import com.rennolix.tjp.base.HttpHelper;
import com.rennolix.tjp.biyingniao.model.BynBaseModel;

/**
 * Answers of a user service request, on the main thread. {@link #onComplete()} follows either outcome.
 */
public interface BynHttpCallback extends HttpHelper.Callback<BynBaseModel> {

    /** A success answer handed over as text only. */
    void onSuccessCallback(String body);
}
