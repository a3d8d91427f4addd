package com.rennolix.tjp.yunzhong.model;

import com.rennolix.tjp.base.HttpHelper;

/**
 * The mall service's answer: {@code code}, {@code msg} and {@code data}, the data kept as text (a string as it is,
 * an object or array as its JSON) for the caller to parse.
 */
public class YzBaseModel extends HttpHelper.Model {
}
