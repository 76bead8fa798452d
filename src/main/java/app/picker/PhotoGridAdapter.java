/*
 * Shows the photos of the current directory in a grid. While the first directory is shown, up to
 * three fixed header cells for camera, Facebook and Instagram come before the photos. The header
 * flags and directoryIndex drive getHeaderCount, which getItemCount, getItemViewType and
 * onBindViewHolder all use to map positions to photo indices. Header cells get click handlers that
 * forward the click, set once when the cell is created. Photo cells get their image, selected
 * state and handlers on every bind, and tapping the mark may toggle the shared selection.
 */
package app.picker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import renveno.android.mobile.total.videomaker.slideshowcreator.R;

import app.picker.listener.PhotoClickListener;
import app.picker.listener.PhotoSelectListener;
import app.picker.model.Directory;
import app.picker.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BasePhotoAdapter<PhotoGridAdapter.PhotoViewHolder>
{
	/**
	 * Edge length for decoded thumbnails, a third of the screen width, e.g. 360 pixels on a
	 * 1080-pixel-wide display.
	 */
	private final int thumbSize;
	private LayoutInflater inflater;
	private Context context;
	private PhotoSelectListener selectListener = null;
	private PhotoClickListener clickListener = null;

	private View.OnClickListener cameraClickListener = null;
	private View.OnClickListener instagramClickListener = null;
	private View.OnClickListener facebookClickListener = null;

	/**
	 * All three headers are on by default, but they appear only for directory index 0.
	 */
	private boolean showCamera = true;
	private boolean showFacebook = true;
	private boolean showInstagram = true;

	public static class PhotoViewHolder extends RecyclerView.ViewHolder
	{
		private ImageView photoView;
		private View selectedMark;

		public PhotoViewHolder(View itemView)
		{
			super(itemView);
			photoView = itemView.findViewById(R.id.iv_photo);
			selectedMark = itemView.findViewById(R.id.v_selected);
		}
	}

	public PhotoGridAdapter(Context context, List<Directory> directories)
	{
		this.directories = directories;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		thumbSize = metrics.widthPixels/3;
	}

	@Override
	public int getItemCount()
	{
		// The empty check keeps getCurrentPhotos from indexing an empty list; with no directories
		// the count is just the header cells.
		int count = (directories.size() == 0) ? 0 : getCurrentPhotos().size();
		if(getHeaderCount() > 0)
		{
			return count + getHeaderCount();
		}
		else
		{
			return count;
		}
	}

	/**
	 * With the camera hidden and the other two shown, Facebook is position 0 and Instagram is
	 * getHeaderCount() - 1 = 1; with only Instagram shown, it is position 0.
	 */
	@Override
	public int getItemViewType(int position)
	{
		// 100 is camera, 102 Facebook, 103 Instagram and 101 a photo. The shown header cells
		// come first, in that order.
		if(isCameraVisible() && position == 0)
			return 100;
		else if(isFacebookVisible() && position == (isCameraVisible() ? 1 : 0))
			return 102;
		else if(isInstagramVisible() && position == getHeaderCount() - 1)
			return 103;
		else
			return 101;
	}

	@Override
	public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View v = inflater.inflate(R.layout.item_photo, parent, false);
		final PhotoViewHolder holder = new PhotoViewHolder(v);
		// Header cells hide the selection mark and centre their icon. Their handler reads the
		// listener field at click time, so a listener set after creation still works.
		if (viewType == 100) //camera
		{
			holder.selectedMark.setVisibility(View.GONE);
			holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
			holder.photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(cameraClickListener != null)
						cameraClickListener.onClick(view);
				}
			});
		}
		else if(viewType == 103)  //instagram
		{
			holder.selectedMark.setVisibility(View.GONE);
			holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
			holder.photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(instagramClickListener != null)
						instagramClickListener.onClick(view);
				}
			});
		}else if(viewType == 102)  //facebook
		{
			holder.selectedMark.setVisibility(View.GONE);
			holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
			holder.photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(facebookClickListener != null)
						facebookClickListener.onClick(view);
				}
			});
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final PhotoViewHolder holder, final int position)
	{
		if (getItemViewType(position) == 101)
		{
			List<Photo> photos = getCurrentPhotos();
			Photo photo;
			if(getHeaderCount() > 0)
			{
				// When the headers are shown, photos start after the header cells, so with three
				// of them position 3 maps to photo 0.
				photo = photos.get(position - getHeaderCount());
			}
			else
			{
				photo = photos.get(position);
			}

				// Glide decodes the file center-cropped at a thumbSize square. It shows the load
				// drawable meanwhile and a broken-image icon if decoding fails.
				RequestBuilder<Drawable> requestBuilder = Glide
						.with(context)
						.load(new File(photo.getPath()))
						.centerCrop();
				requestBuilder.thumbnail(0.5f);
				requestBuilder
						.override(thumbSize, thumbSize)
						.placeholder(R.drawable.load)
						.error(R.drawable.ic_broken_image_black_48dp)
						.into(holder.photoView);

			// The selected flag is read at bind time and captured by the mark's handler below;
			// notifyItemChanged rebinds the cell to refresh it.
			boolean selected = isPhotoSelected(photo);
			holder.selectedMark.setSelected(selected);
			holder.photoView.setSelected(selected);

			holder.photoView.setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (clickListener != null)
							{
								// The listener gets the raw adapter position, header cells
								// included, plus whether the camera cell is shown; any header
								// offset is left to it.
								clickListener.onPhotoClick(v, position, isCameraVisible());
							}
						}
					});
			holder.selectedMark.setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// With no select listener every tap toggles. Otherwise the listener
							// sees the photo, its state before the tap and the current selection
							// size, and returning false blocks the change.
							boolean canToggle = true;
							if (selectListener != null)
							{
								canToggle = selectListener.onPhotoSelect(position, photo, selected, getSelectedPhotos().size());
							}

							if (canToggle)
							{
								togglePhoto(photo);
								// Rebinding this one cell updates its mark and captures the new
								// selected state for the next tap.
								notifyItemChanged(position);
							}
						}
					});
		}
		else
		{
			if(getItemViewType(position) == 102)
			{
				holder.photoView.setImageResource(R.drawable.facebook);
			}
			else if(getItemViewType(position) == 103)
			{
				holder.photoView.setImageResource(R.drawable.instagram);
			}
			else
			{
				holder.photoView.setImageResource(R.drawable.camera);
			}

		}
	}

	public void setShowCamera(boolean showCamera)
	{
		this.showCamera = showCamera;
	}

	public void setShowGallery(boolean showGallery)
	{
	}

	public void setShowInstagram(boolean showInstagram) {
		this.showInstagram = showInstagram;
	}

	public void setSelectListener(PhotoSelectListener listener)
	{
		selectListener = listener;
	}
	public void setClickListener(PhotoClickListener listener)
	{
		clickListener = listener;
	}

	public void setCameraClickListener(View.OnClickListener listener)
	{
		cameraClickListener = listener;
	}


	public void setInstagramClickListener(View.OnClickListener listener) {
		instagramClickListener = listener;
	}

	public void setFacebookClickListener(View.OnClickListener listener) {
		facebookClickListener = listener;
	}

	public void setShowFacebook(boolean showFacebook){
		this.showFacebook = showFacebook;
	}

	public boolean isCameraVisible()
	{
		// Headers show only while the first directory is shown, whatever the flags say.
		return showCamera && directoryIndex == 0;
	}

	public boolean isFacebookVisible()
	{
		return showFacebook && directoryIndex == 0;
	}

	public boolean isInstagramVisible()
	{
		return showInstagram && directoryIndex == 0;
	}

	private int getHeaderCount()
	{
		// Ranges from 0 to 3; with all flags set and directory 0 it is 3, so photo 0 sits at
		// position 3.
		return (isCameraVisible() ? 1 : 0) + (isFacebookVisible() ? 1 : 0) + (isInstagramVisible() ? 1 : 0);
	}
	public ArrayList<String> getSelectedPaths()
	{
		// Paths follow the order of selectedPhotos, which grows as photos are picked, and include
		// picks from every directory.
		ArrayList<String> paths = new ArrayList<>(getSelectedCount());
		for(Photo photo : selectedPhotos)
		{
			paths.add(photo.getPath());
		}
		return paths;
	}

}
