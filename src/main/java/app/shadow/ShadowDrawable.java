/*
 * Draws a soft drop shadow around a wrapped drawable and shrinks that drawable's bounds to leave
 * room for the shadow. setShadowSize normalizes the sizes and marks the drawable dirty. The next
 * draw then rebuilds a quarter-ring corner path and two gradient paints. It stamps that path at
 * all four corners, joins them with straight gradient strips, and rotates the whole shadow about
 * the content centre. getPadding reports matching insets so a host can reserve space, and
 * onBoundsChange only sets dirty, so geometry is always recomputed lazily.
 */
package app.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.mirerio.stagfuel.R;

import androidx.appcompat.graphics.drawable.DrawableWrapper;
import androidx.core.content.ContextCompat;

public final class ShadowDrawable extends DrawableWrapper {
    public static final int FLAG_NONE = 0;
    /**
     * getPadding uses this for the extra inset a rounded corner needs: 1 − cos 45° ≈ 0.293 of the
     * corner radius.
     */
    public static final double COS_45_DEGREES = Math.cos(Math.toRadians(45.0d));

    public final int colorStart;
    public final int colorMid;
    public final int colorEnd;
    public final Paint cornerPaint;
    public final RectF contentBounds;
    public final Paint edgePaint;
    public final float cornerRadius;

    public float shadowSize;
    public float maxShadowSize;
    public float shadowPadding;
    public float rotation;
    public boolean addCornerPadding = true;
    /**
     * Set by size or bounds changes; draw clears it once the path, content bounds and shaders are
     * rebuilt.
     */
    public boolean dirty = true;
    /**
     * Becomes true the first time a shadow size above the maximum is clamped, and nothing here
     * resets it.
     */
    public boolean sizesClamped = false;

    /**
     * Created on the first rebuild and reused on later ones through reset.
     */
    public Path shadowPath;

    public final void setShadowSize(float shadowSize, float maxShadowSize) {
        // Negative sizes are rejected before any field changes.
        if (shadowSize < 0.0f || maxShadowSize < 0.0f) {
            throw new IllegalArgumentException("invalid shadow size");
        }
        // Both sizes are rounded down to an even number of pixels
        float shadowSizeRounded = Math.round(shadowSize);
        if (shadowSizeRounded % 2 == 1) {
            shadowSizeRounded--;
        }

        float maxSizeRounded = Math.round(maxShadowSize);
        if (maxSizeRounded % 2 == 1) {
            maxSizeRounded--;
        }

        // The shadow can't exceed the maximum. For example, 13 and 9 become 12 and 8, so the
        // shadow is clamped to 8.
        if (shadowSizeRounded > maxSizeRounded) {
            if (!this.sizesClamped) {
                this.sizesClamped = true;
            }
            shadowSizeRounded = maxSizeRounded;
        }
        // Unchanged sizes return early, so repeated calls with the same values cause no redraw.
        if (this.shadowSize == shadowSizeRounded && this.maxShadowSize == maxSizeRounded) {
            return;
        }
        this.shadowSize = shadowSizeRounded;
        this.maxShadowSize = maxSizeRounded;
        // Padding is 1.5 times the rounded shadow size, rounded again, so a shadow of 8 gives 12.
        this.shadowPadding = Math.round(this.shadowSize * 1.5f);
        this.dirty = true;
        invalidateSelf();
    }

    @Override
    public final void draw(Canvas canvas) {
        float radius;
        float leftRight;
        float topBottom;
        int cornerSaveCount;
        int bottomRightSaveCount;
        if (this.dirty) {
            Rect bounds = getBounds();
            float verticalOffset = this.maxShadowSize * 1.5f;
            // The inset is maxShadowSize horizontally and 1.5 times that vertically. Bounds
            // 0,0,100,100 with a maximum of 8 give content 8,12,92,88.
            this.contentBounds.set(bounds.left + this.maxShadowSize, bounds.top + verticalOffset, bounds.right - this.maxShadowSize, bounds.bottom - verticalOffset);
            // The wrapped drawable's bounds are truncated to ints and set only here, during a
            // rebuild.
            getWrappedDrawable().setBounds((int) this.contentBounds.left, (int) this.contentBounds.top, (int) this.contentBounds.right, (int) this.contentBounds.bottom);
            // The path is built around the origin as a top-left corner: innerRect is the corner
            // circle and outerRect widens it by shadowPadding.
            RectF innerRect = new RectF(-this.cornerRadius, -this.cornerRadius, this.cornerRadius, this.cornerRadius);
            RectF outerRect = new RectF(innerRect);
            outerRect.inset(-this.shadowPadding, -this.shadowPadding);
            if (this.shadowPath == null) {
                this.shadowPath = new Path();
            } else {
                this.shadowPath.reset();
            }
            this.shadowPath.setFillType(Path.FillType.EVEN_ODD);
            // Traces a quarter ring: out along the x axis to the outer circle, along the outer arc
            // to the top, then back along the inner arc, closed, with EVEN_ODD fill.
            this.shadowPath.moveTo(-this.cornerRadius, 0.0f);
            this.shadowPath.rLineTo(-this.shadowPadding, 0.0f);
            this.shadowPath.arcTo(outerRect, 180.0f, 90.0f, false);
            this.shadowPath.arcTo(innerRect, 270.0f, -90.0f, false);
            this.shadowPath.close();
            // Equals cornerRadius plus shadowPadding, the outer circle's radius.
            float gradientRadius = -outerRect.top;
            // RadialGradient needs a positive radius, so when both radius and padding are zero the
            // corner paint keeps its previous shader.
            if (gradientRadius > 0.0f) {
                // Marks where the ring starts. With radius 8 and padding 12 this is 0.4 and
                // midOffset is 0.3, so the stops are 0, 0.4, 0.7 and 1, and the area inside the
                // corner circle stays transparent.
                radius = this.cornerRadius / gradientRadius;
                int[] cornerColors = new int[]{0, this.colorStart, this.colorMid, this.colorEnd};
                float midOffset = (1.0f - radius) / 2.0f;
                Shader cornerShader = new RadialGradient(0.0f, 0.0f, gradientRadius, cornerColors, new float[]{0.0f, radius, radius + midOffset, 1.0f}, Shader.TileMode.CLAMP);
                this.cornerPaint.setShader(cornerShader);
            }
            float innerTop = innerRect.top;
            float outerTop = outerRect.top;
            int[] edgeColors = new int[]{this.colorStart, this.colorMid, this.colorEnd};
            float[] edgeStops = new float[]{0.0f, 0.5f, 1.0f};
            // Runs vertically from the inner edge at −r to the outer edge at −r − p with the same
            // colours as the ring, so strips drawn above the corner origin blend into it.
            Shader edgeShader = new LinearGradient(0.0f, innerTop, 0.0f, outerTop, edgeColors, edgeStops, Shader.TileMode.CLAMP);
            this.edgePaint.setShader(edgeShader);
            this.edgePaint.setAntiAlias(false);
            this.dirty = false;
        }
        int saveCount = canvas.save();
        // Everything up to the outer restore rotates about the content centre; the wrapped
        // drawable drawn after that restore is not rotated.
        canvas.rotate(this.rotation, this.contentBounds.centerX(), this.contentBounds.centerY());
        float edgeOuter = (-this.cornerRadius) - this.shadowPadding;
        // Straight strips are drawn only when a side is longer than two corner radii; otherwise
        // only the corners appear.
        boolean horizontalFits = this.contentBounds.width() - (this.cornerRadius * 2.0f) > 0.0f;
        int drawVerticalEdges = this.contentBounds.height() - (this.cornerRadius * 2.0f) > 0.0f ? 1 : 0;
        boolean drawHorizontalEdges = horizontalFits;
        // Per-corner scale factors. With radius 8 and shadow 8, size = 8/12 ≈ 0.667, leftRight =
        // 8/14 ≈ 0.571 and topBottom = 8/8 = 1.
        float size = this.cornerRadius / (this.shadowSize - ((1.0f - 0.5f) * this.shadowSize) + this.cornerRadius);
        leftRight = this.cornerRadius / (this.shadowSize - (0.25f * this.shadowSize) + this.cornerRadius);
        topBottom = this.cornerRadius / (this.shadowSize - (this.shadowSize * 1.0f) + this.cornerRadius);
        cornerSaveCount = canvas.save();
        // Moves the origin to the top-left corner circle's centre and draws the path unrotated.
        // Undoing the x scale then lets the top strip span width − 2r.
        canvas.translate(this.contentBounds.left + this.cornerRadius, this.contentBounds.top + this.cornerRadius);
        canvas.scale(size, leftRight);
        canvas.drawPath(this.shadowPath, this.cornerPaint);
        if (drawHorizontalEdges) {
            canvas.scale(1.0f / size, 1.0f);
            canvas.drawRect(0.0f, edgeOuter, this.contentBounds.width() - (2.0f * this.cornerRadius), -this.cornerRadius, this.edgePaint);
        }
        canvas.restoreToCount(cornerSaveCount);
        bottomRightSaveCount = canvas.save();
        canvas.translate(this.contentBounds.right - this.cornerRadius, this.contentBounds.bottom - this.cornerRadius);
        canvas.scale(size, topBottom);
        // The 180° turn points the path and strip downward. This strip's inner limit is −r + p, so
        // it reaches p past the corner circle's inner edge.
        canvas.rotate(180.0f);
        canvas.drawPath(this.shadowPath, this.cornerPaint);
        if (drawHorizontalEdges) {
            canvas.scale(1.0f / size, 1.0f);
            canvas.drawRect(0.0f, edgeOuter, this.contentBounds.width() - (2.0f * this.cornerRadius), (-this.cornerRadius) + this.shadowPadding, this.edgePaint);
        }
        canvas.restoreToCount(bottomRightSaveCount);
        cornerSaveCount = canvas.save();
        canvas.translate(this.contentBounds.left + this.cornerRadius, this.contentBounds.bottom - this.cornerRadius);
        canvas.scale(size, topBottom);
        // The 270° turn here and the 90° turn below face the same path and strips left and right,
        // with strips of length height − 2r.
        canvas.rotate(270.0f);
        canvas.drawPath(this.shadowPath, this.cornerPaint);
        if (drawVerticalEdges != 0) {
            canvas.scale(1.0f / topBottom, 1.0f);
            canvas.drawRect(0.0f, edgeOuter, this.contentBounds.height() - (2.0f * this.cornerRadius), -this.cornerRadius, this.edgePaint);
        }
        canvas.restoreToCount(cornerSaveCount);
        cornerSaveCount = canvas.save();
        canvas.translate(this.contentBounds.right - this.cornerRadius, this.contentBounds.top + this.cornerRadius);
        canvas.scale(size, leftRight);
        canvas.rotate(90.0f);
        canvas.drawPath(this.shadowPath, this.cornerPaint);
        if (drawVerticalEdges != 0) {
            canvas.scale(1.0f / leftRight, 1.0f);
            canvas.drawRect(0.0f, edgeOuter, this.contentBounds.height() - (2.0f * this.cornerRadius), -this.cornerRadius, this.edgePaint);
        }
        canvas.restoreToCount(cornerSaveCount);
        canvas.restoreToCount(saveCount);
        // The wrapped content is drawn last, over the shadow, within the content bounds set during
        // the rebuild.
        super.draw(canvas);
    }

    @Override
    public final boolean getPadding(Rect outRect) {
        // Vertical padding starts at 1.5 times the maximum and horizontal padding at the maximum,
        // matching draw's insets, and addCornerPadding adds 0.293·r to each. With a maximum of 8
        // and radius 8, vertical is ceil(14.34) = 15 and horizontal is ceil(10.34) = 11.
        float amt = this.maxShadowSize * 1.5f;
        if (this.addCornerPadding) {
            amt = (float) ((1.0d - COS_45_DEGREES) * this.cornerRadius + amt);
        }
        int vertical = (int) Math.ceil((double) amt);
        float horizontalAmt = this.maxShadowSize;
        if (this.addCornerPadding) {
            horizontalAmt = (float) ((1.0d - COS_45_DEGREES) * this.cornerRadius + horizontalAmt);
        }
        int horizontal = (int) Math.ceil((double) horizontalAmt);
        outRect.set(horizontal, vertical, horizontal, vertical);
        return true;
    }

    public ShadowDrawable(Context context, Drawable drawable, float cornerRadius, float shadowSize, float maxShadowSize) {
        super(drawable);
        this.colorStart = ContextCompat.getColor(context, R.color.design_fab_shadow_start_color);
        this.colorMid = ContextCompat.getColor(context, R.color.design_fab_shadow_mid_color);
        this.colorEnd = ContextCompat.getColor(context, R.color.design_fab_shadow_end_color);
        this.cornerPaint = new Paint(5);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        // The radius is rounded to whole pixels once and never changes.
        this.cornerRadius = (float) Math.round(cornerRadius);
        this.contentBounds = new RectF();
        // Copies cornerPaint's flags and style, then turns off anti-aliasing for the strips.
        this.edgePaint = new Paint(this.cornerPaint);
        this.edgePaint.setAntiAlias(false);
        // Runs last because it can invalidate. If both sizes round to zero it returns early,
        // leaving padding at 0 while dirty stays true from its initializer.
        setShadowSize(shadowSize, maxShadowSize);
    }

    @Override
    public final int getOpacity() {
        return -3;
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        // Only flags a rebuild; the path, content bounds and wrapped bounds change on the next
        // draw.
        this.dirty = true;
    }

    @Override
    public final void setAlpha(int alpha) {
        // Applies alpha to both paints so the shadow fades together with the wrapped drawable.
        super.setAlpha(alpha);
        this.cornerPaint.setAlpha(alpha);
        this.edgePaint.setAlpha(alpha);
    }
}
