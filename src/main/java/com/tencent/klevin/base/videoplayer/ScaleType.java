/*
 * The only scale mode the players support.
 */
package com.tencent.klevin.base.videoplayer;

/**
 * How a video frame fits its view. DEFAULT: whole frame shown, aspect ratio kept, centred.
 */
public enum ScaleType {
    DEFAULT
}
