/*
 * Builds a settings-style row with an icon (or a blank filler in its place), a title, subtitle and
 * label, an optional divider, and a right-hand container for caller-supplied state views. XML
 * attributes are read into fields first and applied once the layout is inflated; after that, the
 * public setters change the children directly. State views are keyed by their runtime class, so
 * only one view per class can be added. showStateView makes the matching view visible and hides
 * every other registered one. The addRight, appendRight, showRight and getRight methods forward to
 * the state-view methods.
 */
package com.meizu.desktopbackup.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.cloud.util.Preconditions;
import com.meizu.desktopbackup.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 选项view 左侧Icon+标签+状态值
 */
public class OptionItemView extends FrameLayout {


    private TextView labelView;
    private TextView titleView;
    private TextView subTitleView;
    private ImageView iconView;
    private View dividerView;
    private CharSequence titleText;

    private FrameLayout stateContainer;//状态值容器view(如果有)
    private Drawable iconDrawable;
    private CharSequence labelText;
    private CharSequence subTitleText;
    private boolean subTitleVisible;
    private boolean labelVisible;
    private boolean iconVisible;
    private boolean dividerVisible;
    /**
     * Keyed by view.getClass(), the exact runtime class; a subclass instance gets its own key and
     * does not match its superclass.
     */
    private Map<Class<? extends View>, View> stateViews = new HashMap<>();//type(class)-stateView map
    /**
     * Shown in place of the icon whenever setIconVisible hides it.
     */
    private View blankFillView;

    public OptionItemView(Context context) {
        this(context, null);
    }

    public OptionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * readAttributes must run before initViews, because initViews pushes the fields read here into
     * the children.
     */
    public OptionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initViews(context, attrs, defStyleAttr);
    }


    /**
     * Indexes follow R.styleable.OptionItemView. Icon, label and subtitle default to
     * visible; the divider defaults to hidden.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OptionItemView);
        iconDrawable = typedArray.getDrawable(R.styleable.OptionItemView_optIcon);
        titleText = typedArray.getText(R.styleable.OptionItemView_optTitle);
        subTitleText = typedArray.getText(R.styleable.OptionItemView_optSubTitle);
        labelText = typedArray.getText(R.styleable.OptionItemView_optLabel);
        iconVisible = typedArray.getBoolean(R.styleable.OptionItemView_optShowIcon, true);
        labelVisible = typedArray.getBoolean(R.styleable.OptionItemView_optShowLabel, true);
        subTitleVisible = typedArray.getBoolean(R.styleable.OptionItemView_optShowSubTitle, true);
        dividerVisible = typedArray.getBoolean(R.styleable.OptionItemView_optShowDivider, false);

        typedArray.recycle();
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflates into this view, so the later findViewById calls on this view find the children.
        View view = LayoutInflater.from(context).inflate(R.layout.option_item, this);

        blankFillView = view.findViewById(R.id.blank_fill_view);
        stateContainer = (FrameLayout) findViewById(R.id.state_container);
        iconView = (ImageView) findViewById(R.id.option_icon);
        setIconVisible(iconVisible);
        // A missing optIcon gives a null drawable, which just leaves the icon image empty.
        setIcon(iconDrawable);

        titleView = (TextView) findViewById(R.id.title_tv);
        setTitleText(titleText);

        subTitleView = (TextView) findViewById(R.id.sub_title_tv);
        setSubTitleText(subTitleText);
        setSubTitleVisible(subTitleVisible);

        labelView = (TextView) findViewById(R.id.label_tv);
        // A missing or empty label leaves the layout's own label text, because setLabelText
        // ignores empty input.
        setLabelText(labelText);
        setLabelVisible(labelVisible);

        dividerView = findViewById(R.id.option_divider_view);
        setDividerVisible(dividerVisible);

    }

    /**
     * 添加自定义状态view(非注入layout)
     *
     * @params view 状态view
     */
    public void addStateView(View view) {
        // Both sizes are passed as 0, so the view is added without explicit layout params.
        addStateViewWithSize(view, 0, 0);
    }


    /**
     * 添加自定义状态view(非注入layout), 设置view固定长宽
     *
     * @params view 状态view
     */
    public void addStateViewWithSize(View view, int width, int height) {
        // A null view, or a second view whose class is already registered, is rejected before
        // anything is added to the container.
        Preconditions.checkNotNull(view, "stateView can not be null");

        if (stateViews.containsKey(view.getClass())) {
            throw new IllegalArgumentException("the class type of stateView has already added");
        }
        // If either size is 0, the view is added without params. For example, (100, 0) still takes
        // this branch. Only when both sizes are nonzero are they applied.
        if (width == 0 || height == 0) {//wrap_content
            stateContainer.addView(view);
        } else {
            // LayoutParams here is FrameLayout.LayoutParams, inherited by this class, which
            // matches the type of stateContainer.
            LayoutParams params = new LayoutParams(width, height);
            stateContainer.addView(view, params);

        }
        // The view is registered only after addView has returned.
        stateViews.put(view.getClass(), view);
    }

    /**
     * 注入状态view -R.layout.id
     * stateContainer.addView
     *
     * @params viewRes 自定义状态view 注入layout-layout id
     */
    public void addStateViewResource(@LayoutRes int viewRes) {
        addStateViewResourceWithSize(viewRes, 0, 0);
    }

    /**
     * 注入状态view-R.layout.id ,设置固定长宽
     * stateContainer.addView
     *
     * @params viewRes 自定义状态view 注入layout-layout id
     */

    public void addStateViewResourceWithSize(@LayoutRes int viewRes, int width, int height) {
        // Inflated with no parent, so the root layout_ attributes in the resource are dropped;
        // size comes only from width and height.
        View view = LayoutInflater.from(getContext()).inflate(viewRes, null);
        addStateViewWithSize(view, width, height);
    }

    /**
     * 根据不同状态设置状态view
     *
     * @param stateViewType view class
     */
    public void showStateView(Class<? extends View> stateViewType) {
        //状态值和class类型id是一一对应的
        Set<Entry<Class<? extends View>, View>> entries = stateViews.entrySet();
        // Compares exact classes, so passing a class that no view was registered under hides every
        // state view. Views added to the container by other means are not touched.
        for (Entry<Class<? extends View>, View> entry : entries) {
            if (entry.getKey().equals(stateViewType)) {
                entry.getValue().setVisibility(VISIBLE);
            } else {
                entry.getValue().setVisibility(GONE);
            }
        }
    }

    /**
     * 设置icon是否可见
     */
    public void setIconVisible(boolean visible) {
        // The icon and the filler always take opposite visibilities.
        iconView.setVisibility(visible ? VISIBLE : GONE);
        blankFillView.setVisibility(visible ? GONE : VISIBLE);
    }

    /**
     * 设置图标
     */
    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    /**
     * 设置图标
     */
    public void setIcon(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    /**
     * 设置图片资源id
     */
    public void setIcon(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }


    /**
     * 设置label是否可见
     */
    public void setLabelVisible(boolean visible) {
        labelView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置label文案
     */
    public void setLabelText(CharSequence labelText) {
        // Null or empty text is ignored, so the previous label stays.
        if (!TextUtils.isEmpty(labelText)) {
            labelView.setText(labelText);
        }
    }

    /**
     * 设置label string id
     */
    public void setLabelText(@StringRes int labelText) {
        // Resolves the string resource, then applies the same empty-text check.
        setLabelText(getContext().getText(labelText));
    }

    /**
     * 设置标题
     */
    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * The width is in pixels and passed to TextView.setMaxWidth.
     */
    public void setTitleMaxLargeWidth(int width) {
        titleView.setMaxWidth(width);
    }

    /**
     * 设置状态值
     */
    public void setSubTitleText(CharSequence subTitle) {
        subTitleView.setText(subTitle);
    }

    public void setSubTitleMaxLargeWidth(int width) {
        subTitleView.setMaxWidth(width);
    }

    public void setSubTitleVisible(boolean visible) {
        subTitleView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置分割线是否可见
     */
    public void setDividerVisible(boolean visible) {
        dividerView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The unchecked cast holds because each map value is stored under its own getClass(). Returns
     * null when no view of exactly that class was added.
     */
    public <V extends View> V getStateView(Class<V> stateViewType) {
        return (V) stateViews.get(stateViewType);
    }

    public ImageView getIconImageView() {
        return iconView;
    }

    /**
     * Same as addStateViewWithSize, including the duplicate-class check and the rule that a 0 size
     * means no params.
     */
    public void addRightView(View view, int width, int height) {
        addStateViewWithSize(view, width, height);
    }

    public void appendRightView(View view) {
        addStateView(view);
    }

    public void showRightView(Class<? extends View> stateViewType) {
        showStateView(stateViewType);
    }

    public <V extends View> V getRightView(Class<V> stateViewType) {
        return getStateView(stateViewType);
    }

}
