package cn.jiguang.junion.common.net;

/**
 * The envelope every content answer carries: a code (0 is ok) and its message.
 */
public class BaseEntity {

    protected int code;
    protected String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isOk() {
        return code == 0;
    }
}
