package com.selverel.myshadecore.async;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.adapter.SpacingItemDecoration;
import com.selverel.myshadecore.adapter.SwatchAdapter;
import com.selverel.myshadecore.button.BottomMenuItem;
import com.selverel.myshadecore.button.MyShadeMenuCategoryButton;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.catalog.SwatchProductIndex.ShadeCategory;
import com.selverel.myshadecore.data.ConsultationUserData;
import com.selverel.myshadecore.data.ProductSwatchMasterData;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.myshadecore.widget.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the {@link Activity}'s bottom menu control.
 */
public final class BottomMenu {

	/** Receives events for the bottom menu. */
	public interface BottomMenuListener {

		/** Called when a user chooses a shade for a category. */
		void onProductSelected(ProductSwatchMasterData msd);

		/** Called when a tab is selected. */
		void onTabSelected(BottomMenuTab tab);

		/** Called when the menu bar height changes. */
		void onPanelOffsetChanged(int newOffset, boolean up);
	}

	/**
	 * Declaration order matters. setSelectedTab indexes tabButtons and swatchTabButtons by ordinal(),
	 * and setup fills both lists in values() order, so reordering or inserting a tab changes which
	 * button gets highlighted. TRY_ON uses the same drawable for its default and active states.
	 */
	public enum BottomMenuTab {
		TRENDS(R.drawable.bottom_bar_trends, R.drawable.bottom_bar_trends_active, R.string.bottom_bar_trends, R.string.bottom_bar_GA_trends),
		PROFILE(R.drawable.bottom_bar_profile, R.drawable.bottom_bar_profile_active, R.string.bottom_bar_profile, R.string.bottom_bar_GA_profile),
		TRY_ON(R.drawable.bottom_bar_try_on, R.drawable.bottom_bar_try_on, R.string.bottom_bar_try_on, R.string.bottom_bar_GA_try_on),
		SCAN_NOW(R.drawable.bottom_bar_scan_now, R.drawable.bottom_bar_scan_now_active, R.string.bottom_bar_scan_now, R.string.bottom_bar_GA_scan_now),
		ADVICE(R.drawable.bottom_bar_advice, R.drawable.bottom_bar_advice_active, R.string.bottom_bar_advice, R.string.bottom_bar_GA_advice),;


		public int mDefaultImagePath;
		public int mActiveImagePath;
		public int mTextId;
		public int mTextGAId;

		BottomMenuTab(int defaultPathId, int activePathId, int textId, int textGAId){
			mDefaultImagePath = defaultPathId;
			mActiveImagePath = activePathId;
			mTextId = textId;
			mTextGAId = textGAId;
		}
	}

	/**
	 * Declaration order sets two things: the order of the category buttons, and the order shades
	 * are concatenated in loadShades. loadShades relies on index 0 being MY_SHADES and index 1
	 * being the first colour category, and getCategoryOffset assumes the same sequence.
	 */
	public enum BottomMenuCategory {
		MY_SHADES(R.string.bottom_bar_category_my_shades, ShadeCategory.MY_SHADE),
		BLONDE(R.string.bottom_bar_category_blonde, ShadeCategory.BLONDE),
		BROWN(R.string.bottom_bar_category_brown, ShadeCategory.BROWN),
		BLACK(R.string.bottom_bar_category_black, ShadeCategory.BLACK),
		RED(R.string.bottom_bar_category_red, ShadeCategory.RED),;

		public int textId;
		public ShadeCategory shadeCategory;

		BottomMenuCategory(int textId, ShadeCategory sc) {
			this.textId = textId;
			this.shadeCategory = sc;
		}
	}

	/** The hosting {@link Activity}. */
	public Activity activity;

	/** The layout container for the menu. */
	public FrameLayout contentFrame;

	/** The container for top row categories. */
	public FrameLayout categoryFrame;

	/** The container for the swatch recycler. */
	public FrameLayout swatchFrame;

	/** The container for the product title. */
	public FrameLayout titleFrame;

	/** Reference to mainly be able to control visibility. */
	RelativeLayout footerLayout, headerLayout;

	/** Reference to mainly be able to control visibility. */
	SlidingUpPanelLayout slidingPanel;

	/** The layout row for the control tab buttons. */
	public LinearLayout tabRow;

	/** The buttons for each tab. */
	public ArrayList<BottomMenuItem> tabButtons;

	/** The floating action button. */
	public MyShadeUIButton floatingButton;

	/** The layout row for the control tab buttons. */
	public LinearLayout swatchTabRow;

	/** The buttons for each tab. */
	public ArrayList<BottomMenuItem> swatchTabButtons;

	/** The category filter layout container. */
	public LinearLayout categoryRow;

	/** The list of category filter buttons. */
	public ArrayList<MyShadeMenuCategoryButton> categoryButtons;

	/** The layout container. */
	public RecyclerView swatchRecycler;

	/** Displays the shade names. */
	public TextView titleView;

	/** Manages the horizontal swatch recycler. */
	public SwatchAdapter swatchAdapter;

	/** Provides shade indexing utilities. */
	public ShadeIndexer shadeIndexer;

	/** Receives events from this control. */
	public BottomMenuListener listener;

	/** Tracks current tab selection. */
	public BottomMenuTab selectedTab;

	/** Tracks whether we are showing swatches. */
	public boolean swatchesShown;

	/** All shades except the user's own shades. */
	List<ProductSwatchMasterData> allShades;
	/**
	 * The user's own shades, kept apart from allShades and placed ahead of them in the adapter
	 * only when the my-shades category is shown.
	 */
	List<ProductSwatchMasterData> myShades;
	/**
	 * Per-category sizes recorded by loadShades and summed by getCategoryOffset; all are 0 until
	 * loadShades runs.
	 */
	int myShadesCount, blondeShadeCount, brownShadeCount, blackShadeCount, redShadeCount;

	/** Constructs a new instance. */
	public BottomMenu(Activity activity, FrameLayout contentFrame, FrameLayout categoryFrame, RelativeLayout headerLayout, FrameLayout swatchFrame, RelativeLayout footerLayout, FrameLayout titleFrame, SlidingUpPanelLayout slidingPanel) {
		this.activity = activity;
		this.contentFrame = contentFrame;
		this.categoryFrame = categoryFrame;
		this.swatchFrame = swatchFrame;
		this.titleFrame = titleFrame;
		this.slidingPanel = slidingPanel;
		this.footerLayout = footerLayout;
		this.headerLayout = headerLayout;
	}

	/** Selects a tab and notifies the listener. */
	public final void setSelectedTab(BottomMenuTab tab) {
		if (selectedTab != tab) {
			selectedTab = tab;

			int tabIndex = tab.ordinal();

			for (int i = 0; i < tabButtons.size(); i++) {
				swatchTabButtons.get(i).setHighlighted(false);
				tabButtons.get(i).setHighlighted(false);
			}

			swatchTabButtons.get(tabIndex).setHighlighted(true);
			tabButtons.get(tabIndex).setHighlighted(true);

			//Cancel out of category selection when switching to another tab
			if (swatchesShown) {
				if (tab != BottomMenuTab.ADVICE)
					setSwatchesShown(false);
			}

			if (listener != null) {
				listener.onTabSelected(tab);
			}
		}
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the hidden views keep their layout space.
	 */
	public final void setBottomBarVisible(boolean b) {
		int v = b ? View.VISIBLE : View.INVISIBLE;
		headerLayout.setVisibility(v);
		footerLayout.setVisibility(v);
		contentFrame.setVisibility(v);

		categoryFrame.setVisibility(v);
		swatchFrame.setVisibility(v);
		titleFrame.setVisibility(v);
		slidingPanel.setVisibility(v);
	}

	public final void setContentVisible(boolean b) {
		int v = b ? View.VISIBLE : View.INVISIBLE;
		contentFrame.setVisibility(v);
	}

	/** Animates the bottom menu controls. */
	public final void setSwatchesShown(boolean show) {
		if (swatchesShown != show) {
			swatchesShown = show;

			int animDuration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
			if (show) {
				// Slide and fade out tab row, while fading in the swatch tab row.
				categoryRow.animate()
						.setDuration(animDuration)
						.translationY(Dimens.bottomMenuDeltaHeight)
						.setListener(new MenuHeaderResetAltListener(this));

				contentFrame.animate()
				.setDuration(animDuration)
				.translationY(Dimens.bottomMenuDeltaHeight)
				.setListener(new ResetTranslationListener(this));

				tabRow.animate()
						.setDuration(animDuration)
						.scaleY(0)
						.translationY(-Dimens.bottomMenuDeltaHeight)
						.alpha(0)
						.setListener(new HideViewListener(this));
				// The swatch tab row starts GONE after setup, so it is made visible at alpha 0
				// before it fades in.
				swatchTabRow.setVisibility(View.VISIBLE);
				swatchTabRow.setAlpha(0f);
				swatchTabRow.animate()
						.setDuration(animDuration)
						.alpha(1f)
						.setListener(new EmptyAnimatorListener(this));

				if (floatingButton != null) {
					floatingButton.animate()
					.setDuration(animDuration)
					.translationY(Dimens.bottomMenuDeltaHeight)
					.setListener(new MenuStartNoopListener(this));
				}
			} else {
				// Starts from the slid offset explicitly, so the row slides the full distance back
				// to 0 wherever an earlier animation left it.
				categoryRow.setTranslationY(Dimens.bottomMenuDeltaHeight);
				categoryRow.animate()
						.setDuration(animDuration)
						.translationY(0)
						.setListener(new MenuHeaderResetListener(this));

				contentFrame.setTranslationY(Dimens.bottomMenuDeltaHeight);
				contentFrame.animate()
						.setDuration(animDuration)
						.translationY(0)
						.setListener(new MenuContentResetListener(this));

				// Made visible at alpha 0 because the previous show animation faded it out.
				tabRow.setVisibility(View.VISIBLE);
				tabRow.setAlpha(0f);
				tabRow.animate()
						.setDuration(animDuration)
						.translationY(0)
						.scaleY(1)
						.alpha(1)
						.setListener(new MenuIdleAnimationListener(this));
				swatchTabRow.animate()
				.setDuration(animDuration)
				.alpha(0f)
				.setListener(new MenuHideOnEndListener(this));

				if (floatingButton != null) {
					floatingButton.animate()
					.setDuration(animDuration)
					.translationY(0)
					.setListener(new MenuEndNoopListener(this));
				}
			}

			// Reports the height of the bar now in use, matching the button heights set in setup:
			// bottomMenuNavigationHeight for the tab row, bottomMenuShrunkenHeight for the swatch tab row. It is
			// sent immediately, not when the animation ends.
			if (listener != null) {
				if (!show) {
					listener.onPanelOffsetChanged(Dimens.bottomMenuNavigationHeight, show);
				} else {
					listener.onPanelOffsetChanged(Dimens.bottomMenuShrunkenHeight, show);
				}
			}
		}
	}

	/** Programmatically changes the selected shade. */
	public final void selectProduct(ProductSwatchMasterData msd) {
		// find and apply shade
		shadeIndexer.selectedSwatch = msd;
		List<Integer> index = shadeIndexer.findSelectedPositions(swatchAdapter.swatches);
		swatchAdapter.clearSelection();
		if (index.size() > 0) {
			swatchAdapter.setSelectedPositions(index);
			swatchRecycler.stopScroll();
			LinearLayoutManager lm = ((LinearLayoutManager)swatchRecycler.getLayoutManager());
			lm.scrollToPositionWithOffset(index.get(0), 1);
		}

		// update title
		titleView.setText(msd.swatchData.displayName.toUpperCase());

	}

	/**
	 * Loads the swatches into the menu.
	 */
	public final void loadShades() {
		// allShades is rebuilt on every call in BottomMenuCategory order, skipping MY_SHADES. With
		// blonde 10 and brown 8, for example, the brown shades start at index 10 of allShades.
		allShades = new ArrayList<>();
		List<ProductSwatchMasterData> shades;
		for(BottomMenuCategory cat : BottomMenuCategory.values()) {
			if(cat == BottomMenuCategory.MY_SHADES) {
				continue;
			}
			shades = ProductLookup.getSwatchMasterData(cat.shadeCategory);
			int shadeCount = shades.size();
			switch(cat) {
				case BLONDE:
					blondeShadeCount = shadeCount;
					break;
				case BROWN:
					brownShadeCount = shadeCount;
					break;
				case BLACK:
					blackShadeCount = shadeCount;
					break;
				case RED:
					redShadeCount = shadeCount;
					break;
			}
			allShades.addAll(shades);
		}

		for (MyShadeMenuCategoryButton button : categoryButtons) { //Index 0 is my shades category
			button.setSelectedState(false);
		}


		myShades = ProductLookup.getSwatchMasterData(BottomMenuCategory.MY_SHADES.shadeCategory);
		myShadesCount = myShades.size();
		// Shows colour shades only if the consultation is incomplete, the user is henna, or there
		// are no own shades. In that case the my-shades button is hidden and index 1, the first
		// colour category, is selected instead; otherwise own shades come first.
		if (!ConsultationUserData.getUserData().completed || ConsultationUserData.getUserData().isHenna() || myShadesCount == 0) {
			List<ProductSwatchMasterData> list = new ArrayList<ProductSwatchMasterData>();
			list.addAll(allShades);
			swatchAdapter.setSwatches(list);
			categoryButtons.get(0).setVisibility(View.GONE);
			categoryButtons.get(1).setSelectedState(true);
			myShadesCount = 0;
		} else {
			List<ProductSwatchMasterData> list = new ArrayList<ProductSwatchMasterData>();
			list.addAll(myShades);
			list.addAll(allShades);
			swatchAdapter.setSwatches(list);
			categoryButtons.get(0).setVisibility(View.VISIBLE);
			categoryButtons.get(0).setSelectedState(true);
		}

		swatchRecycler.invalidateItemDecorations();

		// restore the selected shade
		if (shadeIndexer.selectedSwatch != null) {
			selectProduct(shadeIndexer.selectedSwatch);
		}
		swatchRecycler.invalidateItemDecorations();
	}

	/**
	 * Returns the index at which a category starts in the adapter list, by summing the counts of
	 * the categories before it. For example, with my shades 3, blonde 10 and brown 8, BROWN gives
	 * 13 and BLACK gives 21. MY_SHADES always gives 0.
	 */
	public final int getCategoryOffset(BottomMenuCategory cat) {
		int offset = 0;
		switch(cat) {
			case BLONDE:
				offset = myShadesCount;
				break;
			case BROWN:
				offset = myShadesCount + blondeShadeCount;
				break;
			case BLACK:
				offset = myShadesCount + blondeShadeCount + brownShadeCount;
				break;
			case RED:
				offset = myShadesCount + blondeShadeCount + brownShadeCount + blackShadeCount;
				break;
		}
		return offset;
	}

	/** Begin setup of the UI. */
	public final void setupBottomBar() {
		int categoryRowHeight = (int) activity.getResources().getDimension(R.dimen.bottom_menu_category_bar_height);
		int swatchHeight = (int) activity.getResources().getDimension(R.dimen.bottom_menu_swatch_bar_height);
		int nameHeight = (int) activity.getResources().getDimension(R.dimen.bottom_menu_name_bar_height);
		int nameTextSize = (int) activity.getResources().getDimension(R.dimen.bottom_menu_name_text_size);

		int swatchLength = (int) activity.getResources().getDimension(R.dimen.bottom_menu_swatch_length);
		int swatchSpacing = (int) activity.getResources().getDimension(R.dimen.bottom_menu_swatch_spacing);
		// The bar height left over beyond one swatch, given to the spacing decoration. For
		// example, a 60px bar with 44px swatches gives 16px.
		int swatchPadding = swatchHeight - swatchLength;

		//Set up the TAB layout
		selectedTab = BottomMenuTab.TRY_ON;
		swatchesShown = false;
		{
			tabRow = new LinearLayout(activity);
			tabRow.setOrientation(LinearLayout.HORIZONTAL);
			tabRow.setGravity(Gravity.CENTER_VERTICAL);

			tabButtons = new ArrayList<BottomMenuItem>();
			for (BottomMenuTab tab : BottomMenuTab.values()) {
				BottomMenuItem mi = new BottomMenuItem(activity);
				mi.setupIconButtonDrawables(
						tab);
				mi.setTag(tab);
				mi.setOnClickListener(new MenuTagClickListener(this));
				tabRow.addView(mi);

				// Set the layout weight
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mi.getLayoutParams();
				// A width of 0 with weight 1 gives each tab an equal share of the row width.
				lp.width = 0;
				lp.weight = 1f;
				lp.height = Dimens.bottomMenuNavigationHeight;

				mi.setButtonMode(false);

				tabButtons.add(mi);

				// Set initial selection.
				if (tab == BottomMenuTab.TRY_ON) {
					mi.setHighlighted(true);
				}
			}

			contentFrame.addView(tabRow);

			// The primary row fills the content frame; the swatch tab row below wraps its content
			// instead.
			ViewGroup.LayoutParams lp = tabRow.getLayoutParams();
			lp.height = LayoutParams.MATCH_PARENT;
		}

		//Set up the NEW TAB layout
		{
			swatchTabRow = new LinearLayout(activity);
			swatchTabRow.setOrientation(LinearLayout.HORIZONTAL);
			swatchTabRow.setGravity(Gravity.CENTER_VERTICAL);

			swatchTabButtons = new ArrayList<BottomMenuItem>();
			for (BottomMenuTab tab : BottomMenuTab.values()) {
				BottomMenuItem mi = new BottomMenuItem(activity);
				mi.setupIconButtonDrawables(
						tab);
				mi.setTag(tab);
				mi.setOnClickListener(new MenuItemClickListener(this));
				swatchTabRow.addView(mi);

				// Set the layout weight
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mi.getLayoutParams();
				lp.width = 0;
				lp.weight = 1f;
				lp.height = Dimens.bottomMenuShrunkenHeight;

				mi.setButtonMode(true);

				swatchTabButtons.add(mi);

				// Set initial selection.
				if (tab == BottomMenuTab.TRY_ON) {
					mi.setHighlighted(true);
				}
			}

			contentFrame.addView(swatchTabRow);

			ViewGroup.LayoutParams lp = swatchTabRow.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;

			// Hidden until setSwatchesShown(true).
			swatchTabRow.setVisibility(View.GONE);

			View bottomMenuBarDivider = (View)activity.findViewById(R.id.layout_bottom_bar_divider);
			// The divider is brought to the front only for the WELLA brand and hidden otherwise.
			// The activity layout must contain this id in either case.
			if(LocaleManager.brand == LocaleManager.Brand.WELLA){
				contentFrame.bringChildToFront(bottomMenuBarDivider);
			}
			else{
				bottomMenuBarDivider.setVisibility(View.GONE);
			}
		}

		//Set up the SWATCH layout.
		{
			categoryFrame.getLayoutParams().height = categoryRowHeight;
			LinearLayout categoryLayout = new LinearLayout(activity);
			categoryLayout.setOrientation(LinearLayout.HORIZONTAL);
			categoryLayout.setGravity(Gravity.CENTER_VERTICAL);
			categoryFrame.addView(categoryLayout);

			categoryButtons = new ArrayList<MyShadeMenuCategoryButton>();
			// Buttons are added in BottomMenuCategory order, so each list index equals the
			// category's ordinal.
			for (BottomMenuCategory cat : BottomMenuCategory.values()) {
				MyShadeMenuCategoryButton button = new MyShadeMenuCategoryButton(activity);
				button.setTag(cat);
				button.setTextContent(cat.textId);
				button.setSelectedState(false);
				button.setOnClickListener(new CategoryButtonClickListener(this));

				categoryLayout.addView(button);

				// Set the layout weight
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
				lp.weight = 1f;
				lp.height = LayoutParams.MATCH_PARENT;
				lp.width = 0;
				button.setLayoutParams(lp);
				categoryButtons.add(button);
			}
		}

		// Setup layout.
		{
			swatchFrame.getLayoutParams().height = swatchHeight;
			swatchFrame.setBackgroundColor(activity.getResources().getColor(R.color.menu_white));
			swatchRecycler = new RecyclerView(activity);
			swatchRecycler.setSaveEnabled(false); // do not restore state

			swatchRecycler.setBackgroundColor(activity.getResources().getColor(R.color.menu_white));
			LinearLayoutManager lm = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
			swatchRecycler.setLayoutManager(lm);
			RecyclerView.ItemAnimator itemAnimator = swatchRecycler.getItemAnimator();
			if (itemAnimator instanceof SimpleItemAnimator) {
				((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false); // disable change animations
			}
			swatchFrame.addView(swatchRecycler);
			swatchRecycler.setOnScrollListener(new ShadeMenuScrollListener(this));

			// create the swatch adapter
			swatchAdapter = new SwatchAdapter(activity);
			swatchAdapter.swatchSize = swatchLength; // pixels
			swatchAdapter.listener = new SwatchPickHandler(this);
			swatchRecycler.setAdapter(swatchAdapter);

			// decorate the horizontal swatch recycler
			SpacingItemDecoration decoration = new SpacingItemDecoration(swatchSpacing, swatchPadding);
			swatchRecycler.addItemDecoration(decoration);

			// put the swatch list at the bottom
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)swatchRecycler.getLayoutParams();
			// Bottom-aligned inside swatchFrame, so any spare frame height sits above the
			// swatches.
			lp.gravity = Gravity.BOTTOM;
			lp.height = LayoutParams.WRAP_CONTENT;
			swatchRecycler.setLayoutParams(lp);
		}

		// setup the shade name label
		{
			titleFrame.getLayoutParams().height = nameHeight;
			titleView = new TextView(activity);
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
			titleView.setTextColor(activity.getResources().getColor(R.color.bottom_menu_category_black));
			titleView.setTypeface(FontLoader.getDemiFont());
			// Stays empty until selectProduct sets a shade name.
			titleView.setText("");
			titleFrame.addView(titleView);
		}

		// create shade indexer to manage product assignment to the menu
		shadeIndexer = new ShadeIndexer();
	}
}
