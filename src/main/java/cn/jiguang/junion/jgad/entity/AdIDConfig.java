package cn.jiguang.junion.jgad.entity;

import java.util.ArrayList;

/**
 * One ad id of a page: the id requested from the ad API (mtid), its render style and its fallback
 * groups.
 */
public class AdIDConfig {
    private String mtid;
    private int style = -1;
    private ArrayList<AdBottomConfig> conf = new ArrayList<>();

    public String getMtid() {
        return mtid;
    }

    public int getStyle() {
        return style;
    }

    public ArrayList<AdBottomConfig> getConf() {
        return conf;
    }
}
