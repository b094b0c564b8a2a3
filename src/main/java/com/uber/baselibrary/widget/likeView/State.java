/*
 * Integer codes from 0 to 4, each naming one view variant; the class only holds constants.
 */
package com.uber.baselibrary.widget.likeView;

public final class State {
    public static final int HEART_VIEW = 0;
    public static final int CIRCLE_VIEW = 1;
    public static final int RING_VIEW = 2;
    public static final int RING_DOT__HEART_VIEW = 3;
    public static final int DOT__HEART_VIEW = 4;
}
