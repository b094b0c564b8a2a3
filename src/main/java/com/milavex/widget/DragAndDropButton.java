/*
 * Lets an image view be dragged by touch inside its parent and, on release, slides it horizontally
 * to the left or right edge of the parent. ACTION_DOWN records the raw pointer position and the
 * parent's size. Each ACTION_MOVE shifts the view by the pointer delta, clamped to the parent
 * bounds, and records the new position. ACTION_UP animates the view to an edge. The drag flag and
 * the view's position together decide whether the base image view's touch handling also runs.
 */
package com.milavex.widget;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * <p>@Description: 可拖拽按钮</p>
 */
public class DragAndDropButton extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * Raw screen pointer coordinates from the last DOWN or applied MOVE, used as the origin for
     * the next delta.
     */
    private int lastX;
    private int lastY;
    /**
     * Parent size captured on DOWN; it stays zero until then, which blocks dragging.
     */
    private int parentWidth;
    private int parentHeight;
    /**
     * Set when a MOVE actually shifted the view; cleared on DOWN, on zero-distance moves and on
     * moves without a parent size.
     */
    private boolean isDrag;

    public DragAndDropButton(Context context) {
        this(context, null);
    }

    public DragAndDropButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DragAndDropButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 触摸事件
     *
     * @param event 触摸事件
     * @return 是否消费该事件
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int lastX = (int) event.getRawX();
        final int lastY = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDrag = false;
                // Stops ancestors such as scroll containers from taking over the gesture mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                this.lastX = lastX;
                this.lastY = lastY;

                //初始化父容器的宽高
                if (getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) getParent();
                    parentHeight = viewGroup.getHeight();
                    parentWidth = viewGroup.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Without a parent size measured on DOWN there are no bounds to clamp to, so the
                // move is ignored.
                if (parentHeight > 0 && parentWidth != 0) {
                    this.isDrag = true;
                    int offsetX = lastX - this.lastX;
                    int offsetY = lastY - this.lastY;
                    // The length only serves to detect a zero move; for example, offsets 3 and 4
                    // give 5.
                    int distance = (int) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                    if (distance == 0) {
                        this.isDrag = false;
                    } else {
                        float x = getX() + offsetX;
                        float y = getY() + offsetY;
                        // The clamp keeps the view fully inside the parent: with parent width 1000
                        // and view width 100, a target x of 950 becomes 900 and -20 becomes 0.
                        if (x < 0) {
                            x = 0;
                        } else if (x > parentWidth - getWidth()) {
                            x = parentWidth - getWidth();
                        }
                        if (y < 0) {
                            y = 0;
                        } else if (y + getHeight() > parentHeight) {
                            y = parentHeight - getHeight();
                        }

                        setX(x);
                        setY(y);

                        // Only applied moves update the origin, so the next delta is measured from
                        // where the view was last placed.
                        this.lastX = lastX;
                        this.lastY = lastY;
                    }
                } else {
                    this.isDrag = false;
                }

                break;
            case MotionEvent.ACTION_UP:
                // The raw screen x of the release, compared with half the parent width, picks
                // which edge to slide to.
                if (lastX >= (parentWidth / 2)) {
                    ViewPropertyAnimator animator = animate()
                            .setInterpolator(new DecelerateInterpolator())
                            .setDuration(500)
                            .xBy((parentWidth - getWidth()) - getX());

                    animator.start();
                } else {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", getX(), 0f);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.setDuration(500);
                    animator.start();
                }
                break;
            default:
                break;
        }

        // Returns true when a drag happened or the view rests away from both edges; only otherwise
        // does the base view's handling run, and its result is returned, so a tap on a docked
        // button can still register.
        return !(isNotDrag() && !super.onTouchEvent(event));
    }

    private boolean isNotDrag() {
        // True when no drag happened in this gesture and the view sits exactly at the left or
        // right edge.
        return !isDrag && (getX() == 0 || getX() == parentWidth - getWidth());
    }
}
