package ui.fab.impl;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.material.R;
import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.shadow.ShadowViewDelegate;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Base of the button backends: holds the button, its shape and drawables, the elevations, and
 * works out the shadow padding handed to the ShadowViewDelegate.
 */
public abstract class FabImpl {

  public static final TimeInterpolator INTERPOLATOR = AnimationUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR;

  public static final int[] PRESSED_ENABLED_STATE_SET =
      {android.R.attr.state_pressed, android.R.attr.state_enabled};
  public static final int[] FOCUSED_ENABLED_STATE_SET =
      {android.R.attr.state_focused, android.R.attr.state_enabled};
  public static final int[] HOVERED_ENABLED_STATE_SET =
      {android.R.attr.state_hovered, android.R.attr.state_enabled};
  public static final int[] ENABLED_STATE_SET = {android.R.attr.state_enabled};
  public static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
  public static final int[] EMPTY_STATE_SET = new int[0];

  public final FloatingActionButton button;
  public final ShadowViewDelegate shadowViewDelegate;
  public ShapeAppearanceModel shapeAppearance;
  public MaterialShapeDrawable shapeDrawable;
  public BorderDrawable borderDrawable;
  public Drawable rippleDrawable;
  public Drawable backgroundDrawable;
  public float elevation;
  public float hoveredFocusedTranslationZ;
  public float pressedTranslationZ;
  // The minimum touch-target size in px
  public int size;

  public FabImpl(FloatingActionButton button, ShadowViewDelegate shadowViewDelegate) {
    this.button = button;
    this.shadowViewDelegate = shadowViewDelegate;
    shapeAppearance = button.getShapeAppearanceModel();
    elevation = button.getCompatElevation();
    hoveredFocusedTranslationZ = button.getCompatHoveredFocusedTranslationZ();
    pressedTranslationZ = button.getCompatPressedTranslationZ();
    size = button.getResources().getDimensionPixelSize(R.dimen.mtrl_fab_min_touch_target);
  }

  public abstract float getElevation();

  public abstract void onAttached();

  public abstract void onPreDraw();

  public abstract void onCompatShadowChanged();

  public abstract void setupBackground(ColorStateList backgroundTint,
                                       PorterDuff.Mode backgroundMode, ColorStateList rippleColor, int borderWidth);

  public abstract void setRippleColor(ColorStateList rippleColor);

  public abstract void onStateChanged(int[] state);

  public abstract boolean requiresCompatShadow();

  public abstract void setElevations(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ);

  public abstract boolean shouldAddPadding();

  /**
   * The button's size in px from its public API: the custom size if set, else the mini or normal
   * size (an auto size counts as normal).
   */
  public int getSizeDimension() {
    if (button.getCustomSize() != FloatingActionButton.NO_CUSTOM_SIZE) {
      return button.getCustomSize();
    }
    return button.getResources().getDimensionPixelSize(button.getSize() == FloatingActionButton.SIZE_MINI
        ? R.dimen.design_fab_size_mini : R.dimen.design_fab_size_normal);
  }

  /**
   * False when the button must be padded out to the touch-target size: it ensures the minimum
   * touch-target size and is smaller than it.
   */
  public boolean usesCompatPadding() {
    return !button.shouldEnsureMinTouchTargetSize() || getSizeDimension() >= size;
  }

  /**
   * Room for the shadow: elevation plus pressedTranslationZ on the sides, half as much again at
   * the top and bottom.
   */
  public void getPadding(Rect rect) {
    float shadowSize = getElevation() + pressedTranslationZ;
    int hPadding = (int) Math.ceil(shadowSize);
    int vPadding = (int) Math.ceil(shadowSize * 1.5f);
    rect.set(hPadding, vPadding, hPadding, vPadding);
  }

  public void refreshShadow() {
    Rect rect = new Rect();
    getPadding(rect);
    shadowViewDelegate.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
  }
}
