/*
 * One shared Random; nextInt gives 0 to bound minus 1, and bound must be positive.
 */
package cn.jiguang.junion.common.util;

import java.util.Random;

public class RandomUtil {

    private static final Random RANDOM = new Random();

    public static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }
}
