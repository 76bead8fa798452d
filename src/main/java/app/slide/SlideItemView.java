/*
 * Builds one slide tile as a RelativeLayout from a SlideItem. The tile holds a background icon and
 * a padded holder with a Glide-loaded thumbnail at the top and the title at the bottom. When the
 * item has a badge, a badge image sits in the top-right corner. As a drag source and drop target,
 * the tile accepts every drop but does nothing on any drag callback. isItemEnabled is the only one
 * that reads the item.
 */
package app.slide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

class SlideItemView extends RelativeLayout implements DragSource, DropTarget
{

	SlideItem item;
	ImageView badge;
	private int thumbWidth;
	public SlideItemView(Context context, SlideItem item)
	{
		super(context);

		this.item = item;

		setId(item.getId());
		{

			ImageView bg = new ImageView(context);
		int bgImgResourceId = item.getIconRes();

			bg.setImageResource(bgImgResourceId);

			// The icon spans the item's width and height, centered; children added later are drawn
			// over it.
			LayoutParams bgLayout = new LayoutParams(this.item.getWidth(), this.item.getHeight());
			bgLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

			addView(bg, bgLayout);

		}
		
		{
			RelativeLayout backgroundHolder = new RelativeLayout(context);
			// The holder is the same size as the tile, so its padding shrinks the room left for
			// the image and title.
			backgroundHolder.setPadding(this.item.getPadding(), this.item.getPadding(), this.item.getPadding(), this.item.getPadding());

			
			
			LayoutParams backgroundHolderLayout = new LayoutParams(this.item.getWidth(), this.item.getHeight());
			backgroundHolderLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(backgroundHolder, backgroundHolderLayout);

			{

			ImageView img = new ImageView(context);
				
				img.setId(R.id.titleId);
				// Holder children are narrowed by twice the padding, e.g. a 200-pixel tile with
				// 10-pixel padding leaves 180 pixels.
				LayoutParams imgLayout = new LayoutParams(this.item.getWidth()-2*this.item.getPadding(), ViewGroup.LayoutParams.WRAP_CONTENT);
				imgLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				imgLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
				String path = item.getPath();
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				// The thumbnail is decoded as a square one third of the screen width wide,
				// whatever the tile size, then center-cropped.
				thumbWidth = metrics.widthPixels/3;
				img.getWidth();
				img.getHeight();
				RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(path).centerCrop();
				requestBuilder.thumbnail(0.5f);
				// The load drawable shows until the load finishes, and the error drawable replaces
				// it if loading fails.
				requestBuilder.override(thumbWidth,thumbWidth).placeholder(R.drawable.load).error(R.drawable.error).into(img);
				backgroundHolder.addView(img, imgLayout);
			}
			if(item.hasBadge()){
				LayoutParams badgeLayout;

				// The branches differ only in the resource shown; both size the badge to its
				// content.
				if(item.isChecked()){
					int badgeImgResourceId = item.getCheckedRes();
		
					badge = new ImageView(context);
				badge.setImageResource(badgeImgResourceId);
		
					badgeLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
				}
				else{
					int badgeImgResourceId = item.getUncheckedRes();
					
					badge = new ImageView(context);
					badge.setImageResource(badgeImgResourceId);
					
					badgeLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				
				badgeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				badgeLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
				// The badge is added to the tile rather than the holder, so the holder's padding
				// does not shift it from the corner.
				addView(badge, badgeLayout);
			}
			
				TextView txt = new TextView(context);
				// Title text is 12sp gray with a black shadow, centered, and pinned to the
				// holder's bottom.
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				txt.setTextColor(Color.GRAY);
				txt.setShadowLayer(2, 1, 1, Color.BLACK);
				txt.setText(item.getTitle());
				txt.setGravity(Gravity.CENTER);

				LayoutParams txtLayout = new LayoutParams(this.item.getWidth()-2*this.item.getPadding(), ViewGroup.LayoutParams.WRAP_CONTENT);
				txtLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
				txtLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				backgroundHolder.addView(txt, txtLayout);

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onViewStateChanged(View view, boolean dragging) {
	}

	@Override
	public void onDragStart(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragMove(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public boolean canDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		// Any drop is accepted, while onDrop itself does nothing.
		return true;
	}

	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragCancel(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}


	@Override
	public boolean isItemEnabled() {
		return item.isEnabled();
	}
	
	/**
	 * Null when the item has no badge; ItemAdapter checks for that before using it.
	 */
	public ImageView getBadge(){
		return badge;
	}
}
