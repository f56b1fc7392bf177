/*
 * Supplies highlight colors from a fixed palette of twenty entries, each built with alpha 150 out
 * of 255 so it is partly transparent, and getRandomColor picks one uniformly at random.
 */
package com.zenlevan.cacapalavras;

import android.graphics.Color;

import java.util.Random;

/**
 * Colors used in Grids.
 */
public class GridColors {

    /**
     * One generator shared by all calls, created when the class loads.
     */
    private static final Random rand = new Random();

    private static final int[] colors = new int[]{

            Color.argb(150, 0xff , 0xad , 0x46), //#FFAD46
            Color.argb(150, 0xfa , 0xd1 , 0x65), //#FAD165
            Color.argb(150, 0xb9 , 0x9a , 0xff), //#B99AFF
            Color.argb(150, 0xa4 , 0x7a , 0xe2), //#A47AE2
            Color.argb(150, 0xcd , 0x74 , 0xe6), //#CD74E6
            Color.argb(150, 0x9a , 0x9c , 0xff), //#9A9CFF
            Color.argb(150, 0xfb , 0xe9 , 0x83), //#FBE983
            Color.argb(150, 0x5a , 0xbe , 0x88), //#5ABE88
            Color.argb(150, 0xef , 0x48 , 0x36), //#EF4836
            Color.argb(150, 0xd2 , 0x52 , 0x7f), //#D2527F
            Color.argb(150, 0x9a , 0x12 , 0xb3), //#9A12B3
            Color.argb(150, 0x22 , 0xa7 , 0xf0), //#22A7F0
            Color.argb(150, 0x03 , 0xc9 , 0xa9), //#03C9A9
            Color.argb(150, 0xf7 , 0xca , 0x18), //#F7CA18
            Color.argb(150, 0xf9 , 0x69 , 0x0e), //#F9690E
            Color.argb(150, 0x6c , 0x7a , 0x89), //#6C7A89
            Color.argb(150, 0x00 , 0xdd , 0xff),
            Color.argb(150, 0x99 , 0xcc , 0x00),
            Color.argb(150, 0xff , 0xbb , 0x33),
            Color.argb(150, 0xff , 0x44 , 0x44)
    };

    /**
     * Keeps no record of earlier picks, so two words can receive the same color.
     */
    public static int getRandomColor() {
        return colors[rand.nextInt(colors.length)];
    }
}
