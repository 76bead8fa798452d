/*
 * A view the size of its bitmap that draws the bitmap at its own origin. One-finger drags move it
 * by changing its x and y, and each new position is clamped so it stays inside its parent. Touch
 * positions are read in screen coordinates, so moving the view does not alter the deltas it uses.
 */
package photoedit.core.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap sticker the user drags with one finger. It is as large as its bitmap and stays
 * within its parent, so a capture of the parent includes it where it was left.
 */
public class StickerView extends View {
    private final Bitmap bitmap;
    private float lastX;
    private float lastY;

    public StickerView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout size is ignored. The view always measures as the bitmap's own size.
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are stored. View-relative coordinates would shift as the
                // view moves and make the drag jitter.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // This assumes the parent is a View, which is true when the sticker sits in a
                // layout.
                View parent = (View) getParent();
                float x = getX() + event.getRawX() - lastX;
                float y = getY() + event.getRawY() - lastY;
                // room is the parent size minus the sticker size, so the sticker's far edge cannot
                // pass the parent's far edge.
                setX(within(x, parent.getWidth() - getWidth()));
                setY(within(y, parent.getHeight() - getHeight()));
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Keeps a position between 0 and the room left in the parent; a sticker larger than its
     * parent may move only as far as keeps the parent covered.
     */
    private static float within(float pos, int room) {
        // With room 200, -20 becomes 0 and 250 becomes 200. With room -50 (sticker larger than
        // parent), -80 becomes -50 and 10 becomes 0.
        return Math.max(Math.min(0, room), Math.min(pos, Math.max(0, room)));
    }
}
