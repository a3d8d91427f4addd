package cn.jiguang.junion.jgad.service;

import cn.jiguang.junion.jgad.AdConfigManager;
import cn.jiguang.junion.jgad.entity.AdIDConfig;
import cn.jiguang.junion.jgad.entity.AdPageConfig;

/**
 * The render style the ad page config gives an ad id of a page; -1 when the page or id is not there.
 */
public class AdStyleResolver {

    public static final AdStyleResolver instance = new AdStyleResolver();

    public int resolve(String adName, String pid) {
        AdPageConfig page = AdConfigManager.getInstance().getPageConfig(adName);
        if (page == null || pid == null) {
            return -1;
        }
        for (AdIDConfig idConfig : page.getIdConfigs()) {
            if (pid.equals(idConfig.getMtid())) {
                return idConfig.getStyle();
            }
        }
        return -1;
    }
}
