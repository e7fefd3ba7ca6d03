/*
 * Inflates a layout holding a body of tab contents and a row of headers, and wires the open and
 * close controls to listener classes. addTab puts each content view, hidden, into the body and a
 * clickable header into the row; a header click shows only its own content, or collapses the body
 * if that content is already visible. expanded tracks whether a content is shown, and close also
 * hides the tab container, shows the open control and clears opened.
 */
package com.yl.widgets.extendabletabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tabview.ResourceIds;
import app.tabview.TabCloseListener;
import app.tabview.TabOpenListener;

import com.yl.fadr.lorbelix.R;

/**
 * A tab bar that slides in from one side. Each tab is a header with a title; tapping a header
 * shows its content above the headers, tapping it again hides it.
 */
public class ExtendableTabView extends FrameLayout {

    /**
     * Both callbacks default to doing nothing, so an implementer overrides only the one it needs.
     */
    public interface TabViewListener {
        default void tabDidOpen(ExtendableTabView tabView) {
        }

        default void tabDidClose(ExtendableTabView tabView) {
        }
    }

    public Context context;
    public View rootView;
    // 0 bottom, 1 top, 2 right, any other value left
    public int slideDirection = 0;
    /**
     * expanded is true while a tab's content is shown; close clears both flags.
     */
    public boolean opened, expanded;
    public TabViewListener listener;

    public ExtendableTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_extendable_tab_view, this, true);
        rootView.findViewById(ResourceIds.tab_open).setOnClickListener(new TabOpenListener(this));
        rootView.findViewById(ResourceIds.tab_close).setOnClickListener(new TabCloseListener(this));
    }

    public void setOnEventListener(TabViewListener listener) {
        this.listener = listener;
    }

    public void addTab(String title, final View content) {
        final LinearLayout body = rootView.findViewById(ResourceIds.tab_body_ll);
        LinearLayout headers = rootView.findViewById(ResourceIds.tab_inner_ll);

        content.setVisibility(View.GONE);
        body.addView(content);

        TextView header = new TextView(context);
        header.setText(title);
        header.setPadding(32, 24, 32, 24);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header of the visible tab collapses the whole body rather than
                // toggling only this view.
                if (content.getVisibility() == View.VISIBLE) {
                    collapse();
                } else {
                    // Hides every content first, so at most one tab's content is visible at a
                    // time.
                    for (int i = 0; i < body.getChildCount(); i++) {
                        body.getChildAt(i).setVisibility(View.GONE);
                    }
                    content.setVisibility(View.VISIBLE);
                    expanded = true;
                }
            }
        });
        headers.addView(header);
    }

    public void collapse() {
        LinearLayout body = rootView.findViewById(ResourceIds.tab_body_ll);
        for (int i = 0; i < body.getChildCount(); i++) {
            body.getChildAt(i).setVisibility(View.GONE);
        }
        expanded = false;
    }

    /**
     * Collapses first, so no tab's content is left visible when the container is shown again.
     */
    public void close() {
        collapse();
        rootView.findViewById(ResourceIds.tab_cl).setVisibility(View.GONE);
        rootView.findViewById(ResourceIds.tab_open).setVisibility(View.VISIBLE);
        opened = false;
    }
}
