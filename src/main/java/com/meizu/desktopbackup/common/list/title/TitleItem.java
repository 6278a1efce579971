package com.meizu.desktopbackup.common.list.title;

import com.meizu.cloud.base.recyclerview.adapter.ViewTyped;

/**
 * A section header row of a list.
 */
public class TitleItem implements ViewTyped {

    /**
     * Must equal what AdapterDecorationFactory.getViewType returns; differs from app rows (0),
     * spacers (3) and tips.
     */
    public static final int VIEW_TYPE = 4;

    private final String title;

    public TitleItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
