/*
 * Holds a fixed width and height in dp for an express ad; both are set once in the constructor.
 */
package com.tencent.klevin.ads.ad;

/**
 * The size an express ad is rendered at, in dp; a height of 0 or less lets the ad choose.
 */
public class AdSize {
    private final float width;
    private final float height;

    public AdSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
