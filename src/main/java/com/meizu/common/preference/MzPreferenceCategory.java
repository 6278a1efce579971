/*
 * Builds a preference category view that inflates a separate layout when the category has neither
 * a title text nor a title resource, and otherwise uses the framework's layout. A top padding in
 * pixels can also be applied to the created view. Both the layout and the padding are read from
 * styled attributes by every constructor that receives attrs; the context-only constructor keeps
 * the defaults. Because getView always builds a new view, later changes to the title or padding
 * show up on the next call.
 */
package com.meizu.common.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.common.R;

/**
 * A {@link PreferenceCategory} that uses a separate layout when it has no title
 * and can apply an extra top padding to its view.
 */
public class MzPreferenceCategory extends PreferenceCategory {

    private static final String TAG = "PreferenceCategory";

    /**
     * Replaced by the mzNoTitleLayout attribute when it is set.
     */
    private int noTitleLayout = R.layout.mz_preference_category_no_title;

    /**
     * Pixels; 0 means the view's own top padding is left alone.
     */
    private int topPadding = 0;

    public MzPreferenceCategory(Context context) {
        super(context);
    }

    public MzPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MzPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public MzPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceCategory, 0, 0);
        noTitleLayout = a.getResourceId(R.styleable.PreferenceCategory_mzNoTitleLayout, noTitleLayout);
        topPadding = a.getDimensionPixelSize(R.styleable.PreferenceCategory_mzTopPadding, 0);
        a.recycle();
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // never reuse convertView, always create a fresh view
        return super.getView(null, parent);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View v;
        // A category counts as untitled only when both the title text and the title resource are
        // absent.
        if (getTitle() == null && getTitleRes() == 0) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(noTitleLayout, parent, false);

            // Follows the framework pattern: the widget layout is inflated into the frame if one
            // is set, otherwise the frame is hidden.
            final ViewGroup widgetFrame = (ViewGroup) v.findViewById(android.R.id.widget_frame);
            if (widgetFrame != null) {
                if (getWidgetLayoutResource() != 0) {
                    inflater.inflate(getWidgetLayoutResource(), widgetFrame);
                } else {
                    widgetFrame.setVisibility(View.GONE);
                }
            }
        } else {
            v = super.onCreateView(parent);
        }
        if (topPadding != 0) {
            // Only the top padding is replaced; start, end and bottom are kept, and start/end
            // respect layout direction.
            v.setPaddingRelative(v.getPaddingStart(), topPadding, v.getPaddingEnd(), v.getPaddingBottom());
        }
        return v;
    }

    /**
     * Set top padding in px
     *
     * @param topPadding
     */
    public void setTopPadding(int topPadding) {
        // Applies only to views created after this call.
        this.topPadding = topPadding;
    }

}
