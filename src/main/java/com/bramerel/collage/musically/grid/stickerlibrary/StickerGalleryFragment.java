/*
 * Lets the user pick up to twelve stickers from a grid, switching categories through a navigation
 * drawer, and hands the picks to a StickerSelectionListener. onCreateView builds the header, the
 * buttons, the drawer and the nav list, with catalog entries first and then eleven built-in
 * entries. onActivityCreated then loads the sticker groups in the same order, catalog groups first
 * and then StickerData.resourceGroups, and fills the grid. As a result, nav row n (after the
 * header row) shows stickerGroups[n-1]. Grid taps flip each item's selectionCount between 0 and 1
 * and keep selectedItems in step. The OK button clears every flag, passes the collected items on
 * and empties the list.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.catalog.StickerCatalog;

import java.util.ArrayList;
import java.util.List;

import si.devappsmrstudio.ta3dil.photo.edtor.R;

public class StickerGalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

	
	/**
	 * Category whose group fills the grid first. Nav row defaultCategory+1 is checked to match it,
	 * because row 0 is the header.
	 */
	public static int defaultCategory = 0;
	/**
	 * Upper limit for baseCount plus selectedItems.size(). It is also formatted into the header
	 * text and the limit-dialog text.
	 */
	final int maxSelection = 12;
	
	/**
	 * resetSelection calls onSelectionCleared when the drawer is open. The OK button calls
	 * onSelectionConfirmed when pendingLoads is not positive.
	 */
	public interface StickerSelectionListener{
		void onSelectionCleared();
		void onSelectionConfirmed(StickerItem2[] items);
	}
	
	/**
	 * Set in the constructor so the anonymous click listener and its delayed task can hide this
	 * fragment by reference.
	 */
	StickerGalleryFragment self;
	
	Activity activity;
	Context context;
	
	/**
	 * Only read here. OK delivers the selection when it is zero or below, and the delayed task
	 * hides the fragment only when it is above zero.
	 */
	int pendingLoads = 0;
	
	/**
	 * Nav list position last chosen. It is compared against the clicked position so that
	 * re-tapping the current row does not reset the grid.
	 */
	int currentCategory = defaultCategory;
	
	View progressView;
	TextView headerText;
	StickerGridAdapter gridAdapter;
	GridView stickerGrid;
	StickerSelectionListener listener;
	/**
	 * Screen x of the toggle button's right edge, in pixels. It stays 0 until measured.
	 */
	int toggleX = 0;
	
	private LinearLayout gridContainer;
	
	DrawerLayout drawerLayout;
	ListView navDrawerList;
	
	ImageView toggleButton;
	
	Animation slideInAnimation;
	Animation slideOutAnimation;
	
	StickerNavItem[] navItems;
	
	/**
	 * One array of sticker items per category, catalog groups first and then
	 * StickerData.resourceGroups. It is shared by the grid adapter, the nav handler and both
	 * flag-clearing loops, so selectionCount flags persist across category switches.
	 */
	StickerItem2[][] stickerGroups;
	
	public StickerGalleryFragment(){
		self = this;
	}
	
	/**
	 * Wraps each id row items[k] into StickerItem2 objects and stores it at
	 * stickerGroups[start+k], for k from 0 to finish-start-1. items must hold at least
	 * finish-start rows. A null items leaves those slots untouched.
	 */
	private void fillStickerGroups(int start, int finish, int[][] items)
	{
		if (items == null)
		{
			return;
		}
		int k = 0;
		int currentStart = start;
		while(currentStart < finish)
		{
			int itemCount = items[k].length;
			stickerGroups[currentStart] = new StickerItem2[itemCount];
			for(int i=0; i<itemCount; i++){
				stickerGroups[currentStart][i] = new StickerItem2(items[k][i]);
			}
			currentStart++;
			k++;
		}
	}
	
	
	
	// load category data
	private void setupGrid(){
		
		// getView() is only non-null after onCreateView, which is why this runs from
		// onActivityCreated.
		stickerGrid = getView().findViewById(R.id.gridView);
		
		// The groups are loaded lazily both here and in the nav handler; whichever runs first
		// builds the array once.
		if(stickerGroups == null)
		{
			loadStickerGroups();
		}
		
		
		gridAdapter = new StickerGridAdapter(context, stickerGroups[defaultCategory], stickerGrid);
		
		stickerGrid.setAdapter(gridAdapter);
		stickerGrid.setOnItemClickListener(this);
		
	}
	
	private void loadStickerGroups()
	{
		
		// Example: 2 catalog rows and 11 resource rows give a 13-slot array, with catalog rows at
		// 0–1 and resource rows at 2–12. A null catalog counts as 0 rows.
		int[][] items = StickerCatalog.getStickerGroups();
		int catalogCount = items == null ? 0 : items.length;
		int sizeInternal = StickerData.resourceGroups.length;
		int itemOffset = catalogCount+sizeInternal ;
		
		stickerGroups = new StickerItem2[itemOffset][];
		
		fillStickerGroups(0, catalogCount, items);
		
		fillStickerGroups(catalogCount, itemOffset, StickerData.resourceGroups);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
		progressView = view.findViewById(R.id.progress_download);
		if(progressView!=null)
			progressView.setVisibility(View.INVISIBLE);
		headerText = view.findViewById(R.id.textView_header);
		// Starts from the zero-selection text. Later updates in onItemClick and setSelectedCount
		// use a different string with the count prepended.
		headerText.setText(String.format(getString(R.string.sticker_items_selected_zero), maxSelection));
		ImageButton imb = view.findViewById(R.id.imb_fragment_sticker_menu);
		// The menu and OK buttons share one listener that branches on the view id.
		imb.setOnClickListener(menuClickListener);
		
		gridContainer = view.findViewById(R.id.grid_content_layout);
		if("HeartCrownPhotoEditor".equals("FontStudioOverlay")){
			gridContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.sticker_bar_background_font_studio_project));
		}
		
		ImageButton ok = view.findViewById(R.id.sticker_gallery_ok);
		ok.setOnClickListener(menuClickListener);
		
		
		toggleButton = view.findViewById(R.id.toggle_button);
		
		slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_galler_toggle);
		slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_gallery_toggle);
		slideInAnimation.setFillAfter(true);
		slideOutAnimation.setFillAfter(true);
		// Any touch on the toggle, not only a tap, opens the drawer, and the event is consumed.
		toggleButton.setOnTouchListener(new ToggleTouchListener());
		
		// Posted so that the button's position and width are read after layout; before layout,
		// getWidth() is 0.
		toggleButton.post(new ToggleOffsetTask());
		
		// Needs context, which onAttach has set by this point in the fragment lifecycle.
		loadNavItems();
		
		StickerNavAdapter navigationAdapter = new StickerNavAdapter(getActivity(), 
				navItems);
		
		drawerLayout = view.findViewById(R.id.layout_gallery_fragment_drawer);
		
		navDrawerList = view.findViewById(R.id.sticker_nav_drawer);
		
		
		
		// A non-selectable header at row 0 shifts every nav item down one row. That is why 1 is
		// added when checking a row and subtracted when indexing stickerGroups.
		navDrawerList.addHeaderView(inflater.inflate(R.layout.layout_sticker_header, null, false), null, false);
		navDrawerList.setAdapter(navigationAdapter);
		navDrawerList.setItemChecked(defaultCategory+1, true);
		
		
		navDrawerList.setOnItemClickListener(new NavItemClickListener());
		
		drawerLayout.setDrawerListener(new DrawerStateListener());
		
		return view;
	}
	
	
	
	class DrawerStateListener extends DrawerLayout.SimpleDrawerListener{

		@Override
		public void onDrawerStateChanged(int newState) {
			// settling
			if(newState == 2)
			{
				
				drawerLayout.isDrawerOpen(Gravity.LEFT);
				
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			
			// Measures here instead if the posted task has not produced a width yet.
			if(toggleX <= 0)
			{
				computeToggleOffset();
			}
			
			// Moves the toggle left in step with the drawer. With toggleX 120 and slideOffset 0.5,
			// setX receives -60; at 1.0 it receives -120, the full distance from the screen's left
			// edge to the button's right edge.
			toggleOffset = -slideOffset * toggleX;
			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				toggleButton.setX(toggleOffset);
			}
			
		}

		@Override
		@SuppressLint("NewApi")
		public void onDrawerOpened(View drawerView) {
			
		}

		@Override
		@SuppressLint("NewApi")
		public void onDrawerClosed(View drawerView) {
			
			super.onDrawerClosed(drawerView);
		}
		
	}
	
	/**
	 * Last x value given to the toggle by onDrawerSlide.
	 */
	float toggleOffset = 0;
	
	class ToggleOffsetTask implements Runnable{

		@Override
		public void run() {
			computeToggleOffset();
		}
		
	}
	
	class ToggleTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			drawerLayout.openDrawer(navDrawerList);
			return true;
		}
		
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
		this.activity = getActivity();
		
	}
	
	public void setSelectionListener(StickerSelectionListener sl){
		listener = sl;
	}
	
	/*
	 * Resets the selection when the drawer is open, otherwise opens the drawer
	 */
	public void resetSelection(){
		
		if(!drawerLayout.isDrawerOpen(Gravity.LEFT))
		{
			drawerLayout.openDrawer(navDrawerList);

		}
		else
		{
			// Clears the flags in every category, not only the one on screen.
			int j=0;
			while(j < stickerGroups.length){
				int k = 0;
				while(k < stickerGroups[j].length){
					stickerGroups[j][k].selectionCount = 0;
					k++;
				}
				j++;
			}
			
			
			selectedItems.clear();
			
			// Expects a listener set through setSelectionListener by the time the drawer is open.
			listener.onSelectionCleared();
		}
	
	}
	
	// set dynamic nav items
	void loadNavItems()
	{
		
		// Index where the eleven built-in entries start: 0 without catalog entries, otherwise the
		// catalog count.
		int addOffset = 0;
		// Built once; later calls keep the existing array.
		if(navItems == null)
		{
			
			StickerNavItem[] first = StickerCatalog.getNavItems(context);
			
			if(first != null)
			{
				int nativeItemCount = first.length;
				
				navItems = new StickerNavItem[11 + first.length];
				
				int i = 0;
				while(i < nativeItemCount){
					navItems[i+addOffset] = first[i];
					i++;
				}
				addOffset = nativeItemCount;
			}
			else
			{
				navItems = new StickerNavItem[11 ];
			}
			
			
			// The third argument runs from 101 to 111 across the eleven built-in entries, in array
			// order.
			navItems[addOffset + 0] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_accessory), R.drawable.list_accessory, 101);
			
			navItems[addOffset + 1] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_cat_face), 
					R.drawable.list_cat_face_44, 102);
			
			navItems[addOffset + 2] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_dog_face), 
					R.drawable.list_dog_face, 103);
			
			navItems[addOffset + 3] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_emoji), 
					R.drawable.list_emoji, 104); 
			
			navItems[addOffset + 4] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_monster), 
					R.drawable.list_monster, 105); 
			
			navItems[addOffset + 5] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_glasses), 
					R.drawable.list_glasses, 106);
			
			navItems[addOffset + 6] =  new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_hat), 
					R.drawable.list_hat_18, 107);
			
			navItems[addOffset + 7] =  new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_flower_crown), 
					R.drawable.list_flower_crown_17, 108);
			
			navItems[addOffset + 8] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_rainbow), 
					R.drawable.list_rainbow_05, 109); 
			
			navItems[addOffset + 9] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_text), R.drawable.list_text_04, 110); 
			
			navItems[addOffset + 10] = new StickerNavItem(context.getString(R.string.sticker_navigation_name_list_others), 
					R.drawable.list_other_48, 111); 
			
			// With no catalog entries addOffset is 0, so indices 3, 4 and 9 are the fourth, fifth
			// and tenth built-in entries.
			if(first == null)
			{
				navItems[9].marked = true;
				navItems[4].marked = true;
				navItems[3].marked = true;
			}
		}
	}
	
	void onGalleryReady(){
		
	}
	
	/**
	 * Posted from onActivityCreated, so the drawer opens 600 ms after the grid is set up.
	 */
	class OpenDrawerTask implements Runnable{

		@Override
		public void run() {
			drawerLayout.openDrawer(navDrawerList);
			
		}
	
	}
	
	void computeToggleOffset(){
		int[] offset = new int[2];
		// Example: a button 48 px wide at screen x 10 gives toggleX 58.
		toggleButton.getLocationOnScreen(offset);
		toggleX = offset[0] + toggleButton.getWidth() ;
	}
	
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		
		// When the fragment is hidden, the grid is redrawn so the overlays follow flags cleared by
		// OK or by reset. stickerGrid stays null until setupGrid has run.
		if(stickerGrid != null && !menuVisible){
			gridAdapter.notifyDataSetChanged();
			stickerGrid.invalidateViews();
		}
	}
	
	/** A hidden fragment's menu is not shown: hiding and showing reach the same hook. */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		setMenuVisibility(!hidden);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	/**
	 * Selections counted outside this fragment. The value is added to selectedItems.size() for
	 * both the limit check and the header.
	 */
	int baseCount = 0;
	
	public void setSelectedCount(int count){
		
		baseCount = count;
		
		// The int sum is computed before the string is appended: baseCount 3 with 2 picks gives 5
		// followed by the formatted text.
		if(headerText != null)
			headerText.setText(baseCount + selectedItems.size() + String.format(getString(R.string.sticker_items_selected), maxSelection));
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setupGrid();
		
		onGalleryReady();
		
		// Null if onCreateView produced no drawer.
		if(drawerLayout != null)
			drawerLayout.postDelayed(new OpenDrawerTask(), 600);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		
	}

	



	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	View.OnClickListener menuClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			
			if(id == R.id.imb_fragment_sticker_menu)
			{
				resetSelection();
			}
			
			if(id == R.id.sticker_gallery_ok){
				
				// After 30 seconds the task hides the fragment, but only if pendingLoads is still
				// positive.
				Handler dismissHandler = new Handler();
				
				dismissHandler.postDelayed(new DelayedDismissTask(), 30000);
				
				
				// Every flag is cleared before the picks are handed over. The picks survive in the
				// items array built next.
				int j=0;
				while(j < stickerGroups.length){
					int k = 0;
					while(k < stickerGroups[j].length){
						stickerGroups[j][k].selectionCount = 0;
						k++;
					}
					j++;
				}
				
				// Copied before clear() so the listener still receives the items after the list is
				// emptied.
				StickerItem2[] items = new StickerItem2[selectedItems.size()];
				for(int i=0; i<items.length; i++){
					items[i] = selectedItems.get(i);	
				}
				
				selectedItems.clear();
				
				
				// Without a listener the picks are dropped and the fragment is simply hidden.
				if(listener == null)
				{	
					getActivity().getSupportFragmentManager().beginTransaction().hide(self).commit();
					return;
				}
				
				for(int i=0; i<items.length; i++){
					if(items[i].isExternal){
					}
					else
					{
						
					}
				}
				 	
					

				if(pendingLoads <= 0)
				{
					
					if(progressView != null)
						progressView.setVisibility(View.INVISIBLE);
					
					if(listener !=  null)
						listener.onSelectionConfirmed(items);
					else{
						
						getActivity().getSupportFragmentManager().beginTransaction().hide(self).commit();
					}
						
				}
				
			}
			
		}
		
		class DelayedDismissTask implements Runnable{

			@Override
			public void run() {
				
				if(pendingLoads > 0)
				{
					if(progressView != null)
						progressView.setVisibility(View.INVISIBLE);
					
					if(getActivity()!= null)
					{
						// getActivity() is null if the fragment was detached during the 30-second
						// wait.
						getActivity().getSupportFragmentManager().beginTransaction().hide(self).commit();
					}
				}
			}
			
		}
	};
	
	class NavItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The drawer closes on every tap, even on the current category.
			drawerLayout.closeDrawer(navDrawerList);
			
			if("HeartCrownPhotoEditor".equals("FontStudioOverlay")){
				if(position==1){
					gridContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.sticker_bar_background_font_studio_project));
				}
				else{
					gridContainer.setBackgroundColor(ContextCompat.getColor(context,R.color.sticker_bar_background));
				}
				
			}
			
			// Re-tapping the current row keeps the grid and its scroll position.
			if(currentCategory != position)
			{
				if(stickerGroups == null)
				{
					loadStickerGroups();
				}
				
				
				// position counts the header row, so row 1 shows stickerGroups[0]; with two
				// catalog entries, row 3 is the first built-in group at index 2. The adapter
				// receives the same item objects, so earlier picks stay marked.
				gridAdapter.setItems(stickerGroups[position - 1]);
				stickerGrid.smoothScrollToPosition(0);
				gridAdapter.notifyDataSetChanged();
			}
			currentCategory = position;
		}
	
	}
	
	
	
	/**
	 * Picks in tap order. It holds the StickerItem2 objects themselves, so removal compares by
	 * identity.
	 */
	List<StickerItem2> selectedItems = new ArrayList<StickerItem2>();
	
    
	class DialogOkListener implements android.content.DialogInterface.OnClickListener{

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Example: baseCount 4 with 8 picks reaches the limit of 12. Tapping a new item then shows
		// the dialog and returns, while tapping an already picked item falls through and unpicks
		// it.
		if(baseCount + selectedItems.size() >= maxSelection)
		{
			if(gridAdapter.items[position].selectionCount != 0){
				
			}else{
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setMessage(String.format(getString(R.string.sticker_choose_limit), maxSelection));
		    	
		    	alert.setPositiveButton("OK", new DialogOkListener());
				AlertDialog dialog = alert.create();
				dialog.show();
				return;
			}
			
		}
		
		
		
		// selectionCount only ever toggles between 0 and 1.
		if(gridAdapter.items[position].selectionCount == 0){
			gridAdapter.items[position].selectionCount ++;
		}
		else
		{
			gridAdapter.items[position].selectionCount = 0;
		}
		
		// Updates the tapped cell directly instead of redrawing the grid. Visibility is read
		// before any change, so each branch fires only on a real transition.
		ImageView selectView = view.findViewById(R.id.image_view_item_selected);
		int selectVisible = selectView.getVisibility();
		
		if(selectVisible == View.INVISIBLE && gridAdapter.items[position].selectionCount == 1)
		{
			selectView.setVisibility(View.VISIBLE);
		}
		
		if(selectVisible == View.VISIBLE && gridAdapter.items[position].selectionCount == 0)
		{
			selectView.setVisibility(View.INVISIBLE);
		}
		
		StickerItem2 stickerItem = gridAdapter.items[position];
		
		// Any count other than 1, which here can only be 0, means the item was just unpicked.
		if(gridAdapter.items[position].selectionCount != 1){
			
			// remove;
			int j=0;
			// Removes only the first matching entry; an item is added once per pick, so there is
			// only one.
			while(j < selectedItems.size()){
				if(selectedItems.get(j) == stickerItem){
					selectedItems.remove(j);
					break;
				}
				j++;
			}
			
		}	
		else{
			selectedItems.add(gridAdapter.items[position]);
		}
		
		// Same order as in setSelectedCount: the int sum comes first, then the string is appended.
		headerText.setText(baseCount + selectedItems.size() + String.format(getString(R.string.sticker_items_selected), maxSelection));
		
	}

	
}
