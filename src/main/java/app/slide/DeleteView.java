/*
 * This delete target only changes its image level; DynamicGridView does the removal itself after a
 * drop lands here.
 */
package app.slide;

import android.content.Context;
import android.widget.ImageView;

/**
 * The drop zone that deletes a cell. Its image is a level list: level 0 normally, level 2 (the
 * red icon) while a dragged cell hovers over it.
 */
public class DeleteView extends ImageView implements DropTarget {

	public DeleteView(Context context) {
		super(context);
	}

	@Override
	public void onDragStart(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		// DragController calls this when a drag enters the view, not when the drag begins, so the
		// red level shows only while a cell hovers here.
		setImageLevel(2);
	}

	@Override
	public void onDragMove(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public boolean canDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		// Because this always accepts, every release over the view deletes the dragged cell.
		return true;
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		setImageLevel(0);
	}

	@Override
	public void onDragCancel(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		// Called when the drag leaves, or ends here without a drop, restoring level 0.
		setImageLevel(0);
	}
}
