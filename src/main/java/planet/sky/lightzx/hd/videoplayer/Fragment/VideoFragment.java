/*
 * Shows the device's videos, or one folder's videos when the hosting activity's intent carries a
 * path or name, in a ListView, and opens a tapped video in VideoPlayActivity with the whole list
 * and the tapped index. A background task replaces the videos field and then builds the adapter on
 * the main thread. The click listener, the interstitial close callback and the multi-choice
 * listener all read that list and the shared videoIndex. Long-press selections are collected in
 * videoSelected, whose action menu shows a details dialog or confirms a delete that a second
 * background task carries out before updating the adapter.
 */
package planet.sky.lightzx.hd.videoplayer.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import planet.sky.lightzx.hd.videoplayer.Activity.VideoPlayActivity;
import planet.sky.lightzx.hd.videoplayer.Adapter.VideoAdapter;
import planet.sky.lightzx.hd.videoplayer.Model.Video;
import planet.sky.lightzx.hd.videoplayer.Planet_ConstActivity;
import planet.sky.lightzx.hd.videoplayer.R;
import planet.sky.lightzx.hd.videoplayer.Utils.TheUtility;
import planet.sky.lightzx.hd.videoplayer.Utils.VideoandFoldersUtility;

// All Videos Fragment View
public class VideoFragment extends Fragment {

    private Runnable runnable;
    private Handler handler;
    private String path;
    private String name;

    private ListView listView;
    private VideoAdapter videoAdapter;
    /**
     * Assigned only when the delete action is chosen, so DeleteVideos and onPause can finish that
     * mode; it stays null until then.
     */
    private ActionMode actionMode;
    /**
     * Videos checked in the current action mode, in check order; emptied when a new mode starts,
     * read by the details dialog and copied by DeleteVideos.
     */
    private List<Video> videoSelected;
    /**
     * Replaced rather than filled by getAllVideos, so it is the same list the adapter was built
     * from, and it is the list handed to the player.
     */
    private List<Video> videos;

    private InterstitialAd mInterstitialAd;
    /**
     * Position of the last tapped row, kept so onAdClosed can start the player at it, since the ad
     * callback carries no position.
     */
    int videoIndex;

    /**
     * Lists are created here, before onCreateView, so listeners and tasks never see videoSelected
     * or videos as null.
     */
    public VideoFragment() {
        handler = new Handler();
        runnable = new IdleRunnable(this);
        videoSelected = new ArrayList<>();
        videos = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);
        mInterstitialAd = new InterstitialAd(getActivity());

        // With the flag off, the interstitial is created but gets no ad unit, listener or request;
        // the banner below is loaded either way.
        if (Planet_ConstActivity.isActive_adMob) {
            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
            mInterstitialAd.setAdListener(new InterstitialAdListener());
            // Load ads into Interstitial Ads
            requestNewInterstitial();
        }

        AdView adView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Both extras absent means all videos are loaded; if either is present, getAllVideos
        // fetches by path.
        Bundle value = getActivity().getIntent().getExtras();
        if (value != null) {
            path = value.getString("path");
            name = value.getString("name");
        }

        listView = rootView.findViewById(R.id.listview);

        // onResume sets the title again, falling back to "All Videos" when no name was given.
        if (name != null) {
            getActivity().setTitle(name);
        }

        // Loading runs off the main thread and the adapter is attached only in onPostExecute, so
        // the list shows nothing until the fetch finishes.
        new getAllVideos(this).execute();

        listView.setOnItemClickListener(new ItemClickListener(this));
        // In this mode a long press starts the contextual action mode handled by
        // MultiChoiceListener, while a short tap still goes to ItemClickListener.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new MultiChoiceListener(this));

        return rootView;
    }

    class InterstitialAdListener extends AdListener{

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdClosed() {
            // Playback that was deferred while the ad showed starts here at the stored videoIndex,
            // then the next interstitial is requested so a later tap can find one loaded.
            Intent intent = new Intent(getContext(), VideoPlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("video_index", videoIndex);
            bundle.putSerializable("video_list", (Serializable) videos);
            intent.putExtra("video_info", bundle);
            startActivity(intent);
            requestNewInterstitial();
        }
    }

    // Request for new Interstitial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        // Each call builds a fresh request; the load outcome reaches InterstitialAdListener only
        // when the flag in onCreateView registered it.
        mInterstitialAd.loadAd(adRequest);
    }

    // Tell the user the write settings permission is still required after returning from the settings screen
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Marshmallow-and-later branch of ItemClickListener starts an activity for
        // result, so this API 23 call is reached on those versions; the request and result codes
        // are ignored and the permission is read directly.
        if (!Settings.System.canWrite(getContext())) {
            Toast.makeText(getContext(), "This permission is required.", Toast.LENGTH_SHORT).show();
        }
    }

    // On video Item Click play the video, or ask for the write settings permission first.
    class ItemClickListener implements AdapterView.OnItemClickListener {
        final VideoFragment fragment;

        ItemClickListener(VideoFragment videoFragment) {
            fragment = videoFragment;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Stored before branching because the ad path plays later from onAdClosed, not from
            // this method.
            videoIndex = position;
            // WRITE_SETTINGS needs no runtime grant before Marshmallow, so only those versions show
            // the interstitial. From Marshmallow the ad is skipped and Settings.System.canWrite
            // decides whether the video plays or the system write-settings screen opens.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Check if mInterstitial Ad load
                if (mInterstitialAd.isLoaded()) {
                    // No intent is started here; onAdClosed opens the player when the user
                    // dismisses the ad.
                    mInterstitialAd.show();
                } else {
                    Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("video_index", position);
                    bundle.putSerializable("video_list", (Serializable) videos);
                    intent.putExtra("video_info", bundle);
                    startActivity(intent);
                }
            } else if (Settings.System.canWrite(getContext())) {
                Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("video_index", position);
                bundle.putSerializable("video_list", (Serializable) videos);
                intent.putExtra("video_info", bundle);
                startActivity(intent);
            } else {
                Toast.makeText(getContext(), "Permission is required", Toast.LENGTH_SHORT).show();
                // Opens the system write-settings page for this package; the result comes back to
                // onActivityResult, and the video does not start until the row is tapped again.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                startActivityForResult(intent, 0);
            }
        }
    }

    class IdleRunnable implements Runnable {

        final VideoFragment fragment;

        IdleRunnable(VideoFragment fragment) {
            super();
            this.fragment = fragment;

        }

        public void run() {
        }
    }

    // An AsyncTask to delete Videos asynchronously from another thread
    private class DeleteVideos extends AsyncTask<Void, Void, Void> {
        // The chosen videos are copied when the task is made, so a row checked or unchecked while
        // it runs does not change what it deletes.
        private final List<Video> chosen = new ArrayList<>(videoSelected);

        @Override
        protected Void doInBackground(Void... voids) {
            return deleteSelectedVideos(voids);
        }

        protected Void deleteSelectedVideos(Void... voids) {
            // Runs on the worker thread and deletes only the copy taken when the task was created.
            VideoandFoldersUtility videoandFoldersUtility = new VideoandFoldersUtility(getContext());
            videoandFoldersUtility.deleteVideos(chosen);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onDeleteFinished(aVoid);
        }

        protected void onDeleteFinished(Void aVoid) {
            // After the files are deleted, the same items are removed from the adapter on the main
            // thread, where the list is told, so the list matches storage.
            videoAdapter.deleteVideo(chosen);
            // Redraws the rows after the adapter has dropped the deleted items.
            videoAdapter.notifyDataSetChanged();
            // actionMode was stored when delete was chosen, so it is set here; finishing it calls
            // onDestroyActionMode, which clears the adapter's highlight.
            actionMode.finish();
            super.onPostExecute(aVoid);
        }
    }

    class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

        final VideoFragment fragment;
        /**
         * Tracks the size of videoSelected: plus one per check, minus one per uncheck, reset to
         * zero with the list in onCreateActionMode; it feeds the mode title.
         */
        private int selectedCount;

        MultiChoiceListener(VideoFragment fragment) {
            super();
            selectedCount = 0;
            this.fragment = fragment;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {

                case R.id.delete:
                    // Delete first asks for confirmation in a custom dialog; only the OK button
                    // starts DeleteVideos, and cancel just closes the dialog with the mode still
                    // open.
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_box_delete, null);
                    TextView message = view.findViewById(R.id.message);
                    TextView title = view.findViewById(R.id.title_text);
                    title.setText(fragment.getResources().getString(R.string.delete_video));
                    message.setText(fragment.getResources().getString(R.string.this_will_delete_video));
                    Button ok = view.findViewById(R.id.btn_ok);
                    Button cancel = view.findViewById(R.id.btn_cancel);
                    Dialog dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(view);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Looks up the platform title divider by resource name to make it transparent;
                    // the null check covers a dialog where no such view is found.
                    View titleDivider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (titleDivider != null) {
                        titleDivider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    dialog.show();
                    // Kept on the fragment so DeleteVideos can end the mode once the files are
                    // gone.
                    fragment.actionMode = actionMode;
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DeleteVideos().execute();
                            dialog.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    break;

                case R.id.info:
                    View detailsView;
                    // Exactly one checked video gets the full details layout; any other count gets
                    // the summary layout with the count and total size.
                    if (fragment.videoSelected.size() == 1) {
                        detailsView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_box_details_video, null);
                        TextView videoTitle = detailsView.findViewById(R.id.video_title);
                        TextView videoName = detailsView.findViewById(R.id.video_name);
                        TextView videoPath = detailsView.findViewById(R.id.video_path);
                        TextView videoDateAdded = detailsView.findViewById(R.id.video_date_added);
                        TextView videoMime = detailsView.findViewById(R.id.video_mime);
                        TextView videoResolution = detailsView.findViewById(R.id.video_resolution);
                        TextView videoDuration = detailsView.findViewById(R.id.video_duration);
                        TextView videoSize = detailsView.findViewById(R.id.video_size);
                        FloatingActionButton okDetails = detailsView.findViewById(R.id.btn_ok);
                        // When the entry is null a toast reports the count, but the dialog is
                        // still shown with its fields unfilled.
                        if (fragment.videoSelected.get(0) != null) {
                            videoTitle.setText(fragment.videoSelected.get(0).getTitle());
                            videoName.setText(fragment.videoSelected.get(0).getName());
                            videoPath.setText(fragment.videoSelected.get(0).getData());
                            videoDateAdded.setText(fragment.videoSelected.get(0).getDateAdded());
                            videoMime.setText(fragment.videoSelected.get(0).getMime());
                            videoResolution.setText(fragment.videoSelected.get(0).getResolution());
                            videoDuration.setText(fragment.videoSelected.get(0).getDuration());
                            videoSize.setText(fragment.videoSelected.get(0).getSizeReadable());
                        } else {
                            Toast.makeText(getContext(), "Size " + fragment.videoSelected.size(), Toast.LENGTH_SHORT).show();
                        }
                        Dialog detailsDialog = new Dialog(getContext());
                        detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        detailsDialog.setContentView(detailsView);
                        detailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        View divider = detailsDialog.findViewById(detailsDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                        if (divider != null) {
                            divider.setBackgroundColor(Color.TRANSPARENT);
                        }
                        detailsDialog.show();
                        okDetails.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {
                                detailsDialog.dismiss();
                            }
                        });
                        // Leaves the switch from the single-video branch; the multiple-video
                        // branch reaches the end of the switch without one.
                        break;
                    } else {
                        detailsView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_box_details_multiple_video, null);
                        TextView videoSize = detailsView.findViewById(R.id.video_size);
                        FloatingActionButton okDetails = detailsView.findViewById(R.id.btn_ok);
                        TextView totalSelected = detailsView.findViewById(R.id.total_selected);
                        totalSelected.setText(fragment.videoSelected.size() + "");
                        // Sizes are summed as longs, for example 1,500,000 and 500,000 bytes give
                        // 2,000,000, which is passed with false to humanReadableByteCount for
                        // display.
                        long total_size = 0;
                        for (Video video : fragment.videoSelected) {
                            total_size += video.getSize();
                        }
                        videoSize.setText(TheUtility.humanReadableByteCount(total_size, false));
                        Dialog detailsDialog = new Dialog(getContext());
                        detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        detailsDialog.setContentView(detailsView);
                        detailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        View divider = detailsDialog.findViewById(detailsDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                        if (divider != null) {
                            divider.setBackgroundColor(Color.TRANSPARENT);
                        }
                        detailsDialog.show();
                        okDetails.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {
                                detailsDialog.dismiss();
                            }
                        });
                    }
            }
            // Returned for every item, including the two handled above.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            selectedCount = 0;
            // Start each selection from an empty list
            fragment.videoSelected.clear();
            // Inflating the contextual menu and returning true is what lets the mode start.
            getActivity().getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Clears the adapter's row highlight; videoSelected itself is emptied only when the
            // next mode is created.
            fragment.videoAdapter.endSelection();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
            if (checked) {
                // Rows map to adapter items by position; unchecking removes the first element that
                // equals that item.
                fragment.videoSelected.add((Video) fragment.videoAdapter.getItem(position));
                selectedCount++;
            } else {
                fragment.videoSelected.remove(fragment.videoAdapter.getItem(position));
                selectedCount--;
            }
            // The adapter is told the position as well, so it can draw the row as selected or not.
            fragment.videoAdapter.setSelection(position, checked);
            // For example, checking three rows and then unchecking one leaves selectedCount at 2
            // and the title "2 selected".
            actionMode.setTitle(selectedCount + " selected");
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // The menu from onCreateActionMode is left as it is.
            return false;
        }
    }

    private class getAllVideos extends AsyncTask<Void, Void, Void> {

        final VideoFragment fragment;

        private getAllVideos(VideoFragment videoFragment) {
            fragment = videoFragment;
        }

        protected Void loadVideos(Void... voids) {
            // Only when both extras are missing are all videos fetched; a name without a path
            // still takes the folder branch with a null path.
            if (fragment.path == null && fragment.name == null) {
                VideoandFoldersUtility videoandFoldersUtility = new VideoandFoldersUtility(getContext());
                fragment.videos = videoandFoldersUtility.fetchAllVideos();
            } else {
                VideoandFoldersUtility videoandFoldersUtility = new VideoandFoldersUtility(getContext());
                fragment.videos = videoandFoldersUtility.fetchVideosByFolder(fragment.path);
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadVideos(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            updateAdapter(aVoid);
        }

        protected void updateAdapter(Void aVoid) {
            // Runs on the main thread, building a new adapter over the freshly loaded list each
            // time the task completes.
            fragment.videoAdapter = new VideoAdapter(getContext(), fragment.videos);
            fragment.listView.setAdapter(fragment.videoAdapter);
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onPause() {
        // Only a mode in which delete was chosen is stored, so that is the mode finished when the
        // fragment pauses.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The title is set on every resume: the folder name when one was passed, otherwise "All
        // Videos".
        if (name != null) {
            getActivity().setTitle(name);
        } else {
            getActivity().setTitle("All Videos");
        }
        super.onResume();
    }
}
