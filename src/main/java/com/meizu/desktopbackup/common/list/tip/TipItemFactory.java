package com.meizu.desktopbackup.common.list.tip;

import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.common.list.title.AdapterDecorationFactory;

/**
 * Tip rows for TipItem.
 */
public class TipItemFactory extends AdapterDecorationFactory {

    private TipItemFactory() {
        super(R.layout.list_tip_item, R.id.list_tip_tv, TipItem.VIEW_TYPE);
    }

    public static TipItemFactory create() {
        return new TipItemFactory();
    }
}
