// Stand-in for the maker's flyme.support.v7.widget.CollapseButton (not served anywhere): the tab
// bar's frame: a horizontally scrolling strip (filled by TabScrollView), a title shown in place
// of the tabs while they are hidden, and a collapse button at the end.
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CollapseButton extends LinearLayout {

    protected final HorizontalScrollView scroller;
    protected final LinearLayout strip;
    private final TextView expendTitle;
    private final CollapseView collapseView;
    private boolean allowCollapse;
    private boolean forceCollapse;
    private boolean adaptTabWidth;

    public CollapseButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        scroller.addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scroller, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        expendTitle = new TextView(context);
        expendTitle.setVisibility(GONE);
        addView(expendTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        collapseView = new CollapseView(context);
        collapseView.setImageResource(android.R.drawable.arrow_down_float);
        collapseView.setVisibility(GONE);
        addView(collapseView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTabsGravity(int gravity) {
        strip.setGravity(gravity);
    }

    /**
     * With adapt set, the tabs share the bar's width instead of scrolling.
     */
    public void setAdaptTabWidth(boolean adapt) {
        adaptTabWidth = adapt;
        scroller.setFillViewport(adapt);
        for (int i = 0; i < strip.getChildCount(); i++) {
            applyTabWidth(strip.getChildAt(i));
        }
    }

    protected void applyTabWidth(View tab) {
        LayoutParams lp = (LayoutParams) tab.getLayoutParams();
        lp.width = adaptTabWidth ? 0 : LayoutParams.WRAP_CONTENT;
        lp.weight = adaptTabWidth ? 1f : 0f;
        tab.setLayoutParams(lp);
    }

    public void setAllowCollapse(boolean allowCollapse) {
        this.allowCollapse = allowCollapse;
        updateCollapseView();
    }

    public void setIsForceCollapse(boolean forceCollapse) {
        this.forceCollapse = forceCollapse;
        updateCollapseView();
    }

    private void updateCollapseView() {
        collapseView.setVisibility(allowCollapse || forceCollapse ? VISIBLE : GONE);
    }

    public void setCollapseButtonClickListener(final CollapseView.CollapseListener listener) {
        collapseView.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCollapseButtonClick(collapseView);
            }
        });
    }

    public void setCollapseButtonDrawable(Drawable drawable) {
        collapseView.setImageDrawable(drawable);
    }

    /**
     * Shows or hides the tabs; while they are hidden the expand title, if any, takes their place.
     */
    public void setTabsVisibility(int visibility, flyme.support.v7.app.ActionBar.OnModeChangeListener listener) {
        scroller.setVisibility(visibility);
        boolean showTitle = visibility != VISIBLE && !TextUtils.isEmpty(expendTitle.getText());
        expendTitle.setVisibility(showTitle ? VISIBLE : GONE);
    }

    public void setScrollTabsExpendTitle(String title) {
        expendTitle.setText(title);
    }

    public void setScrollTabsExpendTitleTextColor(int color) {
        expendTitle.setTextColor(color);
    }

    public void setScrollTabsExpendTitleTextAppearance(int resId) {
        expendTitle.setTextAppearance(resId);
    }
}
