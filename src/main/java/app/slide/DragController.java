/*
 * Drives a single drag from start to end. startDrag records the source, view, payload and finger
 * offset, then shows the DragView. dragTo moves the copy and fires enter, leave and move on
 * targets, tracking the current one in lastTarget. drop or cancelDrag ends the drag and clears
 * every field. dragTo, drop and cancelDrag need a running drag, because they use dragView.
 */
package app.slide;

import android.content.Context;
import android.view.View;

/**
 * Runs one drag at a time: floats a DragView of the dragged view under the finger and tells the
 * DropTarget under the finger when the drag enters, moves over, leaves or drops on it. x and y
 * are screen positions.
 */
public class DragController {

	private Context context;
	private DragSource source;
	private View sourceView;
	private Object dragInfo;
	private DragView dragView;
	private DropTarget lastTarget;
	private int xOffset;
	private int yOffset;

	public DragController(Context context) {
		this.context = context;
	}

	public boolean isDragging() {
		return dragView != null;
	}

	public void startDrag(View view, DragSource source, Object dragInfo, int x, int y) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The offset is the finger's position inside the view. A finger at 300,500 over a view
		// whose corner is at 250,420 gives 50,80, which later keeps the copy under the same spot.
		xOffset = x - location[0];
		yOffset = y - location[1];
		this.source = source;
		this.sourceView = view;
		this.dragInfo = dragInfo;
		dragView = new DragView(context, view);
		dragView.show(location[0], location[1]);
		source.onViewStateChanged(view, true);
	}

	/**
	 * Moves the DragView to the finger. target is the DropTarget under it, or null.
	 */
	public void dragTo(DropTarget target, int x, int y) {
		// Continuing the example, a finger at 320,540 puts the copy's corner at 270,460.
		dragView.move(x - xOffset, y - yOffset);
		// On a target change, the old target gets cancel before the new one gets start, so at most
		// one target is entered at a time.
		if (target != lastTarget) {
			if (lastTarget != null) {
				lastTarget.onDragCancel(source, x, y, xOffset, yOffset, dragView, dragInfo);
			}
			if (target != null) {
				target.onDragStart(source, x, y, xOffset, yOffset, dragView, dragInfo);
			}
			lastTarget = target;
		}
		if (target != null) {
			target.onDragMove(source, x, y, xOffset, yOffset, dragView, dragInfo);
		}
	}

	/**
	 * Ends the drag on target (or on nothing when null). Returns true when target took the drop.
	 */
	public boolean drop(DropTarget target, int x, int y) {
		// Moving to the target first makes sure it has been entered before canDrop is asked.
		dragTo(target, x, y);
		boolean dropped = target != null && target.canDrop(source, x, y, xOffset, yOffset, dragView, dragInfo);
		if (dropped) {
			target.onDrop(source, x, y, xOffset, yOffset, dragView, dragInfo);
			// lastTarget is cleared so cancelDrag does not also send onDragCancel to the target
			// that took the drop; a target that refused still gets it.
			lastTarget = null;
		}
		cancelDrag(x, y);
		return dropped;
	}

	public void cancelDrag(int x, int y) {
		if (lastTarget != null) {
			lastTarget.onDragCancel(source, x, y, xOffset, yOffset, dragView, dragInfo);
		}
		dragView.remove();
		// The source hears false here after every drag, whether or not it was dropped.
		source.onViewStateChanged(sourceView, false);
		dragView = null;
		lastTarget = null;
		source = null;
		sourceView = null;
		dragInfo = null;
	}
}
