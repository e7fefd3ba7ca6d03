/*
 * Tests LollipopFabImpl against a real FloatingActionButton under a Material light theme. The
 * ShadowViewDelegate fake records the last shadow padding it is given and reports compat padding
 * from a field. Each test sets that field, button options or impl.size, then reads impl's fields.
 * JUnit builds a fresh instance per test, so the button, impl and recorded padding never carry
 * over between tests.
 */
package ui.fab.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.shadow.ShadowViewDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LollipopFabImplTest {

  // The delegate a caller hands in: it reports compat padding and keeps the padding it is given.
  private boolean compatPadding;
  /**
   * Stays null until impl calls setShadowPadding. It then holds left, top, right and bottom in
   * that order.
   */
  private int[] shadowPadding;
  private final ShadowViewDelegate delegate = new ShadowViewDelegate() {
    @Override public float getRadius() { return 0; }
    @Override public void setShadowPadding(int l, int t, int r, int b) { shadowPadding = new int[] {l, t, r, b}; }
    @Override public void setBackgroundDrawable(Drawable d) {}
    @Override public boolean isCompatPaddingEnabled() { return compatPadding; }
  };
  private final FloatingActionButton button = new FloatingActionButton(
      new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light));
  private final LollipopFabImpl impl = new LollipopFabImpl(button, delegate);

  @Test
  public void backgroundElevationsAndShadowPadding() {
    // A nonzero border width makes the background a ripple over a layer list, with the border at
    // index 0 beneath the shape. Border width 6 gives a stroke of 8 here.
    impl.setupBackground(ColorStateList.valueOf(Color.BLUE), null, ColorStateList.valueOf(Color.WHITE), 6);
    RippleDrawable ripple = (RippleDrawable) impl.backgroundDrawable;
    LayerDrawable layers = (LayerDrawable) ripple.getDrawable(0);
    assertSame(impl.borderDrawable, layers.getDrawable(0));
    assertSame(impl.shapeDrawable, layers.getDrawable(1));
    assertEquals(8f, impl.borderDrawable.paint.getStrokeWidth(), 0.01f);

    // With width 0 no border is built and the ripple wraps the shape directly.
    impl.setupBackground(ColorStateList.valueOf(Color.BLUE), null, ColorStateList.valueOf(Color.WHITE), 0);
    assertNull(impl.borderDrawable);
    assertSame(impl.shapeDrawable, ((RippleDrawable) impl.backgroundDrawable).getDrawable(0));

    Object before = button.getStateListAnimator();
    // Compat padding is turned on so that setElevations passes shadow padding to the delegate.
    compatPadding = true;
    button.setElevation(2f);
    impl.setElevations(2f, 3f, 12f);
    assertNotNull(button.getStateListAnimator());
    // setElevations installs a new state-list animator rather than changing the old one.
    assertNotSame(before, button.getStateListAnimator());
    // enabled and at rest: the resting elevation, with no translationZ
    button.refreshDrawableState();
    // Jumping to the current state applies the resting values at once, without animation, so the
    // elevation reads 2 immediately.
    button.jumpDrawablesToCurrentState();
    assertEquals(2f, button.getElevation(), 0f);
    assertEquals(0f, button.getTranslationZ(), 0f);
    // elevation 2 + the new pressed 12 on the sides, 1.5 times that above and below
    assertArrayEquals(new int[] {14, 21, 14, 21}, shadowPadding);
  }

  @Test
  public void paddingCases() {
    Rect rect = new Rect();
    compatPadding = false;
    button.setEnsureMinTouchTargetSize(true);
    button.setCustomSize(40);
    impl.size = 56;
    assertTrue(impl.shouldAddPadding());
    // getPadding writes all four sides of the given Rect. This is why reusing rect below shows
    // zeros instead of a leftover 8.
    impl.getPadding(rect);
    assertEquals(new Rect(8, 8, 8, 8), rect);

    // Only the min-touch-target flag changes here, and the padding drops to 0, so that flag alone
    // decides this case.
    button.setEnsureMinTouchTargetSize(false);
    impl.getPadding(rect);
    assertEquals(new Rect(0, 0, 0, 0), rect);
  }
}
