/*
 * A MediaController that adds nothing beyond the base constructor.
 */
package lib.ui.widget;

import android.content.Context;
import android.widget.MediaController;

/**
 * The video player's play/pause and seek bar.
 */
public class CustomMediaController extends MediaController {

    public CustomMediaController(Context context) {
        super(context);
    }
}
