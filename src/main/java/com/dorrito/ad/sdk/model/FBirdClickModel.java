/*
 * Mutable holder of a click's geometry: the clicked area's bounds and size, a position, and down
 * and up touch points in plain and raw form, with toString for logging.
 */
package com.dorrito.ad.sdk.model;

/**
 * 点击属性
 * */

public class FBirdClickModel {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public int width = 0;
    public int height = 0;

    public int x_position;
    public int y_position;

    public float down_X;
    public float down_Y;
    public float up_X;
    public float up_Y;

    public float down_X_raw;
    public float down_Y_raw;
    public float up_X_raw;
    public float up_Y_raw;

    /**
     * The printed label is SynClickModel, not the class name, so log output shows that name.
     */
    @Override
    public String toString() {
        return "SynClickModel{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                ", width=" + width +
                ", height=" + height +
                ", x_position=" + x_position +
                ", y_position=" + y_position +
                ", down_X=" + down_X +
                ", down_Y=" + down_Y +
                ", up_X=" + up_X +
                ", up_Y=" + up_Y +
                ", down_X_raw=" + down_X_raw +
                ", down_Y_raw=" + down_Y_raw +
                ", up_X_raw=" + up_X_raw +
                ", up_Y_raw=" + up_Y_raw +
                '}';
    }
}
