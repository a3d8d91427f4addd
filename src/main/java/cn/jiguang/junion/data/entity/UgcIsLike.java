package cn.jiguang.junion.data.entity;

import cn.jiguang.junion.common.net.BaseEntity;

import java.util.List;

/**
 * Like status answer: one item per video asked, islike 1 when liked.
 */
public class UgcIsLike extends BaseEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public List<CpIsFollowEntity.Item> video;
    }
}
