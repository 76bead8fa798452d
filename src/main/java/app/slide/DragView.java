/*
 * Draws a snapshot of the dragged view into a bitmap and shows it in a separate panel window. show
 * adds the window, move repositions it, and remove takes it away and frees the bitmap. Call show
 * before move, and nothing after remove.
 */
package app.slide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * The floating, half transparent copy of the dragged view. It lives in its own window above the
 * activity, so it can move over every view of the screen.
 */
public class DragView extends View {

	private Bitmap bitmap;
	private Paint paint = new Paint();
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;

	public DragView(Context context, View view) {
		super(context);
		// Width and height are clamped to at least 1, because a bitmap of size 0 cannot be
		// created, for example for a view that has not been laid out yet.
		bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// An alpha of 160 out of 255 draws the copy about 63% opaque.
		paint.setAlpha(160);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}

	/**
	 * Shows the copy with its top-left corner at the screen position x, y.
	 */
	public void show(int x, int y) {
		// NOT_TOUCHABLE lets touches fall through to the views below, so the grid keeps receiving
		// the gesture. NOT_FOCUSABLE leaves input focus with the activity.
		params = new WindowManager.LayoutParams(bitmap.getWidth(), bitmap.getHeight(), x, y,
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		// With left-top gravity, x and y are the window's top-left corner in screen pixels.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		windowManager.addView(this, params);
	}

	public void move(int x, int y) {
		params.x = x;
		params.y = y;
		windowManager.updateViewLayout(this, params);
	}

	public void remove() {
		windowManager.removeView(this);
		bitmap.recycle();
	}
}
