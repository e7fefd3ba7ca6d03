package app.tabview;

import com.yl.fadr.lorbelix.R;

// Anim resources used by the tab view, each sliding the view in from its side
public final class AnimResources {
    public static final int slide_from_bottom = R.anim.slide_from_bottom;
    public static final int slide_from_top = R.anim.slide_from_top;
    public static final int slide_from_right = R.anim.slide_from_right;
    public static final int slide_from_left = R.anim.slide_from_left;
}
