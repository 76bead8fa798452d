package app.slide;

import android.view.View;

/**
 * A view that can be picked up and dragged by the DragController.
 */
public interface DragSource {

	/**
	 * Only an enabled item may start a drag.
	 */
	boolean isItemEnabled();

	/**
	 * Called with true when a drag of view starts and with false when it ends.
	 */
	void onViewStateChanged(View view, boolean dragging);
}
