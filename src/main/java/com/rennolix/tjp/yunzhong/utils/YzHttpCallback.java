package com.rennolix.tjp.yunzhong.utils;

import com.rennolix.tjp.base.HttpHelper;
import com.rennolix.tjp.yunzhong.model.YzBaseModel;

/**
 * Answers of a mall service request, on the main thread. {@link #onComplete()} follows either outcome.
 */
public interface YzHttpCallback extends HttpHelper.Callback<YzBaseModel> {

    /** A success answer handed over as text only. */
    void onSuccessCallback(String body);
}
