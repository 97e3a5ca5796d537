/*
 * Backs a list of videos with one row per Video, showing name, duration, resolution and a
 * MediaStore thumbnail, with a grey background when selected. The adapter keeps the caller's list
 * itself, so removals and selection flags change that same list. setSelection and endSelection
 * redraw through notifyDataSetChanged, but deleteVideo does not, so the caller must refresh after
 * it.
 */
package planet.sky.lightzx.hd.videoplayer.Adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import planet.sky.lightzx.hd.videoplayer.Model.Video;
import planet.sky.lightzx.hd.videoplayer.R;

public class VideoAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list, not a copy. getView indexes into it directly.
	 */
	private List<Video> list;
	public VideoAdapter(Context context, List<Video> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * inSampleSize 1 keeps the thumbnail's full resolution. The lookup
	 * runs synchronously for every row built by getView. id must be the MediaStore video _ID.
	 */
	private void setThumbs(long id, ImageView view) {
		ContentResolver cr = this.context.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		view.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND, options));
	}

	/**
	 * For each given video, List.remove drops the first element equal to it. Videos not in the
	 * list are skipped.
	 */
	public void deleteVideo(List<Video> videos) {
		for (int i = 0; i < videos.size(); i++) {
			this.list.remove(videos.get(i));
			Log.d("Check this out", "Removed");
		}
	}

	/**
	 * Clears every selection flag, then redraws once.
	 */
	public void endSelection() {
		for (int i = 0; i < getCount(); i++) {
			this.list.get(i).setSelected(false);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call inflates a new row and loads its thumbnail
		// again.
		View view = LayoutInflater.from(this.context).inflate(R.layout.video_item, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView duration = (TextView) view.findViewById(R.id.duration);
		TextView resolution = (TextView) view.findViewById(R.id.resolution);
		ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
		LinearLayout backGround = (LinearLayout) view.findViewById(R.id.background);
		// Before Lollipop the inflated background is faded to fully transparent. From Lollipop it
		// is set to the transparent color.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			view.getBackground().setAlpha(0);
		} else {
			view.setBackgroundColor(ContextCompat.getColor(this.context, android.R.color.transparent));
		}
		// Selected rows are grey and all others are white.
		if (this.list.get(position).isSelected()) {
			backGround.setBackgroundColor(Color.parseColor("#939393"));
		} else {
			backGround.setBackgroundColor(Color.parseColor("#ffffffff"));
		}
		name.setText(this.list.get(position).getName());
		duration.setText(this.list.get(position).getDuration());
		resolution.setText(this.list.get(position).getResolution());
		setThumbs(this.list.get(position).get_ID(), thumb);
		return view;
	}

	/**
	 * Sets one row's flag, then redraws the whole list.
	 */
	public void setSelection(int position, boolean value) {
		this.list.get(position).setSelected(value);
		notifyDataSetChanged();
	}
}
