/*
 * Shows a swipeable fullscreen pager over a list of GalleryItem images, starting at a given index,
 * with a back button that removes the fragment. Create it through newInstance, which stores the
 * list and index in the arguments that onCreateView reads back.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

public class FullscreenFragment extends Fragment {

    public static FullscreenFragment newInstance(ArrayList<GalleryItem> data, int position){

        Bundle args = new Bundle();
        // GalleryItem must be Parcelable to go into the arguments Bundle, which lets the list
        // survive fragment recreation.
        args.putParcelableArrayList("data", data);
        args.putInt("position", position);

        FullscreenFragment fullscreenFragment = new FullscreenFragment();
        fullscreenFragment.setArguments(args);
        return fullscreenFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_fullscreen_image, container, false);

        ViewPager vpgFullscreen = v.findViewById(R.id.vpg_fullscreen_img);

        ImageButton imbBack = v.findViewById(R.id.imb_fullscreen_back);

        imbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        Bundle args = getArguments();
        // Without arguments the pager gets no adapter and stays empty.
        if(args != null){
            int position = args.getInt("position");
            ArrayList<GalleryItem> items = args.getParcelableArrayList("data");
            vpgFullscreen.setAdapter(new FullscreenAdapter(getActivity(), items));
            // Set after the adapter so the pager opens on the tapped image.
            vpgFullscreen.setCurrentItem(position);
        }

        return v;
    }

    // Removes this fragment from the host activity.
    public void close(){
        // getActivity is null once the fragment is detached, so close must be called while it is
        // attached.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
