/*
 * A full-area status overlay that switches between loading, load-error, no-data and no-network
 * panels inside one inflated layout. Each show method makes this view visible, shows its own
 * panel, hides the other panels, and starts or stops the LoadingView animator. Tip text color and
 * the two tip images come from XML attributes with defaults and can be changed later through
 * setters. Click handlers for retry and network settings are supplied by the caller through
 * setRetryListeners.
 */
package com.meizu.desktopbackup.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.common.widget.EmptyView;
import com.meizu.common.widget.LoadingView;
import com.meizu.desktopbackup.R;

public class RefreshView extends FrameLayout {
    private View rootView;
    private EmptyView noDataView;
    private LoadingView loadingView;
    private EmptyView errorView;
    private EmptyView noNetworkView;

    private RelativeLayout errorContainer;
    private RelativeLayout noNetworkContainer;

    private Button reloadButton;
    private LinearLayout setNetLayout;

    private int tipTextColor;
    private int noNetworkTipImage;
    private int loadErrorTipImage;
    private View loadingLayout;
    private TextView loadingTextView;

    private Context context;

    public RefreshView(Context context) {
        this(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * readAttributes must come first, because initViews applies the images and color it stores.
     */
    public RefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_refresh_view, this);

        rootView = view.findViewById(R.id.rootView);
        errorContainer = (RelativeLayout) view.findViewById(R.id.rl_error_view);
        errorView = (EmptyView) view.findViewById(R.id.error_view);
        // The error and no-network panels start hidden; the loading layout and the no-data view
        // keep the visibility set in the layout.
        errorContainer.setVisibility(GONE);

        noNetworkContainer = (RelativeLayout) view.findViewById(R.id.rl_no_network_view);
        noNetworkView = (EmptyView) view.findViewById(R.id.no_network_view);
        noNetworkContainer.setVisibility(GONE);

        reloadButton = (Button) view.findViewById(R.id.btn_reload);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        noDataView = (EmptyView) view.findViewById(R.id.no_data_view);
        loadingLayout = view.findViewById(R.id.loading_layout);
        loadingTextView = (TextView) view.findViewById(R.id.loading_text_view);
        setNetLayout = (LinearLayout) view.findViewById(R.id.ll_setNet);

        applyTipImages();
        applyTipTextColor();
    }


    private void applyTipTextColor() {
        // Opaque black is the attribute default and means "not set", so the themed colors stay.
        // For example, setTipTextColor(0xff000000) leaves the text colors unchanged.
        if (tipTextColor != 0xff000000) {
            loadingTextView.setTextColor(tipTextColor);
            noDataView.setTitleColor(tipTextColor);
            errorView.setTitleColor(tipTextColor);
            noNetworkView.setTitleColor(tipTextColor);
        }
    }

    private void applyTipImages() {
        setNoNetworkTipImageSrc(noNetworkTipImage);
        setLoadErrorTipImageSrc(loadErrorTipImage);
    }


    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RefreshView);
        tipTextColor = typedArray.getColor(R.styleable.RefreshView_refreshTipTextColor, 0xff000000);
        // Without these attributes, the built-in network-error and load-failed drawables are used.
        noNetworkTipImage = typedArray.getResourceId(R.styleable.RefreshView_refreshNoNetworkImage, R.drawable.net_error);
        loadErrorTipImage = typedArray.getResourceId(R.styleable.RefreshView_refreshErrorImage, R.drawable.load_failed);
        typedArray.recycle();

    }


    public void setTipTextColor(int tipTextColor) {
        this.tipTextColor = tipTextColor;
        applyTipTextColor();
    }

    public int getNoNetworkTipImageSrc() {
        return noNetworkTipImage;
    }

    /**
     * Stores the id and applies it to the no-network panel right away, so it can be called at any
     * time after construction.
     */
    public void setNoNetworkTipImageSrc(int noNetworkTipImage) {
        this.noNetworkTipImage = noNetworkTipImage;
        noNetworkView.setImageResource(this.noNetworkTipImage);
    }

    public int getLoadErrorTipImageSrc() {
        return loadErrorTipImage;
    }

    public void setLoadErrorTipImageSrc(int loadErrorTipImage) {
        this.loadErrorTipImage = loadErrorTipImage;
        errorView.setImageResource(this.loadErrorTipImage);
    }

    /**
     * Applies the color to the inflated root view as well as to this view.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        rootView.setBackground(new ColorDrawable(color));
    }

    public void showLoading() {
        showLoadingRes(R.string.mc_loading_view_text);
    }

    public void showLoadingRes(int textId) {
        showLoadingText(getResources().getString(textId));
    }

    public void showLoadingText(String text) {
        setVisibility(VISIBLE);
        loadingLayout.setVisibility(VISIBLE);
        // Only the loading state starts the animator; every other show method, hideView and
        // setVisibility(GONE) stop it.
        loadingView.startAnimator();
        loadingTextView.setText(text);
        errorContainer.setVisibility(GONE);
        noDataView.setVisibility(GONE);
        noNetworkContainer.setVisibility(GONE);
    }

    public void showLoadError(String errorMsg) {
        // A null or empty message falls back to the default load-error string, the same one that
        // showLoadErrorDefault passes.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = context.getString(R.string.tip_load_error);
        }

        setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        loadingView.stopAnimator();
        errorContainer.setVisibility(VISIBLE);
        errorView.setTitle(errorMsg);
        noDataView.setVisibility(GONE);
        noNetworkContainer.setVisibility(GONE);

    }

    public void showLoadErrorDefault() {
        showLoadError(context.getString(R.string.tip_load_error));
    }

    public void showNoData(String msg) {
        setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        loadingView.stopAnimator();
        errorContainer.setVisibility(GONE);
        noDataView.setVisibility(VISIBLE);
        // The title view inside the no-data EmptyView is made clickable each time this state is
        // shown.
        noDataView.findViewById(R.id.empty_title).setClickable(true);
        if (!TextUtils.isEmpty(msg)) {
            noDataView.setTitle(msg);
        } else {
            noDataView.setTitle(context.getString(R.string.no_data));
        }
        noNetworkContainer.setVisibility(GONE);
    }

    public void showNoDataDefault() {
        showNoData(null);
    }

    @Override
    public void setVisibility(int visibility) {
        // Going GONE also stops the loading view's animator, as every non-loading state does.
        super.setVisibility(visibility);
        if (visibility == GONE) {
            loadingView.stopAnimator();
        }
    }

    /**
     * Sets both handlers in one call; calling it again replaces both.
     */
    public void setRetryListeners(OnClickListener reload, OnClickListener setNet) {
        reloadButton.setOnClickListener(reload);
        setNetLayout.setOnClickListener(setNet);
    }

    public boolean isErrorShowing() {
        // Checks the error container the show methods toggle as well as this view.
        return getVisibility() == VISIBLE && errorContainer.getVisibility() == VISIBLE;
    }

    public void showNoNetwork(String msg) {

        setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        loadingView.stopAnimator();
        errorContainer.setVisibility(GONE);
        noDataView.setVisibility(GONE);
        noNetworkContainer.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(msg)) {
            noNetworkView.setTitle(msg);
        } else {
            // With no message, the default network-settings prompt string is shown.
            noNetworkView.setTitle(context.getString(R.string.mz_wif_setting_dialog_message));
        }
    }

    public void showNoNetworkDefault() {
        showNoNetwork(null);
    }

    /**
     * Has the same effect as setVisibility(GONE), which also stops the animator.
     */
    public void hideView() {
        loadingView.stopAnimator();
        setVisibility(GONE);
    }
}
