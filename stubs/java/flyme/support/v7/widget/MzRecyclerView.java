// Stand-in for the maker's flyme.support.v7.widget.MzRecyclerView (not served anywhere): the
// served RecyclerView with item click and long-click listeners in the style of AdapterView. The
// listener interfaces keep the shrunk names k and l (method a) their callers use.
package flyme.support.v7.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class MzRecyclerView extends RecyclerView {

    private k onItemClickListener;
    private l onItemLongClickListener;

    public MzRecyclerView(Context context) {
        this(context, null);
    }

    public MzRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                bindListeners(child);
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
    }

    public void setOnItemClickListener(k listener) {
        onItemClickListener = listener;
        bindAttachedChildren();
    }

    public void setOnItemLongClickListener(l listener) {
        onItemLongClickListener = listener;
        bindAttachedChildren();
    }

    private void bindAttachedChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            bindListeners(getChildAt(i));
        }
    }

    /**
     * A row gets a click (long-click) listener only while one is set on the list, so rows stay
     * unclickable otherwise. A row without an adapter position (being removed) reports nothing.
     */
    private void bindListeners(View child) {
        if (onItemClickListener != null) {
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getChildAdapterPosition(v);
                    if (onItemClickListener != null && position != NO_POSITION) {
                        onItemClickListener.a(MzRecyclerView.this, v, position, getChildItemId(v));
                    }
                }
            });
        }
        if (onItemLongClickListener != null) {
            child.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getChildAdapterPosition(v);
                    return onItemLongClickListener != null && position != NO_POSITION
                            && onItemLongClickListener.a(MzRecyclerView.this, v, position, getChildItemId(v));
                }
            });
        }
    }

    /**
     * Item click listener (AdapterView.OnItemClickListener): parent, row view, adapter position
     * and stable id (NO_ID without stable ids).
     */
    public interface k {
        void a(RecyclerView parent, View view, int position, long id);
    }

    /**
     * Item long-click listener; returns whether it consumed the long click.
     */
    public interface l {
        boolean a(RecyclerView parent, View view, int position, long id);
    }
}
