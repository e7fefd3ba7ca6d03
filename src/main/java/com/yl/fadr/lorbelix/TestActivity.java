/*
 * Shows a test screen where touching the text or image view wraps it in a cover frame with close,
 * resize and drag handles. Touch handlers pass the touched view to highlightView, which records it
 * in targetView, sizes the inner frame around it, places the handles on its corners and shows the
 * cover. The cover fields are filled in onCreate and are public, so the listener objects, which
 * are each given this activity, can reach them.
 */
package com.yl.fadr.lorbelix;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.lorbelix.listener.DragTouchListener;
import app.lorbelix.listener.HideTwoViewsClickListener;
import app.lorbelix.listener.HeightResizeTouchListener;
import app.lorbelix.listener.HideViewClickListener;
import app.lorbelix.listener.WidthResizeTouchListener;

public class TestActivity extends AppCompatActivity {

    /**
     * Root layout; its click listener is given this activity.
     */
    public ConstraintLayout mainLayout;
    public ConstraintLayout coverLayout;
    public ConstraintLayout coverInnerLayout;
    /**
     * Last view passed to highlightView; it stays null until the first touch.
     */
    public View targetView;

    // Places the cover frame and its handles around the touched view and shows the cover.
    public static void highlightView(TestActivity activity, View targetView) {
        activity.targetView = targetView;
        // The frame sits 10 px outside the target on each side, so a view at x=100 that is 50 wide
        // gives a frame at x=90 that is 70 wide, with its right edge at 160. Target X/Y are
        // relative to the target's own parent, so the frame lines up only when that parent and the
        // cover share an origin.
        activity.coverInnerLayout.setX(targetView.getX() - 10);
        activity.coverInnerLayout.setY(targetView.getY() - 10);
        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) activity.coverInnerLayout.getLayoutParams();
        p.width = targetView.getWidth() + 20;
        p.height = targetView.getHeight() + 20;
        activity.coverInnerLayout.setLayoutParams(p);
        ImageView imgClose, imgResizeH, imgResizeW;
        imgClose = activity.findViewById(R.id.cover_close);
        imgResizeH = activity.findViewById(R.id.cover_resize);
        imgResizeW = activity.findViewById(R.id.cover_resize_2);
        // Uses p.width and p.height rather than the frame's measured size, because the new layout
        // params only take effect on the next layout pass. Each icon is centred on a corner: close
        // on top-right, the height handle on top-left and the width handle on bottom-left.
        imgClose.setX(activity.coverInnerLayout.getX() + p.width - imgClose.getWidth() / 2);
        imgClose.setY(activity.coverInnerLayout.getY() - imgClose.getHeight() / 2);
        imgResizeH.setX(activity.coverInnerLayout.getX() - imgResizeH.getWidth() / 2);
        imgResizeH.setY(activity.coverInnerLayout.getY() - imgResizeH.getHeight() / 2);
        imgResizeW.setX(activity.coverInnerLayout.getX() - imgResizeW.getWidth() / 2);
        imgResizeW.setY(activity.coverInnerLayout.getY() + p.height - imgResizeW.getHeight() / 2);
        activity.coverLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Toolbar toolbar = findViewById(R.id.test_toolbar);
        // The toolbar must become the action bar before setTitle, so that the title is shown on
        // it.
        setSupportActionBar(toolbar);
        setTitle(R.string.test_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These fields must be set before highlightView runs, since it reads them on every touch.
        coverLayout = findViewById(R.id.test_cover);
        coverInnerLayout = findViewById(R.id.cover_inner);
        mainLayout = findViewById(R.id.main);
        mainLayout.setOnClickListener(new HideViewClickListener(this));
        ImageView imgClose = findViewById(R.id.cover_close);
        imgClose.setOnClickListener(new HideTwoViewsClickListener(this));
        ImageView imgResizeH = findViewById(R.id.cover_resize);
        imgResizeH.setOnTouchListener(new HeightResizeTouchListener(this));
        ImageView imgResizeW = findViewById(R.id.cover_resize_2);
        imgResizeW.setOnTouchListener(new WidthResizeTouchListener(this));
        ImageView imgPosition = findViewById(R.id.cover_position);
        imgPosition.setOnTouchListener(new DragTouchListener(this));

        TextView tv = findViewById(R.id.test_tv);
        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the down event, so this view receives the rest of the
                // gesture and highlightView runs again on every move and up event.
                highlightView(TestActivity.this, v);
                return true;
            }
        });
        ImageView iv = findViewById(R.id.test_iv);
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                highlightView(TestActivity.this, v);
                return true;
            }
        });
    }
}
