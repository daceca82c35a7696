/*
 * Hosts the tilt editor screen. onCreateView inflates the layout, adds a TiltView sized to the
 * display and built from the bitmaps and shaders set beforehand, and wires three mode buttons plus
 * ok and cancel to one click listener. Mode buttons forward the choice to the view's controller
 * and mark the pressed button. Ok hands the controller's current TiltShaders to the listener, and
 * cancel reports cancellation.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import com.bramerel.collage.musically.grid.tilt.TiltShaders.TiltMode;
import si.devappsmrstudio.ta3dil.photo.edtor.R;

public class TiltFragment extends Fragment {

    /**
     * Read only when onCreateView builds the TiltView, so setBitmaps and setShaders must be called
     * before the view is created.
     */
    public Bitmap sourceBitmap, maskBitmap;
    TiltView view;
    TiltShaders shaders;
    TiltListener listener;
    View.OnClickListener clickListener = new ButtonClickListener();
    /**
     * Filled in the order none, radial, linear. updateButtons indexes it by mode.getIndex(), so
     * those indices must follow this order, and it must run after onCreateView fills the array.
     */
    Button[] modeButtons = new Button[3];

    /**
     * Resets every button to the selector background, then marks only the given mode's button with
     * the pressed colour.
     */
    private void updateButtons(TiltMode mode) {
        for (Button modeButton : modeButtons) {
            modeButton.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
        }
        modeButtons[mode.getIndex()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_tilt_art, container, false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // The view receives the full display width and height, not the container's size.
        this.view = new TiltView(getActivity(), sourceBitmap, maskBitmap, display.getWidth(), display.getHeight(), shaders);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        ((FrameLayout) view.findViewById(R.id.tilt_view_container)).addView(this.view, params);

        Button none = view.findViewById(R.id.tilt_button_none);
        none.setOnClickListener(clickListener);
        Button radial = view.findViewById(R.id.tilt_button_radial);
        radial.setOnClickListener(clickListener);
        Button linear = view.findViewById(R.id.tilt_button_linear);
        linear.setOnClickListener(clickListener);
        modeButtons[0] = none;
        modeButtons[1] = radial;
        modeButtons[2] = linear;

        // Shaders supplied by the caller decide the initially marked button; otherwise the
        // controller's current mode does.
        if (shaders != null) {
            updateButtons(shaders.mode);
        } else if (this.view != null && this.view.controller != null && this.view.controller.current != null) {
            updateButtons(this.view.controller.current.mode);
        }
        view.findViewById(R.id.tilt_ok).setOnClickListener(clickListener);
        view.findViewById(R.id.tilt_cancel).setOnClickListener(clickListener);
        return view;
    }

    public void setBitmaps(Bitmap source, Bitmap mask) {
        sourceBitmap = source;
        maskBitmap = mask;
    }

    public void setShaders(TiltShaders shaders) {
        this.shaders = shaders;
    }

    public void setListener(TiltListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener is set.
     */
    public void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public interface TiltListener {

        void onCancel();

        /**
         * Receives the controller's current TiltShaders object itself, whose matrix touch edits
         * have changed in place.
         */
        void onApply(TiltShaders tiltShaders);
    }

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tilt_button_none) {
                TiltFragment.this.view.controller.setMode(TiltMode.NONE);
                updateButtons(TiltMode.NONE);
            } else if (id == R.id.tilt_button_radial) {
                TiltFragment.this.view.controller.setMode(TiltMode.RADIAL);
                updateButtons(TiltMode.RADIAL);
            } else if (id == R.id.tilt_button_linear) {
                TiltFragment.this.view.controller.setMode(TiltMode.LINEAR);
                updateButtons(TiltMode.LINEAR);
            } else if (id == R.id.tilt_ok) {
                // Requires a listener from setListener, since this branch calls it directly.
                listener.onApply(TiltFragment.this.view.controller.current);
            } else if (id == R.id.tilt_cancel) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }
    }
}
