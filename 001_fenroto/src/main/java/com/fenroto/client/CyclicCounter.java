/*
 * Keeps three wrap-around indices whose limits are the part counts of slots 0, 2 and 3 of a
 * SpriteSheet; the part count of slot 1 is stored in value1 and is never advanced.
 */
package com.fenroto.client;

/**
 * 循环计数器类：按精灵表各部分的数量循环三个下标。
 */
public class CyclicCounter {
    private int index1;
    private int limit1;
    public int value1;
    private int index2;
    private int limit2;
    private int index3;
    private int limit3;
    public static final int SLOT_0 = 0;
    public static final int SLOT_1 = 1;
    public static final int SLOT_2 = 2;
    public static final int SLOT_3 = 3;
    
    public CyclicCounter(SpriteSheet tileset) {
        limit1 = tileset.getPartCount(SLOT_0);
        value1 = tileset.getPartCount(SLOT_1);
        limit2 = tileset.getPartCount(SLOT_2);
        limit3 = tileset.getPartCount(SLOT_3);
    }
    
    /**
     * Each next method increments before it checks, so the first call returns 1 and reaching the
     * limit wraps to 0. Example: limit 3 gives 1, 2, 0, 1. A limit of 0 or 1 always yields 0.
     */
    public int nextFirst() {
        index1++;
        if (index1 >= limit1) {
            index1 = 0;
        }
        return index1;
    }
    
    public int nextSecond() {
        index2++;
        if (index2 >= limit2) {
            index2 = 0;
        }
        return index2;
    }
    
    public int nextThird() {
        index3++;
        if (index3 >= limit3) {
            index3 = 0;
        }
        return index3;
    }
}
