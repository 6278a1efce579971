package com.meizu.desktopbackup.common.list.tip;

import com.meizu.cloud.b.d.adapter.ViewTyped;

/**
 * A plain tip row at the top of a list.
 */
public class TipItem implements ViewTyped {

    /**
     * Must equal what TipItemFactory.getViewType returns; differs from app rows (0), spacers (3)
     * and section titles (4).
     */
    public static final int VIEW_TYPE = 5;

    private final String tip;

    public TipItem(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return tip;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
