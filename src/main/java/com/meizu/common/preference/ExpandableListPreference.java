/*
 * Shows the chosen entry as a summary and, on click, animates an inline list of entries open or
 * shut so the user can pick one in place. Entries and values come from styled attributes, and each
 * bind of onBindView wires the list adapter, the summary text and the container's start height.
 * onClick and collapse flip the shared expanded flag and drive ExpandAnimator, which animates the
 * container's bottom margin, the fades and the arrow rotation. A pick asks the change listener,
 * stores the value through setValue, and posts a delayed collapse. Clicks are ignored while the
 * animator's running flag or locked is set.
 */
package com.meizu.common.preference;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.common.R;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class ExpandableListPreference extends Preference {

    /**
     * Flipped as soon as an animation starts, not when it ends, and read by onBindView to restore
     * visibility on rebind without animating.
     */
    public boolean expanded = false;
    private ListView expandListView;
    private LinearLayout container;
    private TextView summaryView;
    private ImageView pullIcon;
    /**
     * Milliseconds; the height animation uses all of it and each fade uses a fraction of it.
     */
    private int animationDuration = 400;
    private EntryAdapter adapter;
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String value;
    private boolean valueSet;
    /**
     * Used only to post collapseRunnable after a list item is picked.
     */
    private Handler handler = new Handler();
    /**
     * While true, both row clicks and list item clicks are ignored, the same as during an
     * animation.
     */
    private boolean locked = false;
    private Runnable collapseRunnable = new Runnable() {
        @Override
        public void run() {
            collapse();
        }
    };
    private ExpandAnimator animator;

    public ExpandableListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandableListPreference, 0, 0);
        entries = a.getTextArray(R.styleable.ExpandableListPreference_mcEntries);
        entryValues = a.getTextArray(R.styleable.ExpandableListPreference_mcEntryValues);
        a.recycle();
        setLayoutResource(R.layout.mc_expandable_preference_layout);

        animator = new ExpandAnimator();
        // The offset is the negative inner list margin, added to the collapsed margin in play().
        // For example, a 240 px height and a 16 px margin give a collapsed bottom margin of -256.
        animator.setExtraOffset(-context.getResources().getDimensionPixelSize(R.dimen.mc_expandable_preference_inner_list_margin));
    }

    public ExpandableListPreference(Context context) {
        this(context, null);
    }

    public ExpandableListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        expandListView = (ListView) view.findViewById(R.id.expand_listview);
        adapter = new EntryAdapter(getContext(), entries);
        summaryView = (TextView) view.findViewById(android.R.id.summary);
        pullIcon = (ImageView) view.findViewById(R.id.pull_icon);
        // With no entries, no adapter or item listener is set and the container keeps its laid-out
        // height.
        if (entries != null && entries.length > 0) {
            // Falls back to the first entry when the stored value matches no entry value. For
            // example, value "x" with values {"a","b"} makes getSelectedIndex return -1, so entry
            // 0 is shown and checked.
            int checkedPosition = 0;
            if (getSelectedIndex() != -1) {
                checkedPosition = getSelectedIndex();
            }
            // The Preference summary and the bound summary view are both set, because the view is
            // found fresh on every bind.
            setSummary(entries[checkedPosition]);
            summaryView.setText(entries[checkedPosition]);
            adapter.setCheckedPosition(checkedPosition);
            adapter.notifyDataSetChanged();

            if (expanded) {
                // hide collapsed summary when expand
                summaryView.setVisibility(View.INVISIBLE);
            } else {
                summaryView.setVisibility(View.VISIBLE);
            }
            expandListView.setAdapter(adapter);
            adapter.setListView(expandListView);
            expandListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            expandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picks made during an animation are dropped entirely, with no check change
                    // and no collapse.
                    if (isAnimating() || locked) {
                        return;
                    }
                    adapter.setCheckedPosition(position);
                    adapter.notifyDataSetChanged();
                    // Without entry values, the check mark moves but the stored value is
                    // unchanged, and the list still collapses.
                    if (entryValues != null) {
                        // change preference value
                        String newEntryValue = entryValues[position].toString();
                        // The change listener can veto the new value. The summary and setValue
                        // are only reached when it accepts; a veto checks the kept entry again.
                        if (callChangeListener(newEntryValue)) {
                            // set collapsed summary
                            summaryView.setText(entries[position]);
                            // set summary when collapsed
                            setSummaryInternal(entries[position]);
                            setValue(newEntryValue);
                        } else {
                            // A veto puts the check back on the kept value's row. Math.max keeps
                            // the index at 0 when the kept value matches no entry, matching the
                            // fallback used on bind.
                            adapter.setCheckedPosition(Math.max(getSelectedIndex(), 0));
                            expandListView.setItemChecked(Math.max(getSelectedIndex(), 0), true);
                        }
                    }
                    // The collapse runs 200 ms after the check change. collapse() does nothing if
                    // the list was already collapsed by then.
                    handler.postDelayed(collapseRunnable, 200);
                }
            });
        }
        container = (LinearLayout) view.findViewById(R.id.container);
        // Zero specs mean UNSPECIFIED, so this yields the container's natural height with its
        // current content.
        container.measure(0, 0);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        // set the expandable container initial height
        if (entries != null && entries.length > 0) {
            // The measured height is multiplied by the entry count, so 48 px with 5 entries gives
            // 240 px. ExpandAnimator reads this value as contentHeight.
            layoutParams.height = container.getMeasuredHeight() * entries.length;
        }
        // Restores the state without animation after a rebind. Collapsed uses GONE here, while an
        // animated collapse leaves the container INVISIBLE.
        if (expanded) {
            container.setVisibility(View.VISIBLE);
            container.setFocusable(false);
        } else {
            container.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onClick() {
        // Blocks starting a second animation over a running one, since start() resets margin and
        // alpha on the shared views.
        if (isAnimating() || locked) {
            return;
        }

        if (expanded) {
            animator.start(container, pullIcon, summaryView, ExpandAnimator.MODE_COLLAPSE, animationDuration);
            animator.play();
            expanded = false;
        } else {
            animator.start(container, pullIcon, summaryView, ExpandAnimator.MODE_EXPAND, animationDuration);
            animator.play();
            expanded = true;
        }

    }

    /**
     * Called by the delayed runnable after a pick. Unlike onClick, it does not check isAnimating
     * or locked.
     */
    public void collapse() {
        if (expanded) {
            animator.start(container, pullIcon, summaryView, ExpandAnimator.MODE_COLLAPSE, animationDuration);
            animator.play();
            expanded = false;
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current value field is the fallback if nothing is persisted; it is
        // null unless setValue already ran. Otherwise the XML default from onGetDefaultValue is
        // used.
        setValue(restoreValue ? getPersistedString(value) : (String) defaultValue);
    }

    /**
     * The first call always persists, even when equal to the current value, so the initial value
     * gets saved. notifyChanged fires only when the text actually differs, null included.
     */
    public void setValue(String value) {
        final boolean changed = !TextUtils.equals(this.value, value);
        if (changed || !valueSet) {
            this.value = value;
            valueSet = true;
            persistString(value);
            if (changed) {
                notifyChanged();
            }
        }
    }

    public String getValue() {
        return value;
    }

    public int findIndexOfValue(String value) {
        if (value != null && entryValues != null) {
            // Scans from the end, so when entry values repeat, the last matching index wins.
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default value is read from XML as a plain string.
        return a.getString(index);
    }

    private int getSelectedIndex() {
        return findIndexOfValue(value);
    }

    /**
     * Presents the entry texts as rows and marks checkedPosition checked on the list view as rows
     * are built. setListView must be called before the checked row is drawn.
     */
    private class EntryAdapter extends BaseAdapter {
        private CharSequence[] items;
        private int checkedPosition = -1;
        private Context context;
        private ListView listView;
        private class ViewHolder {
            public CheckedTextView checkedTextView;
        }

        public EntryAdapter(Context context, CharSequence[] items) {
            this.context = context;
            this.items = items;
        }

        public int getCount() {
            // Assumes items is non-null; onBindView only attaches the adapter when entries exist.
            return items.length;
        }

        public Object getItem(int position) {
            return items[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the row's layout params are set explicitly below
                // with the fixed item height.
                convertView = inflater.inflate(R.layout.mc_expandable_preference_list_item, null);
                viewHolder.checkedTextView = (CheckedTextView) convertView;
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelOffset(R.dimen.mc_expandable_preference_list_item_height)));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.checkedTextView.setText(items[position]);

            // Only sets a check, never clears one. In single-choice mode, ListView unchecks the
            // previous row itself.
            if (position == checkedPosition) {
                listView.setItemChecked(position, true);
            }

            return convertView;
        }

        public void setCheckedPosition(int checkedPosition) {
            this.checkedPosition = checkedPosition;
        }

        public void setListView(ListView listView) {
            this.listView = listView;
        }
    }

    /**
     * Use is two-step: start() captures the views and sets their starting margin, visibility and
     * alpha, then play() builds and runs the animators from that state. play() relies on the
     * fields that start() sets.
     */
    public class ExpandAnimator {
        public static final int MODE_EXPAND = 0;
        public static final int MODE_COLLAPSE = 1;
        private View contentView, collapsedView;
        private View arrowView;
        private LinearLayout.LayoutParams contentParams;
        private int contentHeight;
        private int fromMargin, toMargin;
        private float fromFraction, toFraction;
        private int extraOffset = 0;
        private int mode;
        private long duration;
        private boolean running = false;

        public void start(View contentView, View arrowView, View collapsedView, int mode, long duration) {
            this.contentView = contentView;
            this.collapsedView = collapsedView;
            this.arrowView = arrowView;
            this.mode = mode;
            this.duration = duration;

            contentParams = (LinearLayout.LayoutParams) this.contentView.getLayoutParams();
            // Taken from the height that onBindView computed, so the container must have been
            // bound first.
            contentHeight = contentParams.height;

            if (this.mode == MODE_EXPAND) {
                // An expand starts with the content pulled fully up by its own height, and a
                // collapse starts fully open. play() then animates from its own starting margin,
                // which includes extraOffset.
                contentParams.bottomMargin = -contentHeight;
            } else {
                contentParams.bottomMargin = 0;
            }

            this.contentView.setVisibility(View.VISIBLE);
            this.contentView.setAlpha(this.mode == MODE_EXPAND?0f:1f);
            this.collapsedView.setVisibility(View.VISIBLE);
            this.collapsedView.setAlpha(this.mode == MODE_EXPAND?1f:0f);
        }

        public void play() {
            if (mode == MODE_EXPAND) {
                // Example: contentHeight 240 and extraOffset -16 give an expand from -256 to 0; a
                // collapse runs the reverse.
                fromMargin = -contentHeight + extraOffset;
                toMargin = 0;
                fromFraction = 0f;
                toFraction = 1f;
            } else if (mode == MODE_COLLAPSE) {
                fromMargin = 0;
                toMargin = -contentHeight + extraOffset;
                fromFraction = 1f;
                toFraction = 0f;
            }

            AnimatorSet animatorSet = new AnimatorSet();

            // The summary fades opposite to the content. With duration 400, expand fades the
            // summary out over 0–160 ms, while collapse fades it in over 240–400 ms because of the
            // 60% delay.
            ValueAnimator collapsedFader = ValueAnimator.ofFloat(toFraction, fromFraction);
            collapsedFader.setDuration((int)(duration * 0.4));
            if (mode == MODE_COLLAPSE) {
                collapsedFader.setStartDelay((int)(duration * 0.6));
            }
            collapsedFader.setInterpolator(createInterpolator());
            collapsedFader.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    collapsedView.setAlpha((Float) animation.getAnimatedValue());
                }
            });
            collapsedFader.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {
                }

                // The final visibility is set once the fade ends, so an expanded summary is
                // INVISIBLE rather than just transparent.
                public void onAnimationEnd(Animator animator) {
                    // show or hide the collapsed summary once its fade ends
                    if (mode == MODE_COLLAPSE) {
                        collapsedView.setVisibility(View.VISIBLE);
                    } else {
                        collapsedView.setVisibility(View.INVISIBLE);
                    }
                }

                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationRepeat(Animator animator) {
                }
            });

            ValueAnimator contentFader = ValueAnimator.ofFloat(fromFraction, toFraction);
            // With duration 400, expand fades the content in over 160–360 ms, and collapse fades
            // it out over 0–200 ms.
            contentFader.setDuration((int)(duration * 0.5));
            if (mode == MODE_EXPAND) {
                contentFader.setStartDelay((int)(duration * 0.4));
            }
            contentFader.setInterpolator(createInterpolator());
            contentFader.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    contentView.setAlpha((Float) animation.getAnimatedValue());
                }
            });

            // animate bottomMargin of contentView
            final ValueAnimator heightAnimator = ValueAnimator.ofInt(fromMargin, toMargin);
            heightAnimator.setInterpolator(createInterpolator());

            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The range is contentHeight minus extraOffset, and fraction is the progress
                    // from 0 to 1. For example, a range of 256 and a value of -128 on expand give
                    // 0.5, which turns the arrow to 90°.
                    final int range = Math.abs(fromMargin - toMargin);
                    float fraction = (float) Math.abs((Integer) animation.getAnimatedValue() - fromMargin) / range;

                    // rotate arrowView
                    if (mode == MODE_EXPAND) {
                        arrowView.setRotation(fraction * 180f);
                    } else {
                        arrowView.setRotation((1 - fraction) * 180f);
                    }

                    contentParams.bottomMargin = (Integer) animation.getAnimatedValue();
                    // Skips the layout request while a layout pass is already running on the view.
                    if (!contentView.isInLayout()) {
                        contentView.requestLayout();
                    }
                }
            });

            heightAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    contentView.setVisibility(View.VISIBLE);
                    running = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                    heightAnimator.removeAllUpdateListeners();
                    heightAnimator.removeAllListeners();
                    // A collapsed container is left INVISIBLE with its negative margin still
                    // applied, not GONE.
                    if (mode == MODE_COLLAPSE) {
                        contentView.setVisibility(View.INVISIBLE);
                    }
                    // The height animation spans the whole duration, and every fade ends within it
                    // (the latest ends at 1.0 on collapse), so running covers the full set.
                    running = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            heightAnimator.setDuration(duration);
            animatorSet.playTogether(heightAnimator, contentFader, collapsedFader);
            animatorSet.start();
        }

        public void setExtraOffset(int extraOffset) {
            this.extraOffset = extraOffset;
        }

        private Interpolator createInterpolator() {
            // Uses a PathInterpolator on API 21 and later, and a cubic ease-out before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return new PathInterpolator(0.33f, 0f, 0.1f, 1f);
            }
            return new CubicEaseOutInterpolator();
        }

        public boolean isRunning() {
            return running;
        }

        private class CubicEaseOutInterpolator implements Interpolator {
            public float getInterpolation(float t) {
                // Ease-out curve: t = 0.5 gives 1 - 0.125 = 0.875.
                return (float)(1 - Math.pow(1 - t, 3));
            }
        }
    }

    /**
     * Used to gate onClick and item clicks.
     */
    public boolean isAnimating() {
        if (animator != null) {
            return animator.isRunning();
        }
        return false;
    }

    /**
     * Writes Preference's private mSummary by reflection instead of calling setSummary. Any
     * failure is only printed, leaving the summary as it was.
     */
    private void setSummaryInternal(CharSequence summary){
        Field field = null;
        try {
            field = Preference.class.getDeclaredField("mSummary");
            field.setAccessible(true);
            field.set(this, summary);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    public CharSequence[] getEntries() {
        return entries;
    }

    /**
     * Takes effect on the next bind. Item clicks index entryValues by list position, so
     * entryValues must be at least as long as entries.
     */
    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    /**
     * Returns null when the value matches no entry, unlike the bound view, which falls back to the
     * first entry.
     */
    public CharSequence getSelectedEntry() {
        int index = getSelectedIndex();
        return index >= 0 && entries != null ? entries[index] : null;
    }
}
