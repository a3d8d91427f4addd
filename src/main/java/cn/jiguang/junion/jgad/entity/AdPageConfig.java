package cn.jiguang.junion.jgad.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad config of one page (ad name): the position it reports under and its ad ids.
 */
public class AdPageConfig {
    private String position;
    private List<AdIDConfig> idConfigs = new ArrayList<>();

    public String getPosition() {
        return position;
    }

    public List<AdIDConfig> getIdConfigs() {
        return idConfigs;
    }
}
