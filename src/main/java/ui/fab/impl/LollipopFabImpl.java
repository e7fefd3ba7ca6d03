/*
 * Floating action button backend that leaves shadows to the platform: elevation is set on the view
 * itself and no compat shadow is drawn. setupBackground builds the background as a ripple over the
 * shape drawable, or over a layer of border and shape when a border width is given. setElevations
 * stores the three elevation values. On API 21 exactly, onStateChanged applies them by hand; on
 * later versions a StateListAnimator animates elevation and translationZ per state. Shadow padding
 * comes from getPadding and shouldAddPadding.
 */
package ui.fab.impl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.util.Preconditions;

import com.google.android.material.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.shadow.ShadowViewDelegate;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.util.ArrayList;
import java.util.List;

public class LollipopFabImpl extends FabImpl {

  public LollipopFabImpl(FloatingActionButton view, ShadowViewDelegate shadowViewDelegate) {
    super(view, shadowViewDelegate);
  }

  @Override
  public float getElevation() {
    // Read straight from the view, since the platform holds the elevation here rather than a
    // compat shadow.
    return button.getElevation();
  }

  @Override
  public void onAttached() {
    // Attaching recalculates the shadow padding through refreshShadow.
    refreshShadow();
  }

  @Override
  public void onPreDraw() {}

  @Override
  public void onCompatShadowChanged() {}

  @Override
  public void setupBackground(ColorStateList backgroundTint,
                              PorterDuff.Mode backgroundMode, ColorStateList rippleColor, int borderWidth) {
    // shapeAppearance must be set before this call; checkNotNull throws otherwise.
    Preconditions.checkNotNull(shapeAppearance);
    // StatefulDrawable reports itself as stateful, so the tint list follows the button's drawable
    // state.
    shapeDrawable = new StatefulDrawable(shapeAppearance);
    shapeDrawable.setTintList(backgroundTint);
    // A null mode leaves the drawable's default tint mode in place.
    if (backgroundMode != null) {
      shapeDrawable.setTintMode(backgroundMode);
    }
    shapeDrawable.initializeElevationOverlay(button.getContext());

    Drawable rippleContent;

    // Any positive width adds a border drawn in four stroke colours from the material design
    // resources.
    if (borderWidth > 0) {
      Context context = button.getContext();
      Preconditions.checkNotNull(shapeAppearance);
      BorderDrawable border = new BorderDrawable(shapeAppearance);
      int topOuterColor = ContextCompat.getColor(context, R.color.design_fab_stroke_top_outer_color);
      int topInnerColor = ContextCompat.getColor(context, R.color.design_fab_stroke_top_inner_color);
      int endInnerColor = ContextCompat.getColor(context, R.color.design_fab_stroke_end_inner_color);
      int endOuterColor = ContextCompat.getColor(context, R.color.design_fab_stroke_end_outer_color);
      border.topOuterStrokeColor = topOuterColor;
      border.topInnerStrokeColor = topInnerColor;
      border.endInnerStrokeColor = endInnerColor;
      border.endOuterStrokeColor = endOuterColor;
      float width = borderWidth;
      // Only a changed width updates the paint; e.g. width 3 gives a stroke of about 4. The border
      // is then marked dirty and invalidated so it redraws.
      if (border.borderWidth != width) {
        border.borderWidth = width;
        // the paint stroke is a third wider than the border width
        border.paint.setStrokeWidth(width * 1.3333F);
        border.borderDirty = true;
        border.invalidateSelf();
      }
      border.setBorderTint(backgroundTint);
      borderDrawable = border;
      Preconditions.checkNotNull(borderDrawable);
      Preconditions.checkNotNull(shapeDrawable);
      // Layers draw in array order, so the border is drawn first and the shape over it.
      rippleContent =
              new LayerDrawable(
                      new Drawable[] {borderDrawable, shapeDrawable});
    } else {
      // Width zero or less clears any earlier border, and the ripple wraps the shape alone.
      borderDrawable = null;
      rippleContent = shapeDrawable;
    }

    rippleDrawable =
        new RippleDrawable(RippleUtils.sanitizeRippleDrawableColor(rippleColor), rippleContent, null);

    // The same ripple serves as ripple and as background, which is why setRippleColor can recolour
    // it later.
    backgroundDrawable = rippleDrawable;
  }

  @Override
  public void setRippleColor(ColorStateList rippleColor) {
    // A RippleDrawable is recoloured in place; any other non-null drawable gets a tint list, and
    // before setupBackground nothing happens.
    if (rippleDrawable instanceof RippleDrawable) {
      ((RippleDrawable) rippleDrawable).setColor(RippleUtils.sanitizeRippleDrawableColor(rippleColor));
    } else if (rippleDrawable != null) {
      rippleDrawable.setTintList(RippleUtils.sanitizeRippleDrawableColor(rippleColor));
    }
  }

  @Override
  public void onStateChanged(final int[] state) {
    // Only API 21 applies values by hand here; later versions rely on the StateListAnimator from
    // setElevations. Pressed wins over focused or hovered, and a disabled button drops to zero.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
      if (button.isEnabled()) {
        button.setElevation(elevation);
        if (button.isPressed()) {
          button.setTranslationZ(pressedTranslationZ);
        } else if (button.isFocused() || button.isHovered()) {
          button.setTranslationZ(hoveredFocusedTranslationZ);
        } else {
          button.setTranslationZ(0f);
        }
      } else {
        button.setElevation(0f);
        button.setTranslationZ(0f);
      }
    }
  }

  @Override
  public boolean requiresCompatShadow() {
    // The platform draws the shadow, so no compat shadow is needed.
    return false;
  }

  @Override
  @SuppressWarnings("NewApi") // setState is on Lollipop+
  public void setElevations(
      final float elevation, final float hoveredFocusedTranslationZ, final float pressedTranslationZ) {
    this.elevation = elevation;
    this.hoveredFocusedTranslationZ = hoveredFocusedTranslationZ;
    this.pressedTranslationZ = pressedTranslationZ;
    // On API 21 the drawable state is refreshed so the stored values can be applied per state, as
    // onStateChanged does.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
      button.refreshDrawableState();
    } else {
      // Otherwise we set up the correct elevation animators
      StateListAnimator stateListAnimator = new StateListAnimator();

      // Animate the elevation when pressed
      stateListAnimator.addState(
          PRESSED_ENABLED_STATE_SET,
          createElevationAnimator(elevation, pressedTranslationZ));

      // Animate the elevation when focused, or hovered over
      stateListAnimator.addState(
          FOCUSED_ENABLED_STATE_SET,
              createElevationAnimator(elevation, hoveredFocusedTranslationZ));
      // A StateListAnimator uses the first state set that matches, so pressed must come before
      // focused and hovered, and those before plain enabled.
      stateListAnimator.addState(
          HOVERED_ENABLED_STATE_SET,
              createElevationAnimator(elevation, hoveredFocusedTranslationZ));

      stateListAnimator.addState(ENABLED_STATE_SET, createElevationAnimator(elevation, 0f));

      // Disabled keeps the base elevation but drops translationZ to 0 over 100 ms.
      AnimatorSet set = new AnimatorSet();

      List<Animator> animators = new ArrayList<>();
      animators.add(ObjectAnimator.ofFloat(button, "elevation", elevation)
              .setDuration(0));

      // On API 22 to 24 an extra 100 ms step holds translationZ first, at the value the button had
      // when setElevations ran, delaying the drop.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
              && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
        animators.add(
            ObjectAnimator.ofFloat(button, View.TRANSLATION_Z, button.getTranslationZ())
                .setDuration(100));
      }
      animators.add(
          ObjectAnimator.ofFloat(button, View.TRANSLATION_Z, 0f).setDuration(100));

      // Played in order: elevation at once, then the optional hold, then translationZ to 0.
      set.playSequentially(animators.toArray(new Animator[0]));
      set.setInterpolator(INTERPOLATOR);
      stateListAnimator.addState(DISABLED_STATE_SET, set);

      // Elevation and translation of 0 in the empty state
      stateListAnimator.addState(
              EMPTY_STATE_SET, createElevationAnimator(0f, 0f));

      // Replaces any earlier animator, so calling setElevations again rebuilds every state from
      // the new values.
      button.setStateListAnimator(stateListAnimator);
    }

    // Shadow padding is recalculated only when padding applies, as decided by shouldAddPadding.
    if (shouldAddPadding()) {
      refreshShadow();
    }
  }

  /**
   * Elevation jumps at once (duration 0) while translationZ animates over 100 ms; both start
   * together with the shared interpolator.
   */
  public final Animator createElevationAnimator(final float elevation, final float translationZ) {
    AnimatorSet set = new AnimatorSet();
    Animator animator =
          ObjectAnimator.ofFloat(button, "elevation", elevation)
              .setDuration(0);
    set.play(animator).with(ObjectAnimator.ofFloat(button, View.TRANSLATION_Z, translationZ).setDuration(100));
    set.setInterpolator(INTERPOLATOR);
    return set;
  }

  @Override
  public boolean shouldAddPadding() {
    // True when the delegate has compat padding enabled or the button must be padded out to the
    // touch target.
    return shadowViewDelegate.isCompatPaddingEnabled() || !usesCompatPadding();
  }

  /**
   * Always reports stateful so that state changes reach the tint list set in setupBackground.
   */
  public static class StatefulDrawable extends MaterialShapeDrawable {
    public StatefulDrawable(ShapeAppearanceModel shapeAppearance) {
      super(shapeAppearance);
    }

    @Override
    public boolean isStateful() {
      return true;
    }
  }
  
  @Override
  public void getPadding(Rect rect) {
    // There are three cases: delegate compat padding defers to the superclass, no compat padding pads evenly,
    // and compat padding gives none.
    if (shadowViewDelegate.isCompatPaddingEnabled()) {
      super.getPadding(rect);
    } else if (!usesCompatPadding()) {
      // Even padding splits the gap between size and getSizeDimension; e.g. 56 and 40 give 8 per
      // side, and integer division drops an odd remainder.
      int padding = (size - getSizeDimension()) / 2;
      rect.set(padding, padding, padding, padding);
    } else {
      rect.set(0, 0, 0, 0);
    }
  }
}
