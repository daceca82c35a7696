/*
 * Lets the user pick one or more images from the device's external media store in a grid and
 * returns their ids and orientations to the caller. onCreate runs one query and copies each row's
 * id, orientation and file path into parallel arrays indexed by cursor position, then closes the
 * cursor. The adapter draws one cell per slot and toggles the shared selected array on clicks,
 * starting a background thumbnail decode for every cell it binds. The select button collects the
 * checked slots into result extras and finishes with RESULT_OK, while the back key finishes with
 * RESULT_CANCELED.
 */
package com.bramerel.collage.musically.grid.collage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

public class CustomPhotoGalleryActivity extends Activity {
	private GalleryAdapter adapter;
	private GridView gridView;
	private Button selectButton;

	/**
	 * Row count of the query; it sizes all four arrays and is the adapter's item count.
	 */
	private int count;
	private int[] orientations;

	private int[] imageIds;

	private String[] paths;

	/**
	 * One flag per slot, written by both click handlers and read when cells are bound and when the
	 * result is built.
	 */
	private boolean[] selected;

	/**
	 * Starts a new AsyncTask on each call: the micro thumbnail for imageId is fetched on a
	 * background thread and set on imageView on the main thread.
	 */
	private void loadThumbnail(final ImageView imageView, final int imageId) {
		new AsyncTask<Void, Void, Bitmap>() {

			protected Bitmap decodeThumbnail(Void... params) {

				ContentResolver contentResolver = getApplicationContext().getContentResolver();

				// Options are passed as null, so the media store uses its default decoding.
				return MediaStore.Images.Thumbnails.getThumbnail(contentResolver, imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			}

			protected void showThumbnail(Bitmap bitmap) {
				// The base onPostExecute runs before the bitmap is applied.
				super.onPostExecute(bitmap);

				imageView.setImageBitmap(bitmap);

			}

			@Override
			protected Bitmap doInBackground(Void... params) {
				return decodeThumbnail(params);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				showThumbnail(bitmap);
			}

		}.execute();

	}

	@Override
	public void onBackPressed() {
		// Marks the result as cancelled so the caller can tell that nothing was picked.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_gallery);

		gridView = findViewById(R.id.grdImages);
		selectButton = findViewById(R.id.btnSelect);

		// Three columns are read per row: file path, row id and orientation.
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION };

		final String orderBy = MediaStore.Images.Media._ID;
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// Sorting by _ID ascending makes slot 0 the lowest id, and the result keeps that order.
		Cursor cur = getContentResolver().query(images, projection, null, null, orderBy);

		// The id column index is looked up once; the other two are looked up again for each row.
		int idcolumn_id = cur.getColumnIndex(MediaStore.Images.Media._ID);
		count = cur.getCount();

		// Arrays are sized to count so that slot i always describes cursor row i.
		paths = new String[count];
		imageIds = new int[count];

		orientations = new int[count];

		selected = new boolean[count];

		for (int i = 0; i < count; i++) {
			cur.moveToPosition(i);

			int id = cur.getInt(idcolumn_id);
			imageIds[i] = id;

			orientations[i] = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION));

			int dataColumnIndex = cur.getColumnIndex(MediaStore.Images.Media.DATA);
			paths[i] = cur.getString(dataColumnIndex);
		}

		// The adapter reads the activity's arrays directly, so they are filled before it is
		// attached.
		adapter = new GalleryAdapter();

		gridView.setAdapter(adapter);

		// The cursor can be closed here because every value the adapter needs has already been
		// copied.
		cur.close();

		selectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int len = selected.length;

				List<Long> selectedIds = new ArrayList<>();

				List<Integer> orientations2 = new ArrayList<>();

				int cnt = 0;
				String selectImages = "";

				// Slots are scanned in index order, so output follows id order, not click order;
				// with slots 3 and 0 checked, ids is {imageIds[0], imageIds[3]}.
				for (int i = 0; i < len; i++) {
					if (selected[i]) {
						selectedIds.add((long) imageIds[i]);

						orientations2.add(orientations[i]);

						cnt++;
						selectImages = selectImages + paths[i] + "|";
					}
				}
				// With nothing checked a toast appears and the activity stays open.
				if (cnt == 0) {
					Toast.makeText(getApplicationContext(), "Please select at least one image", Toast.LENGTH_LONG).show();
				} else {

					Intent resultIntent = new Intent();

					// The lists are unboxed into primitive arrays for the extras; both lists grow
					// together, so they have equal sizes.
					long[] ids = new long[selectedIds.size()];
					for (int i = 0; i < selectedIds.size(); i++) {
						ids[i] = selectedIds.get(i);
					}

					int[] oro = new int[selectedIds.size()];
					for (int i = 0; i < orientations2.size(); i++) {
						oro[i] = orientations2.get(i);
					}

					// The caller reads the picks under the keys "photoId" and "photoOri".
					resultIntent.putExtra("photoId", ids);

					resultIntent.putExtra("photoOri", oro);

					setResult(RESULT_OK, resultIntent);
					finish();
				}

			}
		});

	}

	/**
	 * Holds a cell's child views and is stored as the view's tag, so a recycled cell skips
	 * findViewById.
	 */
	class ViewHolder {
		ImageView thumbnail;

		CheckBox checkBox;
		int position;
	}

	public class GalleryAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		GalleryAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Both getItem and getItemId return the position itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			final ViewHolder holder;
			// A cell is inflated only when no recycled view is offered.
			if (view == null) {
				holder = new ViewHolder();

				view = inflater.inflate(R.layout.custom_gallery_item, null);
				holder.thumbnail = view.findViewById(R.id.imgThumb);
				holder.checkBox = view.findViewById(R.id.chkImage);

				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Views carry their position as id so the click handlers can find the selection slot
			holder.checkBox.setId(position);
			holder.thumbnail.setId(position);

			// The slot is read from the checkbox's id, so a recycled checkbox toggles the slot it
			// was last bound to.
			holder.checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();
					if (selected[id]) {

						cb.setChecked(false);
						selected[id] = false;

					} else {

						cb.setChecked(true);
						selected[id] = true;

					}
				}
			});

			holder.thumbnail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A thumbnail click toggles the same slot through the checkbox's id and keeps
					// the box in step with the array.
					int id = holder.checkBox.getId();
					if (selected[id]) {

						holder.checkBox.setChecked(false);
						selected[id] = false;

					} else {

						holder.checkBox.setChecked(true);
						selected[id] = true;

					}
				}
			});
			// Any throwable from starting the thumbnail load is swallowed, leaving the cell's
			// image as it was.
			try {

				loadThumbnail(holder.thumbnail, imageIds[position]);

			} catch (Throwable e) {

			}

			// A recycled cell may still show the previous slot's check state, so it is reset from
			// the array.
			holder.checkBox.setChecked(selected[position]);
			holder.position = position;

			return view;

		}

	}

}
