package com.zennevia.readcard.compound.util;

public class Tools {
    /**
     * value × factor, cut to a whole number (pixel sizes and offsets).
     */
    public static int multiplyFrame(int value, float factor) {
        return (int) (value * factor);
    }
}
