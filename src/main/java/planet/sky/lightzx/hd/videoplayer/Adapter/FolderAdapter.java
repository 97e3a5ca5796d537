package planet.sky.lightzx.hd.videoplayer.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import planet.sky.lightzx.hd.videoplayer.Model.Folder;
import planet.sky.lightzx.hd.videoplayer.R;

public class FolderAdapter extends BaseAdapter {
    private Context context;
    private List<Folder> list;

    public FolderAdapter(Context context, List<Folder> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Removes every folder whose path is in paths, in any order. The list is walked from the back
     * so a removal never shifts a row still to be checked. Example: list [A,B,C] with paths [A,C]
     * leaves [B].
     */
    public void deleteFolder(List<String> paths) {
        for (int i = this.list.size() - 1; i >= 0; i--) {
            if (paths.contains(this.list.get(i).getPath())) {
                this.list.remove(i);
            }
        }
    }

    public void endSelection() {
        for (int i = 0; i < getCount(); i++) {
            list.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public long getItemId(int position) {
        return 0;
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.folder_item, null);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView totalVideo = (TextView) view.findViewById(R.id.videoCount);
        LinearLayout backGround = (LinearLayout) view.findViewById(R.id.background);
        // Before Lollipop the inflated background is faded to fully transparent. From Lollipop it
        // is set to the transparent color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.getBackground().setAlpha(0);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(this.context, android.R.color.transparent));
        }
        // Selection is shown only by row colour: grey when selected, white otherwise.
        if (this.list.get(position).isSelected()) {
            backGround.setBackgroundColor(Color.parseColor("#939393"));
        } else {
            backGround.setBackgroundColor(Color.parseColor("#ffffffff"));
        }
        name.setText(this.list.get(position).getName());
        totalVideo.setText("Videos : " + this.list.get(position).getTotalVideos());
        return view;
    }

    public void setSelection(int position, boolean value) {
        this.list.get(position).setSelected(value);
        notifyDataSetChanged();
    }
}
