/*
 * Adapts a list of SlideItem objects to an adapter view, building a SlideItemView per position.
 * Each view's clicks, long clicks and touches go to the parent view, which must implement all
 * three listener interfaces or the casts fail. removeItem, setItem and swapItems edit the caller's
 * list directly and notify.
 */
package app.slide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ItemAdapter extends BaseAdapter {

	private List<SlideItem> items;
	private Context context;

	public ItemAdapter(Context context, List<SlideItem> items) {
		this.context = context;
		this.items = items;
	}
	
	public void removeItem(int pos){
		items.remove(pos);
		notifyDataSetChanged();
	}
	
	public void swapItems(int pos1, int pos2){
		// Each setItem call notifies, so a swap triggers two refreshes.
		SlideItem item = (SlideItem)getItem(pos1);
		setItem(pos1, (SlideItem)getItem(pos2));
		setItem(pos2, item);
	}
	
	public void setItem(int pos, SlideItem item){
		items.set(pos, item);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
	    return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so after removeItem every later item's id drops by one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SlideItem slideItem = items.get(position);
		// convertView is not reused; each call builds a new view from the item.
		SlideItemView slideItemView = new SlideItemView(context, slideItem);

		slideItemView.setOnClickListener((View.OnClickListener) parent);
		if(slideItemView.getBadge() != null){
			// Every badge gets this same fixed id before sharing the parent's click listener.
			slideItemView.getBadge().setId(-5);
			slideItemView.getBadge().setOnClickListener((View.OnClickListener) parent);
		}

		slideItemView.setOnLongClickListener((View.OnLongClickListener) parent);
		slideItemView.setOnTouchListener((View.OnTouchListener) parent);
		return slideItemView;
	}
}
