/*
 * Shows a progress dialog whose body is a frame animation instead of the standard indicator.
 * create gives an indeterminate, non-cancelable instance themed with R.style.MyTheme. onCreate
 * loads the custom layout and takes the AnimationDrawable from the image's background; show starts
 * it and dismiss stops it. Dialog.show runs onCreate on first display, so the animation field is
 * set before show starts it.
 */
package renveno.android.mobile.total.videomaker.slideshowcreator.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

public class AnimatedProgressDialog extends ProgressDialog {
    private AnimationDrawable animation;

    public AnimatedProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressDialog create(Context context) {
        AnimatedProgressDialog dialog = new AnimatedProgressDialog(context, R.style.MyTheme);
        dialog.setIndeterminate(true);
        // Back presses do not close it, so the caller has to call dismiss.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        this.animation.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_progress_dialog);
        ImageView animationImageView = (ImageView) findViewById(R.id.animation);
        animationImageView.setBackgroundResource(R.drawable.custom_progress_dialog_animation);
        this.animation = (AnimationDrawable) animationImageView.getBackground();
    }

    @Override
    public void show() {
        super.show();
        this.animation.start();
    }
}
