/*
 * Hosts a crop screen: onStart builds a CropView from the bitmap handed in through setBitmap,
 * centres it in the layout container, and wires eleven ratio buttons plus the OK, apply and cancel
 * buttons to one shared click listener. Ratio taps switch the view's mode and highlight the
 * matching button. OK or apply reads the four crop edges from the view and passes them to the
 * Callback, and cancel reports onCancel. setBitmap and setCallback must be called before onStart
 * and before any button tap, since onStart reads the bitmap and the notify methods call the
 * callback directly.
 */
package com.bramerel.collage.musically.grid.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

public class CropEditorFragment extends Fragment {

	/**
	 * Routes every registered button through myClickHandler, so this one listener instance serves
	 * all fourteen buttons.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			myClickHandler(view);
		}
	}

	/**
	 * Receives the result; onApply gets the left, top, right and bottom edges in bitmap pixel
	 * units, as CropView's get...Pos methods compute them.
	 */
	public interface Callback {
		void onCancel();
		void onApply(int left, int upper, int right, int lower);
	}

	/**
	 * Reports nothing until onStart has set ready.
	 */
	private void notifyCancel() {
		if( ready )
			callback.onCancel();
	}
	
	private void notifyApply() {
		if( ready )
			callback.onApply(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
	}
	
	View.OnClickListener clickListener = new ClickListener();

	Bitmap bitmap;
	CropEditorFragment.Callback callback;
	CropView cropView;
	Context context;
	Activity activity;
	String path, name;
	Button[] buttons;

	/**
	 * Set true in onStart; while it is false, notifyCancel and notifyApply do nothing, though
	 * cancelCrop does not check it.
	 */
	boolean ready = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_crop_editor, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
		this.activity = getActivity();
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setCallback(CropEditorFragment.Callback callback) {
		this.callback = callback;
	}

	public void cancelCrop() {
		callback.onCancel();
	}

	@Override
	public void onStart() {
		super.onStart();

		path = null;
		name = null;
		
		ready = true;
		// The bitmap from setBitmap is used as is, and the final 1 becomes the view's sampleSize,
		// so reported edges are not multiplied.
		cropView = new CropView(context, path, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, bitmap, 1);
		RelativeLayout view = getView().findViewById(R.id.crop_view_container);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		view.addView(cropView, params);

		// Index i of this array is the button for mode i, which both highlightButton and
		// myClickHandler rely on.
		buttons = new Button[11];
		buttons[0] = getView().findViewById(R.id.button1);
		buttons[1] = getView().findViewById(R.id.button2);
		buttons[2] = getView().findViewById(R.id.button3);
		buttons[3] = getView().findViewById(R.id.button4);
		buttons[4] = getView().findViewById(R.id.button5);
		buttons[5] = getView().findViewById(R.id.button6);
		buttons[6] = getView().findViewById(R.id.button7);
		buttons[7] = getView().findViewById(R.id.button8);
		buttons[8] = getView().findViewById(R.id.button9);
		buttons[9] = getView().findViewById(R.id.button10);		
		buttons[10] = getView().findViewById(R.id.button11);		
		for(Button b : buttons) {
			b.setOnClickListener(clickListener);
		}
		
		Button ok = getView().findViewById(R.id.button_ok);
		ok.setOnClickListener(clickListener);	
		getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
		getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

		// Button 0 and mode 0 are the starting state: a free crop with edge handles.
		highlightButton(0);
		cropView.setMode(0); // default
	}

	/**
	 * Resets all eleven buttons to the plain border and dark text, then marks only the one at
	 * index, which must be 0 to 10.
	 */
	void highlightButton(int index) {
		for (int i=0; i<buttons.length; i++) {
			buttons[i].setBackgroundResource(R.drawable.crop_border);
			buttons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
		}
		buttons[index].setBackgroundResource(R.drawable.crop_border_selected);
		buttons[index].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/** Called when the user clicks a button */
	public void myClickHandler(View view) {
		int id = view.getId();
		int mode = 0;

		// button1 to button11 map to modes 0 to 10; OK and apply report the crop, cancel reports
		// onCancel, and any other id returns without touching the view.
		if( id == R.id.button1 ) mode = 0;
		else if( id == R.id.button2 ) mode = 1;
		else if( id == R.id.button3 ) mode = 2;
		else if( id == R.id.button4 ) mode = 3;
		else if( id == R.id.button5 ) mode = 4;
		else if( id == R.id.button6 ) mode = 5;
		else if( id == R.id.button7 ) mode = 6;
		else if( id == R.id.button8 ) mode = 7;
		else if( id == R.id.button9 ) mode = 8;
		else if( id == R.id.button10 ) mode = 9;
		else if( id == R.id.button11 ) mode = 10;
		else if( id == R.id.button_ok || id == R.id.button_apply_action ) {
			notifyApply();
			return;
		}
		else if( id == R.id.button_cancel_action ) {
			notifyCancel();
			return;
		}
		else return;

		cropView.setMode(mode);
		highlightButton(mode);
	}
}
