/*
 * Plain data holder for the rows of the finished-restore list. CategoryViewFactory reads title,
 * expanded, state and count to choose which views a row shows.
 */
package com.meizu.desktopbackup.modules.restore.process.model.category;

import com.meizu.cloud.base.recyclerview.adapter.ViewTyped;

/**
 * One row of the finished-restore list. A summary row (expanded 1, the default) shows its count
 * and opens the result screen for its state; a per-step row (expanded 0) shows only whether the
 * step succeeded (state 0) or failed (state 1).
 */
public class RestoreCategory implements ViewTyped {
    public static final int VIEW_TYPE = 0;

    public String title;
    /**
     * Any value other than 0 makes a summary row.
     */
    public int expanded = 1;
    // 0: success, 1: failed, 2: app already exists locally
    public int state;
    public int count;

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
