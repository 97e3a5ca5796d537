/*
 * Shows the device's video folders in a list and opens a tapped folder in VideoActivity, first
 * showing an interstitial ad when one is loaded. The folder list is loaded by a background task
 * and handed to a FolderAdapter on the main thread. Long-press selection drives a contextual
 * action bar whose listener records the checked folders both as paths, which feed deletion, and as
 * Folder objects, which feed the details dialogs. The click, ad and selection listeners share the
 * folder list, the tapped position and the two selection lists kept as fields of the fragment.
 */
package planet.sky.lightzx.hd.videoplayer.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import planet.sky.lightzx.hd.videoplayer.Activity.VideoActivity;
import planet.sky.lightzx.hd.videoplayer.Adapter.FolderAdapter;
import planet.sky.lightzx.hd.videoplayer.Model.Folder;
import planet.sky.lightzx.hd.videoplayer.Planet_ConstActivity;
import planet.sky.lightzx.hd.videoplayer.R;
import planet.sky.lightzx.hd.videoplayer.Utils.TheUtility;
import planet.sky.lightzx.hd.videoplayer.Utils.VideoandFoldersUtility;

public class FolderFragment extends Fragment  {

    private ListView listView;
    private InterstitialAd mInterstitialAd;
    private FolderAdapter folderAdapter;
    /**
     * Starts empty and is replaced by the background load; rows are looked up by list position, so
     * it must hold the same order as the adapter.
     */
    private List<Folder> folders = new ArrayList<>();
    /**
     * Folder objects of the checked rows, kept in step with selectedFolders; read by the details
     * dialogs.
     */
    private List<Folder> foldersSelected = new ArrayList<>();
    /**
     * Written on every tap before any ad is shown, because the ad listener runs later and has no
     * other way to know which folder was tapped.
     */
    int selectedPosition;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

        }
    };
    /**
     * Paths of the checked rows; the delete task copies this list when it is created.
     */
    private List<String> selectedFolders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_folder, container, false);

        // The ad object is created even when ads are off, so the click listener can always call
        // isLoaded; with ads off no load is requested and taps open the folder directly.
        mInterstitialAd = new InterstitialAd(getActivity());
        if (Planet_ConstActivity.isActive_adMob) {
            mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
            mInterstitialAd.setAdListener(new AdClosedOpenVideoListener());
            // Requests the first ad now so one may be ready by the first tap.
            requestNewInterstitial();
        }
        // adMob
        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        // The banner is loaded whatever the ads flag says.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // loading the folders
        // The task starts before listView is assigned. This still works because onPostExecute runs
        // on the main thread, which finishes this method first. Until then folderAdapter is null.
        new getAllFolders().execute();

        listView  = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(new FolderClickListener());
        listView.setOnItemLongClickListener(new FolderLongClickListener());
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new MultiSelectModeCallback());
        return rootView;
    }

    /**
     * Loading is asynchronous; the result is reported through the listener set in onCreateView,
     * and isLoaded turns true only once an ad has arrived.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Runs the navigation that a tap deferred: when the user closes the ad, the folder at
     * selectedPosition is opened with the same extras as the direct path, the host activity is
     * finished, and another ad is requested.
     */
    class AdClosedOpenVideoListener extends AdListener {
        @Override
        public void onAdClosed() {
            Intent i = new Intent(getContext(), VideoActivity.class);
            i.putExtra("path", folders.get(selectedPosition).getPath());
            i.putExtra("name", folders.get(selectedPosition).getName());
            getContext().startActivity(i);
            getActivity().finish();
            requestNewInterstitial();
        }

        @Override
        public void onAdLoaded() {
        }
    }

    /**
     * Either shows the ready ad, leaving navigation to AdClosedOpenVideoListener, or opens the
     * folder at once; both ways pass "path" and "name" extras and finish the host activity.
     */
    class FolderClickListener implements AdapterView.OnItemClickListener {

        Intent i;

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Must be stored before show(), since onAdClosed reads it.
            selectedPosition = position;
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                i = new Intent(view.getContext(), VideoActivity.class);
                i.putExtra("path",folders.get(position).getPath());
                i.putExtra("name",folders.get(position).getName());
                view.getContext().startActivity(i);
                getActivity().finish();
            }
        }
    }


    class FolderLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

            // Returning false leaves the long press unconsumed.
            return false;
        }
    }


    /**
     * Keeps the contextual action bar and both selection lists in step with the checked rows of
     * the list.
     */
    class MultiSelectModeCallback implements AbsListView.MultiChoiceModeListener{

        /**
         * Counts the checked rows for the title; for example, checking three rows and then
         * unchecking one gives "2 selected".
         */
        private int selectedCount = 0;

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            if(checked) {
                selectedCount++;
                // folderAdapter is non-null here because rows can only be checked after the load
                // task has set the adapter.
                selectedFolders.add(((Folder)folderAdapter.getItem(position)).getPath());
                foldersSelected.add((Folder) folderAdapter.getItem(position));
            }
            else {
                // Paths are removed by string equality and Folder objects by their equals, so each
                // list drops the entry for this row.
                selectedFolders.remove(((Folder)folderAdapter.getItem(position)).getPath());
                foldersSelected.remove(folderAdapter.getItem(position));
                selectedCount--;
            }
            // Tells the adapter which row changed, so it can draw the row's checked state.
            folderAdapter.setSelection(position,checked);

            mode.setTitle(selectedCount + " selected");
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_delete: {
                    // The count is reset only when the user confirms, so a cancelled delete keeps
                    // the title in step with the checked rows.
                    View dialogViewDelete = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                    TextView message = (TextView) dialogViewDelete.findViewById(R.id.message);
                    TextView title = (TextView) dialogViewDelete.findViewById(R.id.title_text);
                    title.setText(getResources().getString(R.string.delete_folder));
                    message.setText(getResources().getString(R.string.this_will_delete_folder));
                    Button ok_delete = (Button) dialogViewDelete.findViewById(R.id.btn_ok);
                    Button cancel_delete = (Button) dialogViewDelete.findViewById(R.id.btn_cancel);

                    // A plain Dialog with the custom layout, no title bar and a transparent
                    // window, so only the inflated view is drawn.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogViewDelete);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Looks up the framework's title divider by name; the lookup can fail or find
                    // no view, hence the null check.
                    int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    dialog.show();

                    ok_delete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCount = 0;
                            // The task copies the chosen paths when it is made, so a selection
                            // started while it runs does not change what it deletes.
                            new DeleteFolders().execute();
                            dialog.dismiss();
                            // Ending the mode calls onDestroyActionMode, which ends the adapter's
                            // selection.
                            actionMode.finish();
                        }
                    });

                    cancel_delete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    break;
                }

                case R.id.menu_details:
                    // Exactly one checked folder shows its name, path, video count and size; any
                    // other count, including zero, takes the summary branch.
                    if(foldersSelected.size() == 1) {
                        final View dialogViewDetails = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_folder, null);
                        TextView folder_path = (TextView) dialogViewDetails.findViewById(R.id.folder_path);
                        TextView total_videos = (TextView) dialogViewDetails.findViewById(R.id.total_videos);
                        TextView size = (TextView) dialogViewDetails.findViewById(R.id.size);
                        Button ok_details = (Button) dialogViewDetails.findViewById(R.id.btn_ok);
                        TextView folder_name = (TextView) dialogViewDetails.findViewById(R.id.folder_name);

                        folder_name.setText(foldersSelected.get(0).getName());
                        folder_path.setText(foldersSelected.get(0).getPath());
                        // Locale.US keeps the digits in ASCII whatever the device locale.
                        total_videos.setText(String.format(Locale.US, "%d", foldersSelected.get(0).getTotalVideos()));
                        size.setText(TheUtility.humanReadableByteCount(foldersSelected.get(0).getTotalSize(), false));

                        final Dialog detailsDialog = new Dialog(getActivity());
                        detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        detailsDialog.setContentView(dialogViewDetails);
                        detailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        int dividerId = detailsDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                        View divider = detailsDialog.findViewById(dividerId);
                        if (divider != null) {
                            divider.setBackgroundColor(Color.TRANSPARENT);
                        }
                        detailsDialog.show();
                        ok_details.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                detailsDialog.dismiss();
                            }
                        });
                    } else {
                        final View dialogViewMultipleDetails = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_folder, null);
                        TextView size = (TextView) dialogViewMultipleDetails.findViewById(R.id.video_size);
                        Button ok_details = (Button) dialogViewMultipleDetails.findViewById(R.id.btn_ok);
                        TextView total_selected = (TextView) dialogViewMultipleDetails.findViewById(R.id.total_selected );

                        total_selected.setText(""+ foldersSelected.size());
                        // A long holds the byte total; for example, folders of 1,000 and 2,500
                        // bytes sum to 3,500 before formatting.
                        long multiFolderSize = 0;
                        for(int i = 0; i < foldersSelected.size(); i++) {
                            multiFolderSize += foldersSelected.get(i).getTotalSize();
                        }

                        size.setText(TheUtility.humanReadableByteCount(multiFolderSize, false));
                        final Dialog detailsDialog = new Dialog(getActivity());
                        detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        detailsDialog.setContentView(dialogViewMultipleDetails);
                        detailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        int dividerId = detailsDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                        View divider = detailsDialog.findViewById(dividerId);
                        if (divider != null) {
                            divider.setBackgroundColor(Color.TRANSPARENT);
                        }
                        detailsDialog.show();
                        ok_details.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                detailsDialog.dismiss();
                            }
                        });
                    }
                    break;
            }
            // Returning false for both items, and for any other item, leaves the action mode open
            // unless the delete path finishes it.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // A new mode starts counting from zero.
            selectedCount = 0;
            // the list view clears its checks without callbacks, so start each selection empty
            selectedFolders.clear();
            foldersSelected.clear();
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.menu_cab_folders, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Nothing in the menu changes after creation, so false reports no update.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Runs when the mode ends, after a confirmed delete or when the user leaves the mode,
            // so the adapter can end its selection either way.
            folderAdapter.endSelection();
        }
    }

    /*
        loading the folders
     */
    private class getAllFolders extends AsyncTask<Void,Void,Void> {

        /**
         * Reads videos and folders off the main thread; fetchAllVideos is called before
         * fetchAllFolders on the same utility object.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            VideoandFoldersUtility videoandFoldersUtility = new VideoandFoldersUtility(getContext());
            videoandFoldersUtility.fetchAllVideos();
            // The field is reassigned from the worker thread; no row can be tapped yet because the
            // list has no adapter until onPostExecute.
            folders = videoandFoldersUtility.fetchAllFolders();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The adapter is built on the main thread with the list just loaded, and from here on
            // the click and selection handlers can run.
            folderAdapter = new FolderAdapter(getContext(),folders);
            listView.setAdapter(folderAdapter);
            super.onPostExecute(aVoid);
        }
    }

    /*
            delete folders
     */
    private class DeleteFolders extends AsyncTask<Void,Void,Void> {
        private final List<String> paths = new ArrayList<>(selectedFolders);

        @Override
        protected Void doInBackground(Void... voids) {
            // Deletes the stored folders off the main thread, using the path copy taken when the
            // task was built.
            VideoandFoldersUtility videoandFoldersUtility = new VideoandFoldersUtility(getContext());
            videoandFoldersUtility.deleteFolders(paths);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // After the stored folders are deleted, the adapter's data is changed and the list is
            // told about it together, on the main thread.
            folderAdapter.deleteFolder(paths);
            folderAdapter.notifyDataSetChanged();
            super.onPostExecute(aVoid);
        }
    }

}
