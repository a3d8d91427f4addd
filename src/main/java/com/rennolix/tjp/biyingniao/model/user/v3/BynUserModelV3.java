package com.rennolix.tjp.biyingniao.model.user.v3;

import com.rennolix.tjp.biyingniao.model.user.v2.BynUserModel;

/**
 * The profile stored by the V3 login; the user service answers the same profile to both versions.
 */
public class BynUserModelV3 extends BynUserModel {
}
