package cn.jiguang.junion.jgad.entity;

import java.util.ArrayList;

/**
 * A weighted group of fallback ads, tried in order.
 */
public class AdBottomConfig {
    private int weight;
    private ArrayList<AdBottom> bottomEntities = new ArrayList<>();

    public int getWeight() {
        return weight;
    }

    public ArrayList<AdBottom> getBottomEntities() {
        return bottomEntities;
    }
}
