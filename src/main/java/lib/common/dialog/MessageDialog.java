/*
 * An AlertDialog whose title, message and two buttons are set from resource ids. Each button takes
 * a View.OnClickListener, which is wrapped so that the listener receives the button that was
 * pressed. After that the dialog closes as any AlertDialog does.
 */
package lib.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Dialog with a title, a message and two buttons; a button runs its listener, then the dialog closes.
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Context context) {
        super(context);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getContext().getText(textId), forward(listener));
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getText(textId), forward(listener));
    }

    /**
     * The listener must be non-null. It is only called when the button is pressed, and
     * getButton(which) gives it the Button view for that slot.
     */
    private DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(getButton(which));
            }
        };
    }
}
