/*
 * DropTarget calls arrive from DragController in order: onDragStart on entering, onDragMove on
 * each move while over the target, then canDrop and onDrop, or onDragCancel.
 */
package app.slide;

/**
 * A view a dragged item can be dropped on. x and y are the finger's screen position; xOffset and
 * yOffset are the finger's position inside the dragged view.
 */
public interface DropTarget {

	/**
	 * The drag has entered this target.
	 */
	void onDragStart(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	void onDragMove(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	/**
	 * Asked once, at release; returning false turns the drop into onDragCancel.
	 */
	boolean canDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	/**
	 * The drag has left this target, or ended on it without a drop.
	 */
	void onDragCancel(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);
}
