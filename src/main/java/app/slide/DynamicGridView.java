/*
 * Ties touch handling to the drag machinery. Each cell forwards its touches to onTouch, which
 * records the raw finger position and feeds the swipe detector. Its long click goes to
 * onLongClick, which starts the drag. While a drag runs, onInterceptTouchEvent claims the gesture,
 * and onTouchEvent finds the target under the finger on each event to move or end the drag.
 */
package app.slide;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A grid of ItemAdapter cells. A tap on a cell reports onItemClick. A long press picks the cell
 * up through the DragController: dropped on another cell the two swap (ItemAdapter.swapItems and
 * onDrop), dropped on the DeleteView it is removed (ItemAdapter.removeItem and onDragOutSide).
 * The cells hand their click, long click and touch to this view (see ItemAdapter.getView).
 */
public class DynamicGridView extends GridView implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	public interface DynGridViewListener {
		void onItemClick(View view, int position, int actionCode);

		void onItemLongClick(View view, int position, int actionCode);

		void onDrop(int oldPosition, int newPosition);

		void onDragOutSide(int position, int dropPosition);

		void onDragStarted();

		void onDragEnded();

		void onSwipeLeft();

		void onSwipeRight();

		void onSwipeUp();

		void onSwipeDown();
	}

	private DynGridViewListener listener;
	private DeleteView deleteView;
	private DragController dragController;
	private GestureDetector swipeDetector;
	/**
	 * Holds the adapter position of the cell being dragged; it is set at each drag start and not
	 * cleared afterwards.
	 */
	private int dragPosition = INVALID_POSITION;
	/**
	 * touchX and touchY are the raw screen coordinates of the latest touch, the same space as the
	 * getLocationOnScreen values DragController uses.
	 */
	private int touchX;
	private int touchY;

	public DynamicGridView(Context context) {
		super(context);
	}

	public void setDynGridViewListener(DynGridViewListener listener) {
		this.listener = listener;
	}

	public void setDeleteView(DeleteView deleteView) {
		this.deleteView = deleteView;
	}

	public void setDragController(DragController dragController) {
		this.dragController = dragController;
	}

	/**
	 * When enabled, a fling over the cells reports onSwipeLeft/Right/Up/Down.
	 */
	public void setSwipeEnabled(boolean swipeEnabled) {
		// Passing false drops the detector, so onTouch stops reporting flings; when enabled, a
		// listener must already be set.
		swipeDetector = !swipeEnabled ? null : new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The axis with the larger speed decides the direction: velocityX -900 with
				// velocityY 300 reports onSwipeLeft.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX > 0) listener.onSwipeRight(); else listener.onSwipeLeft();
				} else {
					if (velocityY > 0) listener.onSwipeDown(); else listener.onSwipeUp();
				}
				return true;
			}
		});
	}

	/**
	 * A badge click (view id -5) is reported with action code -5, a cell click with 0.
	 */
	@Override
	public void onClick(View view) {
		listener.onItemClick(view, getPositionForView(view), view.getId() == -5 ? -5 : 0);
	}

	@Override
	public boolean onLongClick(View view) {
		int position = getPositionForView(view);
		// The long click is reported before any checks, so the listener hears it even when no drag
		// starts.
		listener.onItemLongClick(view, position, 0);
		// A drag needs a controller, a cell still in the adapter and an enabled item; otherwise
		// returning false lets normal long-click handling continue. The view must implement
		// DragSource, or the cast throws.
		if (dragController == null || position == INVALID_POSITION || !((DragSource) view).isItemEnabled()) {
			return false;
		}
		dragPosition = position;
		// The adapter item at that position becomes the drag payload, and the touchX and touchY
		// values from the last onTouch set the finger offset.
		dragController.startDrag(view, (DragSource) view, getAdapter().getItem(position), touchX, touchY);
		listener.onDragStarted();
		return true;
	}

	/**
	 * Remembers where the finger is on screen, so a long press knows where the drag starts.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		touchX = (int) event.getRawX();
		touchY = (int) event.getRawY();
		if (swipeDetector != null) {
			swipeDetector.onTouchEvent(event);
		}
		// Returning false leaves the event to the cell, so its click and long click still fire.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Once a drag runs, the rest of the gesture comes here instead of to the cell.
		return (dragController != null && dragController.isDragging()) || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dragController == null || !dragController.isDragging()) {
			return super.onTouchEvent(event);
		}
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		int[] location = new int[2];
		getLocationOnScreen(location);
		// pointToPosition takes grid-relative coordinates, so the grid's screen origin is
		// subtracted first.
		int dropPosition = pointToPosition(x - location[0], y - location[1]);
		DropTarget target = null;
		// The delete view is checked first, so it wins over a cell lying under it.
		if (deleteView != null && isOver(deleteView, x, y)) {
			target = deleteView;
		} else if (dropPosition != INVALID_POSITION) {
			// Children exist only for visible rows: with first visible position 6, position 8 is
			// child 2. That child must implement DropTarget.
			target = (DropTarget) getChildAt(dropPosition - getFirstVisiblePosition());
		}

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				dragController.dragTo(target, x, y);
				break;
			case MotionEvent.ACTION_UP:
				if (dragController.drop(target, x, y)) {
					ItemAdapter adapter = (ItemAdapter) getAdapter();
					// A deletion reports onDragOutSide before removeItem, while a swap calls
					// swapItems before onDrop. Dropping a cell on itself changes nothing.
					if (target == deleteView) {
						listener.onDragOutSide(dragPosition, dropPosition);
						adapter.removeItem(dragPosition);
					} else if (dropPosition != dragPosition) {
						adapter.swapItems(dragPosition, dropPosition);
						listener.onDrop(dragPosition, dropPosition);
					}
				}
				// Reported after every release, whether or not the drop was taken.
				listener.onDragEnded();
				break;
			case MotionEvent.ACTION_CANCEL:
				dragController.cancelDrag(x, y);
				listener.onDragEnded();
				break;
		}
		return true;
	}

	/**
	 * Bounds are half-open: a 100 px wide view at x 40 covers 40 through 139. A hidden view never
	 * matches.
	 */
	private static boolean isOver(View view, int x, int y) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return view.isShown() && x >= location[0] && x < location[0] + view.getWidth()
				&& y >= location[1] && y < location[1] + view.getHeight();
	}
}
