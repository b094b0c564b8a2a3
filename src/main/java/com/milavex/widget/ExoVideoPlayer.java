/*
 * A LinearLayout-based view that holds ExoPlayer player references and a play-when-ready flag,
 * created through the two standard view constructors.
 */
package com.milavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class ExoVideoPlayer extends LinearLayout {

    private SimpleExoPlayer simpleExoPlayer;    // ExoPlayer 播放器
    private ExoPlayer player;
    private boolean playerWhenReady;

    public ExoVideoPlayer(Context context) {
        super(context);
    }

    public ExoVideoPlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void initializePlayer(){

    }
}
