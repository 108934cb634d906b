/*
 * Stand-in for the scalable video view's ScalableType, whose package no registry serves: how
 * ScalableVideoView fits the video into the view.
 */
package com.yqritc.scalablevideoview;

public enum ScalableType {
    /**
     * The library has more types than these four.
     */
    LEFT_TOP, FIT_XY, FIT_CENTER, CENTER_CROP
}
