/*
 * Immutable image description: width, height and URL, all fixed in the constructor, with no checks
 * on their values.
 */
package com.tencent.klevin.ads.ad;

/**
 * An image of a native ad (its picture, or a video's cover), in pixels.
 */
public class NativeImage {
    private final int width;
    private final int height;
    private final String imageUrl;

    public NativeImage(int width, int height, String imageUrl) {
        this.width = width;
        this.height = height;
        this.imageUrl = imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
