package com.meizu.cloud.image;

import android.util.Log;

import android.support.v7.widget.RecyclerView;

/**
 * ScrollListener for imageloader stop and restart request
 *
 */
public class PauseOnScrollListener extends RecyclerView.OnScrollListener {

    private static final String TAG = "PauseOnScrollListener";

    private Object tag;


    public PauseOnScrollListener(Object tag) {
        this.tag = tag;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Dragging or settling cancels this tag's requests and pauses new fetches.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) { // 非静止
            Log.d(TAG, "scrolling...cancel task");
            ImageManager.getInstance(recyclerView.getContext()).cancel(tag);
            ImageManager.getInstance(recyclerView.getContext()).pause();
        } else {  //页面停止滑动 发起task
            // Idle lets fetches start again; cancelled requests are not restarted here.
            ImageManager.getInstance(recyclerView.getContext()).resume();
        }
    }

}
