package com.meizu.desktopbackup.common.list.tip;

import com.meizu.desktopbackup.common.list.title.TitleItem;

/**
 * A plain tip row at the top of a list.
 */
public class TipItem extends TitleItem {

    /**
     * Must equal what TipItemFactory.getViewType returns; differs from app rows (0), spacers (3)
     * and section titles (4).
     */
    public static final int VIEW_TYPE = 5;

    public TipItem(String tip) {
        super(tip);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
