/*
 * Draws only a stroked outline whose path the ShapeAppearancePathProvider builds from the shape
 * model. The paint's shader is a vertical LinearGradient built lazily in draw while borderDirty is
 * set; setBorderTint and any state change that alters the resolved tint colour set that flag and
 * invalidate. Alpha and colour filters go straight to the paint.
 */
package ui.fab.impl;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.ShapeAppearancePathProvider;

/**
 * Strokes the outline of a shape with a top-to-bottom gradient of the four stroke colours, each
 * laid over the border tint for the current state.
 */
public class BorderDrawable extends Drawable {

  public final ShapeAppearanceModel shapeAppearanceModel;
  public final ShapeAppearancePathProvider pathProvider = new ShapeAppearancePathProvider();
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Path path = new Path();
  public final RectF rect = new RectF();

  /**
   * Sizes the gradient's outer colour bands and decides the reported opacity.
   */
  public float borderWidth;
  public int topOuterStrokeColor;
  public int topInnerStrokeColor;
  public int endInnerStrokeColor;
  public int endOuterStrokeColor;
  public ColorStateList borderTint;
  public int currentBorderTintColor;
  // Set when the gradient must be rebuilt before the next draw
  public boolean borderDirty = true;

  public BorderDrawable(ShapeAppearanceModel shapeAppearanceModel) {
    this.shapeAppearanceModel = shapeAppearanceModel;
    paint.setStyle(Paint.Style.STROKE);
  }

  public void setBorderTint(ColorStateList tint) {
    if (tint != null) {
      // Resolves the tint for the current state right away, keeping the old colour when no state
      // matches; a null tint leaves the last resolved colour in place.
      currentBorderTintColor = tint.getColorForState(getState(), currentBorderTintColor);
    }
    borderTint = tint;
    borderDirty = true;
    invalidateSelf();
  }

  @Override
  public void draw(Canvas canvas) {
    if (borderDirty) {
      paint.setShader(createGradientShader());
      borderDirty = false;
    }
    // The stroke is centred on the outline, so the outline is inset by half the stroke.
    float halfStroke = paint.getStrokeWidth() / 2f;
    rect.set(getBounds());
    rect.inset(halfStroke, halfStroke);
    pathProvider.calculatePath(shapeAppearanceModel, 1f, rect, path);
    canvas.drawPath(path, paint);
  }

  public Shader createGradientShader() {
    Rect bounds = getBounds();
    // This is the fraction of the height taken by the border, used as the inner stops. For
    // example, a 4px border on 100px bounds gives 0.04, so the stops are 0, 0.04, 0.96 and 1.
    // Zero-height bounds give 0 instead of dividing by zero.
    float borderRatio = bounds.height() > 0 ? borderWidth / bounds.height() : 0f;
    // Each stroke colour is composited over the tint, so translucent stroke colours let the tint
    // show through.
    int[] colors = {
        ColorUtils.compositeColors(topOuterStrokeColor, currentBorderTintColor),
        ColorUtils.compositeColors(topInnerStrokeColor, currentBorderTintColor),
        ColorUtils.compositeColors(endInnerStrokeColor, currentBorderTintColor),
        ColorUtils.compositeColors(endOuterStrokeColor, currentBorderTintColor)};
    float[] positions = {0f, borderRatio, 1f - borderRatio, 1f};
    // Both x values are 0, which makes the gradient purely vertical; CLAMP repeats the end colours
    // past the bounds.
    return new LinearGradient(0, bounds.top, 0, bounds.bottom, colors, positions, Shader.TileMode.CLAMP);
  }

  @Override
  public boolean isStateful() {
    return (borderTint != null && borderTint.isStateful()) || super.isStateful();
  }

  @Override
  protected boolean onStateChange(int[] state) {
    if (borderTint != null) {
      int newColor = borderTint.getColorForState(state, currentBorderTintColor);
      // Only a real colour change rebuilds the shader and reports a change; otherwise the base
      // class decides.
      if (newColor != currentBorderTintColor) {
        currentBorderTintColor = newColor;
        borderDirty = true;
        invalidateSelf();
        return true;
      }
    }
    return super.onStateChange(state);
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
    invalidateSelf();
  }

  @Override
  public int getOpacity() {
    return borderWidth > 0 ? PixelFormat.TRANSLUCENT : PixelFormat.TRANSPARENT;
  }
}
