package com.rennolix.tjp.biyingniao.model;

/**
 * An answer of the user service: its code, its message and its data as text (a string as is, an
 * object or array as its JSON).
 */
public class BynBaseModel {
    public int code;
    public String msg;
    public String data;
}
