package com.rennolix.tjp.biyingniao.model;

import com.rennolix.tjp.base.HttpHelper;

/**
 * An answer of the user service: its code, its message and its data as text (a string as is, an
 * object or array as its JSON).
 */
public class BynBaseModel extends HttpHelper.Model {
}
