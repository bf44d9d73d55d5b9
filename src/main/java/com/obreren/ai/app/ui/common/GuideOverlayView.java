/*
 * Draws a full-screen guide overlay over a window's decor view or a given root: it dims the
 * screen, clears a hole around a target view, places a white card above or below the target with a
 * small arrow pointing at it, and runs onAdvance on each tap. The show methods build the overlay,
 * add it at full size and post refreshTarget. That method turns the target's global visible bounds
 * into overlay coordinates and requests layout. onLayout then places the card in positionCard, and
 * onDraw paints from the fields that step set. dismiss removes the overlay from its parent.
 */
package com.obreren.ai.app.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class GuideOverlayView extends FrameLayout {

  /**
   * All sizes below are in dp and are multiplied by screen density through dp() before use.
   */
  private static final float CARD_CORNER_RADIUS = 20f;
  private static final float TARGET_RADIUS = 16f;
  private static final float TARGET_INSET = 8f;
  private static final float ARROW_HALF_WIDTH = 5f;
  private static final float ARROW_HEIGHT = 6f;
  private static final float ARROW_EDGE_MARGIN = 25f;
  private static final float TARGET_GAP = 14f;
  private static final float CARD_MAX_WIDTH = 343f;
  private static final float CARD_SIDE_MARGIN = 16f;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Rect targetRect = new Rect();
  private final Rect overlayRect = new Rect();
  private final RectF cardRect = new RectF();
  private final RectF cutoutRect = new RectF();
  private final Path arrowPath = new Path();
  private final Runnable onAdvance;
  private final View targetView;
  private final boolean dimBackground;
  private final float density;
  private final PorterDuffXfermode clearMode =
      new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

  private boolean hasTarget;
  private boolean pointArrowDown = true;
  private float arrowCenterX;
  private final View cardView;

  private GuideOverlayView(
      Context context,
      View targetView,
      View cardView,
      boolean dimBackground,
      Runnable onAdvance) {
    super(context);
    this.targetView = targetView;
    this.dimBackground = dimBackground;
    this.onAdvance = onAdvance;
    this.density = getResources().getDisplayMetrics().density;
    // A software layer gives the view its own bitmap, so the CLEAR cutout erases only this view's
    // dim fill and the target shows through.
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    // A FrameLayout skips onDraw unless this is turned off.
    setWillNotDraw(false);
    setFocusable(true);
    setClickable(true);
    this.cardView = cardView;
    // Starts at the maximum width; onSizeChanged narrows it on small screens.
    LayoutParams cardParams =
        new LayoutParams((int) dp(CARD_MAX_WIDTH), LayoutParams.WRAP_CONTENT);
    addView(cardView, cardParams);
  }

  public static GuideOverlayView show(
      Activity activity,
      View targetView,
      int layoutRes,
      Runnable onAdvance) {
    return show(activity.getWindow(), targetView, layoutRes, true, onAdvance);
  }

  public static GuideOverlayView show(
      Window window,
      View targetView,
      int layoutRes,
      Runnable onAdvance) {
    return show(window, targetView, layoutRes, true, onAdvance);
  }

  public static GuideOverlayView show(
      Window window,
      View targetView,
      int layoutRes,
      boolean dimBackground,
      Runnable onAdvance) {
    // The decor view covers the whole window, so the overlay spans it completely.
    ViewGroup root = (ViewGroup) window.getDecorView();
    return show(root, targetView, layoutRes, dimBackground, onAdvance);
  }

  public static GuideOverlayView show(
      ViewGroup root,
      View targetView,
      View cardView,
      boolean dimBackground,
      Runnable onAdvance) {
    GuideOverlayView overlay =
        new GuideOverlayView(root.getContext(), targetView, cardView, dimBackground, onAdvance);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    root.addView(overlay, params);
    // Posted because before attachment isAttachedToWindow is false and the target would be treated
    // as missing.
    overlay.post(overlay::refreshTarget);
    return overlay;
  }

  public static GuideOverlayView show(
      ViewGroup root,
      View targetView,
      int layoutRes,
      boolean dimBackground,
      Runnable onAdvance) {
    View cardView = LayoutInflater.from(root.getContext()).inflate(layoutRes, root, false);
    return show(root, targetView, cardView, dimBackground, onAdvance);
  }

  public void dismiss() {
    ViewGroup parent = (ViewGroup) getParent();
    if (parent != null) {
      parent.removeView(this);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    LayoutParams cardParams = (LayoutParams) cardView.getLayoutParams();
    // On a screen 360dp wide the card is min(343, 360 - 32) = 328dp.
    cardParams.width = (int) Math.min(dp(CARD_MAX_WIDTH), w - dp(CARD_SIDE_MARGIN) * 2f);
    cardView.setLayoutParams(cardParams);
    refreshTarget();
  }

  private void refreshTarget() {
    // Any failure empties targetRect, which later centers the card with no cutout or arrow.
    if (!isAttachedToWindow()
        || targetView == null
        || !targetView.isShown()
        || !targetView.getGlobalVisibleRect(targetRect)
        || !getGlobalVisibleRect(overlayRect)) {
      targetRect.setEmpty();
    } else {
      // Subtracting the overlay's global origin gives local coordinates: a target at global top
      // 500 in an overlay starting at global top 80 ends at top 420.
      targetRect.offset(-overlayRect.left, -overlayRect.top);
    }
    // Layout leads to onLayout and positionCard, which places the card from this rectangle.
    requestLayout();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    positionCard();
  }

  private void positionCard() {
    int cardWidth = cardView.getMeasuredWidth();
    int cardHeight = cardView.getMeasuredHeight();
    int cardLeft = (getWidth() - cardWidth) / 2;
    int cardTop;
    hasTarget = !targetRect.isEmpty();

    // Above is preferred when the space over the target fits the card plus the gap. With a 200px
    // card, a 28px gap and a target top of 300, the card top is 72 and the arrow points down.
    // Otherwise the card goes below if it fits there. Failing both, it is centered and hasTarget
    // is cleared, which also drops the cutout.
    if (!targetRect.isEmpty() && targetRect.top >= cardHeight + dp(TARGET_GAP)) {
      cardTop = (int) (targetRect.top - cardHeight - dp(TARGET_GAP));
      pointArrowDown = true;
    } else if (hasTarget && getHeight() - targetRect.bottom >= cardHeight + dp(TARGET_GAP)) {
      cardTop = (int) (targetRect.bottom + dp(TARGET_GAP));
      pointArrowDown = false;
    } else {
      cardTop = (getHeight() - cardHeight) / 2;
      hasTarget = false;
    }

    cardView.layout(cardLeft, cardTop, cardLeft + cardWidth, cardTop + cardHeight);
    cardRect.set(cardLeft, cardTop, cardLeft + cardWidth, cardTop + cardHeight);

    if (hasTarget) {
      // Keeps the arrow at least 25dp inside the card's edges: a target centered at 5dp on a card
      // from 16dp to 344dp gets its arrow at 41dp.
      arrowCenterX = Math.max(
          cardRect.left + dp(ARROW_EDGE_MARGIN),
          Math.min(cardRect.right - dp(ARROW_EDGE_MARGIN), targetRect.centerX()));
    }
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (dimBackground) {
      paint.setStyle(Paint.Style.FILL);
      // Alpha 153 of 255 is about sixty percent black.
      paint.setColor(Color.argb(153, 0, 0, 0));
      canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

      if (hasTarget) {
        cutoutRect.set(targetRect);
        cutoutRect.inset(-dp(TARGET_INSET), -dp(TARGET_INSET));
        paint.setXfermode(clearMode);
        // Despite its name this is the gap between width and height; within 4dp the target counts
        // as round and gets an oval hole, otherwise a rounded rectangle.
        float width = Math.abs(targetRect.width() - targetRect.height());
        if (width <= dp(4f)) {
          canvas.drawOval(cutoutRect, paint);
        } else {
          canvas.drawRoundRect(cutoutRect, dp(TARGET_RADIUS), dp(TARGET_RADIUS), paint);
        }
        // Reset so the card and arrow drawn next are painted instead of cleared.
        paint.setXfermode(null);
      }
    }

    // The card rectangle stays empty until positionCard first runs, so nothing is drawn before
    // layout.
    if (!cardRect.isEmpty()) {
      paint.setColor(Color.WHITE);
      paint.setStyle(Paint.Style.FILL);
      canvas.drawRoundRect(cardRect, dp(CARD_CORNER_RADIUS), dp(CARD_CORNER_RADIUS), paint);

      if (hasTarget) {
        drawArrow(canvas);
      }
    }
  }

  private void drawArrow(Canvas canvas) {
    float halfWidth = dp(ARROW_HALF_WIDTH);
    // The arrow's base lies on the card edge facing the target and its tip extends 6dp toward it.
    float edgeY = pointArrowDown ? cardRect.bottom : cardRect.top;
    float tipY = pointArrowDown ? edgeY + dp(ARROW_HEIGHT) : edgeY - dp(ARROW_HEIGHT);
    arrowPath.reset();
    arrowPath.moveTo(arrowCenterX - halfWidth, edgeY);
    arrowPath.lineTo(arrowCenterX + halfWidth, edgeY);
    arrowPath.lineTo(arrowCenterX, tipY);
    arrowPath.close();
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawPath(arrowPath, paint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only the release triggers onAdvance, giving one call per tap; returning true consumes every
    // event so views underneath get no touches.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      onAdvance.run();
    }
    return true;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Intercepting everything keeps touches from the card's children, so a tap on the card also
    // advances.
    return true;
  }

  private float dp(float value) {
    return value * density;
  }
}
