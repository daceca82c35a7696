/*
 * Lists the images MediaStore holds under the app's output directory in a two-column grid, lets
 * the user open them in a fullscreen pager, share them or delete their MediaStore entries, and
 * shows a banner ad unless the user is premium. Each onResume rebuilds albums from a fresh query,
 * creates a new CollectionAdapter over the first album's items and restores the previous scroll
 * position through a posted runnable. Adapter callbacks arrive in ItemActionHandler, which opens
 * FullscreenFragment with the same list the grid shows. A back press closes that fragment first
 * and notifies the DismissListener only when no fullscreen view is showing.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bramerel.collage.musically.grid.premium.PremiumHelper;
import com.bramerel.collage.musically.grid.collage.FragmentHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

public class CollectionFragment extends Fragment {

    Activity activity;
    private RecyclerView recyclerView;
    DismissListener callback;
    CollectionAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Rebuilt by loadAlbums: one entry per MediaStore bucket in order of first appearance, then a
     * summary album whose items describe each bucket.
     */
    List<Album> albums;
    /**
     * Layout manager state taken in onResume before the adapter is replaced and applied again by
     * ScrollRestorer.
     */
    Parcelable scrollState;

    private AlertDialog deleteDialog;
    private AdView adView;
    /**
     * Built once in onCreateView with the message and a cancel button that only dismisses the
     * dialog.
     */
    private AlertDialog.Builder dialogBuilder;
    View backButton;

    public interface DismissListener{
        void onDismiss();
    }

    /**
     * Used for the header back button; BackClickListener reacts only when the clicked view has the
     * back button's id.
     */
    View.OnClickListener backClickListener = new BackClickListener();

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.gallery_header_back_button){
                handleBack();
            }
        }
    }

    // Removes the file's MediaStore entry, retrying with the absolute path if the canonical one matched nothing.
    private void deleteFromMediaStore(ContentResolver contentResolver, File file) {
        // The canonical form resolves links and relative segments; if resolving throws
        // IOException, the absolute path is used and only one delete is tried.
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        // The external Files table covers all media types, so the row is matched by its DATA path
        // rather than by an image id.
        final Uri uri = MediaStore.Files.getContentUri("external");

        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });

        // A zero count means no row stored the canonical form; the absolute form is tried only
        // when it differs, since the same string would match nothing again.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[] { absolutePath });
            }
        }
    }

    // Groups the app's saved images by bucket; a last album is appended holding one entry per bucket.
    private boolean loadAlbums() {

        // Both lists are rebuilt on every call; bucketIds stays parallel to albums, so indexOf of
        // a bucket id gives its album index.
        albums = new ArrayList<>();
        List<Integer> bucketIds = new ArrayList<>();

        ContentResolver contentResolver = activity.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Selects image rows whose path contains the configured directory string anywhere, newest
        // modification first, so each album's first image, which becomes its cover, is its most
        // recently modified one.
        Cursor cursor = contentResolver.query(uri,
                new String[]{ImageColumns._ID, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.BUCKET_ID,
                        MediaStore.Images.Thumbnails._ID, ImageColumns.ORIENTATION, ImageColumns.DATA},
                "_data like ? ", new String[]{"%"+getString(R.string.directory)+"%"},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // With no cursor or no rows, albums stays empty and only the empty summary album is added,
        // so callers still find one album at index 0, and its items list is empty.
        if(cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }

            List<GalleryItem> items = new ArrayList<>();
            for(int i = 0; i < albums.size(); i++){
                items.add(new GalleryItem(activity, albums.get(i).name, albums.get(i).imageIds.size(),
                        true, albums.get(i).coverId, albums.get(i).orientations.get(0)));
            }

            albums.add(new Album());
            albums.get(albums.size() - 1).items = items;

            for(int i = 0; i < albums.size() - 1; i++){
                List<GalleryItem> subItems = buildAlbumItems(i);
                albums.get(i).items = subItems;
            }

            return true;
        }

        int bucketNameColumn = cursor
                .getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
        int bucketIdColumn = cursor
                .getColumnIndex(ImageColumns.BUCKET_ID);
        int imageIdColumn = cursor
                .getColumnIndex(ImageColumns._ID);
        int orientationColumn = cursor
                .getColumnIndex(ImageColumns.ORIENTATION);
        int dataColumn = cursor
                .getColumnIndex(ImageColumns.DATA);

        // Example: rows (bucket A, id 5), (bucket B, id 7), (bucket A, id 3) give album A with ids
        // 5 and 3 and cover 5, then album B with id 7 and cover 7.
        do{
            Album album = new Album();

            album.bucketId = cursor.getInt(bucketIdColumn);
            if(!bucketIds.contains(album.bucketId)){
                String bucketName = cursor.getString(bucketNameColumn);
                bucketIds.add(album.bucketId);
                album.name = bucketName;
                album.coverId = cursor.getLong(imageIdColumn);
                album.imageIds.add(album.coverId);
                albums.add(album);
            }
            else{
                // For a known bucket the fresh Album is dropped and the stored one is used, so the
                // orientation and path added below stay aligned with the id just added.
                album = albums.get(bucketIds.indexOf(album.bucketId));
                album.imageIds.add(cursor.getLong(imageIdColumn));
            }
            album.orientations.add(cursor.getInt(orientationColumn));
            album.paths.add(cursor.getString(dataColumn));

        }while(cursor.moveToNext());
        cursor.close();

        List<GalleryItem> items = new ArrayList<>();
        for(int i = 0; i < albums.size(); i++){
            // Each summary entry takes its album's name, image count, cover id and first
            // orientation, which belongs to the cover image.
            items.add(new GalleryItem(activity, albums.get(i).name, albums.get(i).imageIds.size(),
                    true, albums.get(i).coverId, albums.get(i).orientations.get(0)));
        }

        // The summary album goes last, so indices 0 to size minus 2 still follow bucket order; the
        // loop below stops before it.
        albums.add(new Album());
        albums.get(albums.size() - 1).items = items;

        for(int i = 0; i < albums.size() - 1; i++){
            List<GalleryItem> subItems = buildAlbumItems(i);
            albums.get(i).items = subItems;
        }

        return true;
    }

    private void openFullscreen(int position){

        // Passes albums.get(0).items, the same list the adapter shows, so a grid position matches
        // the pager index; the cast holds because every items list here is built as an ArrayList.
        FragmentHelper.showFullscreen(getActivity(), R.id.fml_collection_fullscreen,
                (ArrayList<GalleryItem>) albums.get(0).items, position);
    }

    /**
     * Example: at a display density of 2.0, 10 dp gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_collection, container, false);

        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.collage_lib_delete_message);
        dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });

        backButton = v.findViewById(R.id.gallery_header_back_button);
        backButton.setOnClickListener(backClickListener);

        recyclerView = v.findViewById(R.id.rcv_collection);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setLayoutManager(layoutManager);

        adView = v.findViewById(R.id.adv_collection_fragment);

        // Premium users get no ad request at all, and the view is hidden.
        if(PremiumHelper.isPremium(getActivity())) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(new AdRequest.Builder().build());
        }

        return v;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Kept for loadAlbums and buildAlbumItems, which use it for the content resolver and as
        // the GalleryItem context.
        this.activity = getActivity();
    }

    public void setCallback(DismissListener callback){
        this.callback = callback;
    }

    // Closes the fullscreen viewer if it is showing, otherwise notifies the callback.
    boolean handleBack(){

        FullscreenFragment fullscreenF = FragmentHelper.findFullscreenFragment(getActivity());
        if(fullscreenF != null && fullscreenF.isVisible()){
            fullscreenF.close();
        }
        else if(callback != null) callback.onDismiss();

        // Always true, so onBackPressed reports every back press as consumed.
        return true;
    }

    private void setupAdapter(){

        // loadAlbums always appends a summary album, so index 0 exists after it runs: either the
        // first bucket's images or an empty list when no image matched.
        if(albums.size() > 0){
            adapter = new CollectionAdapter(getActivity(), albums.get(0).items);
        } else {
            adapter = new CollectionAdapter(getActivity(), new ArrayList<GalleryItem>());
        }

        // A new handler and adapter are created on every resume and replace the previous ones.
        adapter.setListener(new ItemActionHandler());
        recyclerView.setAdapter(adapter);
    }

    public boolean onBackPressed() {
        return handleBack();
    }

    @Override
    public void onDestroy() {
        // Releases the ad view found in onCreateView; it is null if the view was never created.
        if(adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Item count from the previous resume's adapter; it is zero on the first resume, so no
        // scroll restore is scheduled then.
        int count = layoutManager.getItemCount();

        if (layoutManager != null) {
            try {
                // The state is read before setupAdapter swaps adapters; if reading throws, the
                // earlier scrollState stays in place.
                scrollState = layoutManager.onSaveInstanceState();
            } catch (Exception ex) {}
        }

        loadAlbums();
        setupAdapter();
        if (albums != null && count > 0 && recyclerView != null) {
            // Posted so the restore runs on a later pass of the main thread, after the new adapter
            // is attached.
            recyclerView.post(new ScrollRestorer());
        }

        adapter.notifyDataSetChanged();
    }

    class ItemActionHandler implements CollectionAdapter.ItemListener{

        @Override
        public void onItemClick(View v, int position) {
            openFullscreen(position);
        }

        @Override
        public void onDeleteClick(final View v, final int position, final String path) {

            // The builder is reused, so this listener replaces the one set by any earlier tap and
            // the dialog acts on this tap's path and position.
            dialogBuilder.setPositiveButton(R.string.collage_lib_context_button_delete,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File file = new File(path);
                            // If the file is already gone, neither the MediaStore row nor the grid
                            // changes.
                            if (file.exists()) {
                                deleteFromMediaStore(getActivity().getContentResolver(), file);
                                // Removes from albums.get(0).items, the list the adapter shares,
                                // then redraws all cells.
                                adapter.removeItem(position);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
            deleteDialog = dialogBuilder.create();
            deleteDialog.show();
        }

        @Override
        public void onShareClick(View v, int position, String path) {

            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                // The new-task flag and a fixed image/jpeg type are set regardless of the file's
                // real format; a null path sends nothing.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType("image/jpeg");

                if (path != null) {
                    File f = new File(path);
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                    startActivity(share);
                }

            } catch (Exception e) {
                // Any exception, including having no activity that can handle ACTION_SEND, shows a
                // toast instead.
                Toast.makeText(getActivity(), getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
            }
        }
    }

    class ScrollRestorer implements Runnable {
        @Override
        public void run() {
            // Nothing is restored when onResume could not save a state.
            if (scrollState != null) {
                layoutManager.onRestoreInstanceState(scrollState);
            }
        }
    }

    private List<GalleryItem> buildAlbumItems(int index){

        List<GalleryItem> items = new ArrayList<>();
        // imageIds, orientations and paths are per-image lists filled together in loadAlbums, so
        // index i refers to the same image in each.
        Album album = albums.get(index);
        List<Long> imageIds = album.imageIds;
        List<Integer> orientations = album.orientations;
        List<String> paths = album.paths;

        for(int i = 0; i < imageIds.size(); i++){
            // Image entries get an empty name, a zero count and the false flag, and they carry the
            // file path that share and delete use.
            items.add(new GalleryItem(activity, "", 0, false,
                    imageIds.get(i), orientations.get(i), paths.get(i)));
        }

        return items;
    }
}
