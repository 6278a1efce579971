/*
 * Builds and fills list rows for one desktop backup record each: the device name as title, the
 * backup time as subtitle, and a "this device" label only when the record belongs to the phone
 * running the app. createViewHolder inflates the row and adds a right arrow as its state view.
 * OptionItemHolder.bind then fills that row at each position from the wrapped BackupRecordBean.
 */
package com.meizu.desktopbackup.modules.home.view.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meizu.cloud.base.recyclerview.adapter.AbsViewHolder;
import com.meizu.cloud.base.recyclerview.adapter.MultiTypeAdapter;
import com.meizu.cloud.base.recyclerview.adapter.ViewTypeWrapper;
import com.meizu.cloud.util.DeviceId;
import com.meizu.common.util.TimeUtils;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.modules.home.model.BackupRecordBean;
import com.meizu.desktopbackup.widget.OptionItemView;

public class OptionItemFactory extends AbsViewHolder.ViewHolderFactory<ViewTypeWrapper> {

    /**
     * Instances come only from create().
     */
    private OptionItemFactory() { }

    public static OptionItemFactory create() {
        return new OptionItemFactory();
    }

    @Override
    public AbsViewHolder<ViewTypeWrapper> createViewHolder(Context context, ViewGroup parent) {
        // The root of option_list_item must be an OptionItemView, or this cast throws
        // ClassCastException.
        OptionItemView optionItemView =
                (OptionItemView) LayoutInflater.from(context).inflate(R.layout.option_list_item, parent, false);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.mz_arrow_next_right_normal);
        optionItemView.addStateView(imageView);
        return new OptionItemHolder(optionItemView);
    }

    public interface ViewTypeConstants {

        int VIEW_TYPE_OPTION = 1;

    }

    private static class OptionItemHolder extends AbsViewHolder<ViewTypeWrapper> {
        private OptionItemView optionView;

        OptionItemHolder(OptionItemView view) {
            super(view);
            this.optionView = view;
            // Hiding the icon and setting the label text happen once per holder; bind only turns
            // the label's visibility on or off.
            optionView.setIconVisible(false);
            optionView.setLabelText(R.string.launcher_this_device);
        }

        @Override
        public void bind(Context context, int position, ViewTypeWrapper item,
                         @Nullable MultiTypeAdapter.OnItemClickListener listener, int totalCount) {
            // The wrapper must hold a BackupRecordBean; any other wrapped type throws
            // ClassCastException here.
            final BackupRecordBean bean = (BackupRecordBean) item.getWrapped();
            final boolean isCurrentDevice = isCurrentDevice(context, bean.device);
            // 只有本机才有提示
            optionView.setLabelVisible(isCurrentDevice);

            // Both branches set the width because holders are recycled. Without the else, a row
            // could keep the narrower cap left by an earlier current-device row, and the label
            // would be laid out for a row that no longer shows it.
            if (isCurrentDevice) {
                optionView.setTitleMaxLargeWidth(context.getResources().getDimensionPixelSize(R.dimen.option_item_title_max_width));
            } else {
                optionView.setTitleMaxLargeWidth(Integer.MAX_VALUE);
            }

            optionView.setTitleText(bean.deviceName);
            // A time within one minute in either direction shows the just-now text; for example,
            // an updateTime 20 seconds ahead of the device clock still counts. Any other time is
            // formatted by TimeUtils, which treats updateTime as milliseconds, like
            // System.currentTimeMillis.
            if (isJustNow(bean.updateTime)) {
                optionView.setSubTitleText(String.format(context.getString(R.string.backupTime), context.getString(R.string.just_now)));
            } else {
                optionView.setSubTitleText(String.format(context.getString(R.string.backupTime), TimeUtils.formatTime(context, bean.updateTime, 5)));
            }
        }

        private boolean isCurrentDevice(Context context, String deviceId) {
            // The device id and serial, joined by an underscore, must equal the record's device
            // string exactly; for example, "A1" and "S9" give "A1_S9". A null device gives false.
            return (DeviceId.getDeviceId(context) + "_" + DeviceId.getSerial()).equals(deviceId);
        }

        private boolean isJustNow(long updateTime) {
            return (Math.abs(updateTime - System.currentTimeMillis()) < 60000L) ? true : false;
        }
    }
}
