/*
 * A RelativeLayout panel that inflates a slide-up product menu and wires up its controls: two
 * filter category buttons, list and grid toggles that reshape the product RecyclerView, a flavor
 * text line and a bottom consultation prompt. Clicks are handled by small package-private listener
 * classes that hold this panel and write directly into its package-visible fields, so those fields
 * are the state the classes share. Host code registers the consultation and selection listeners.
 * refreshConsultationState re-reads the consultation user data to show either the filters or the
 * consultation prompt, and updateFlavorText rewrites the text for a given product according to the
 * brand.
 */
package com.selverel.myshadecore.widget.product;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.adapter.ProductAdapter;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.async.ProductLookup;
import com.selverel.myshadecore.button.MyShadeMenuCategoryButton;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.button.MyShadeUIToggleButton;
import com.selverel.myshadecore.data.ConsultationUserData;
import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.data.ProductSwatchData;
import com.selverel.myshadecore.helper.CustomTypefaceSpan;
import com.selverel.myshadecore.helper.FontLoader;

import java.util.ArrayList;
import java.util.List;

public final class SlidingProductLayout extends RelativeLayout {

    /**
     * Shows the products. The list and grid toggle listeners replace its layout manager.
     */
    public RecyclerView productRecyclerView;

    /**
     * Created in initViews. Item taps go through its selectionListener, and the toggle listeners
     * switch its layoutType.
     */
    public ProductAdapter adapter;

    /**
     * Optional, and every use null-checks it. Because it can only be set after construction, the
     * refreshConsultationState call inside initViews never reaches a listener.
     */
    SlidingProductConsultationListener consultationListener;

    /**
     * Optional receiver of tapped products, null-checked by ProductItemClickListener.
     */
    SlidingProductSelectionListener selectionListener;

    /**
     * Index into adapter.products of the last tapped product, written by ProductItemClickListener.
     * It stays 0 until the first tap.
     */
    public int currentPosition;

    /**
     * Visible only after a completed consultation. Otherwise it is INVISIBLE, so it still takes up
     * its space.
     */
    LinearLayout filterOptionsContainer;

    /**
     * Index 0 is the expert picks button and index 1 is the other button, following the order in
     * which initViews adds them. refreshConsultationState depends on index 0.
     */
    public List<MyShadeMenuCategoryButton> categoryButtons;

    MyShadeUIToggleButton listLayoutButton;

    MyShadeUIToggleButton gridLayoutButton;

    TextView flavorText;

    MyShadeUIButton consultationButton;

    TextView bottomDescription;

    /**
     * Holds the consultation prompt and button. It collapses to zero height once a consultation is
     * completed.
     */
    LinearLayout bottomContainer;

    Context context;

    /**
     * True while the expert picks filter is active. It starts true and is kept in step by both
     * filter click listeners and by refreshConsultationState.
     */
    public boolean expertPicksSelected;

    /**
     * Replaces any earlier listener. Passing null stops the notifications.
     */
    public final void setSlidingProductConsultationListener(final SlidingProductConsultationListener mSlidingProductConsultationListener) {
        consultationListener = mSlidingProductConsultationListener;
    }

    public final void setSlidingProductSelectionListener(final SlidingProductSelectionListener mSlidingProductSelectionListener) {
        selectionListener = mSlidingProductSelectionListener;
    }

    /**
     * Both constructors run the same initViews setup, so every child view is found and configured
     * by the time construction returns.
     */
    public SlidingProductLayout(final Context context) {
        super(context);

        this.context = context;
        initViews();
    }

    public SlidingProductLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initViews();
    }

    /**
     * Reads sizes from resources, inflates the menu layout into this panel, then finds and
     * configures each child. The order matters: categoryButtons and the adapter must exist before
     * the final refreshConsultationState call, which iterates the buttons and reads
     * adapter.products.
     */
    private void initViews() {

        Resources resources = getResources();

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_white));

        // getDimension returns pixels as a float, and the casts truncate; for example, 48.75 px
        // becomes 48.
        int topNavBarHeight = (int)resources.getDimension(R.dimen.sliding_product_list_top_nav_bar_height);
        int topTextSize = (int)resources.getDimension(R.dimen.sliding_product_list_top_text_size);
        int topTextHPadding = (int)resources.getDimension(R.dimen.sliding_product_list_top_text_h_padding);
        int topTextVPadding = (int)resources.getDimension(R.dimen.sliding_product_list_top_text_v_padding);

        int bottomTextHeight = (int)resources.getDimension(R.dimen.sliding_product_list_bottom_text_height);
        int bottomTextSize = (int)resources.getDimension(R.dimen.sliding_product_list_bottom_text_size);
        int bottomTextPadding = (int)resources.getDimension(R.dimen.sliding_product_list_bottom_text_padding);

        TypedValue lineSpacing = new TypedValue();
        // Reads the resource value without conversion and uses its float as the multiplier that
        // setLineSpacing applies to the flavor text below.
        resources.getValue(R.dimen.generic_text_line_spacing, lineSpacing, true);

        float lineSpacingMult = lineSpacing.getFloat();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates with this panel as the root and attaches the children, so the findViewById
        // calls below search this panel.
        inflater.inflate(R.layout.layout_product_slide_up_menu, this);

        RelativeLayout categoryButtonContainer = (RelativeLayout)findViewById(R.id.panel_menu_layout_option_container);
        // The same nav bar height also sizes both toggle buttons as squares further down.
        categoryButtonContainer.getLayoutParams().height = topNavBarHeight;

        filterOptionsContainer = (LinearLayout)findViewById(R.id.panel_product_filter_options_container);

        MyShadeMenuCategoryButton mMyShadeMenuCategoryButtonExpertPicks = (MyShadeMenuCategoryButton)findViewById(R.id.panel_content_filter_expert_picks);

        mMyShadeMenuCategoryButtonExpertPicks.setText(getContext().getResources().getString(R.string.sliding_menu_filter_text_expert));
        mMyShadeMenuCategoryButtonExpertPicks.setOnClickListener(new ExpertFilterClickListener(this));

        final MyShadeMenuCategoryButton otherButton = (MyShadeMenuCategoryButton)findViewById(R.id.panel_content_filter_other);

        otherButton.setText(getContext().getResources().getString(R.string.sliding_menu_filter_text_other));
        otherButton.setOnClickListener(new OtherFilterClickListener(this));

        // Expert picks is the default filter.
        mMyShadeMenuCategoryButtonExpertPicks.setSelectedState(true);

        expertPicksSelected = true;

        // The add order fixes the indices: expert picks first, other second.
        categoryButtons = new ArrayList<MyShadeMenuCategoryButton>();
        categoryButtons.add(mMyShadeMenuCategoryButtonExpertPicks);
        categoryButtons.add(otherButton);

        listLayoutButton = (MyShadeUIToggleButton)findViewById(R.id.panel_content_line_layout);

        listLayoutButton.setButtonSize(topNavBarHeight, topNavBarHeight);


        Drawable selectedLineDrawable = ContextCompat.getDrawable(getContext(), R.drawable.product_slide_list);
        Drawable nonSelectedLineDrawable = ContextCompat.getDrawable(getContext(), R.drawable.product_slide_list_deactivated);

        // The non-selected drawable is passed first, then the selected one.
        listLayoutButton.setDrawables(nonSelectedLineDrawable, selectedLineDrawable);

        listLayoutButton.setOnClickListener(new ListLayoutClickListener(this));

        // The list toggle starts set to match the linear layout manager installed on the recycler
        // below. The grid toggle is not changed here.
        listLayoutButton.setButtonDrawableSet(true);

        gridLayoutButton = (MyShadeUIToggleButton)findViewById(R.id.panel_content_grid_layout);

        gridLayoutButton.setButtonSize(topNavBarHeight, topNavBarHeight);

        Drawable selectedGridDrawable = ContextCompat.getDrawable(getContext(), R.drawable.product_slide_grid);
        Drawable nonSelectedGridDrawable = ContextCompat.getDrawable(getContext(), R.drawable.product_slide_grid_deactivated);

        gridLayoutButton.setDrawables(nonSelectedGridDrawable, selectedGridDrawable);

        gridLayoutButton.setOnClickListener(new GridLayoutClickListener(this));

        flavorText = (TextView)findViewById(R.id.panel_flavor_text);

        flavorText.setPadding(topTextHPadding, topTextVPadding, topTextHPadding, 0);
        flavorText.setTypeface(FontLoader.getBookFont());
        flavorText.setGravity(Gravity.CENTER_VERTICAL);
        flavorText.setLineSpacing(0, lineSpacingMult);
        flavorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTextSize);
        // Starts empty until updateFlavorText supplies a product-specific message.
        flavorText.setText("");

        bottomContainer = (LinearLayout)findViewById(R.id.panel_bottom_container);

        bottomDescription = (TextView)findViewById(R.id.panel_bottom_description);

        bottomDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomTextSize);
        // Gives the description a fixed pixel height from resources instead of letting it wrap its
        // content.
        bottomDescription.getLayoutParams().height = bottomTextHeight;
        bottomDescription.setTypeface(FontLoader.getBookFont());

        bottomDescription.setText(getResources().getString(R.string.sliding_menu_consultation_text));

        consultationButton = (MyShadeUIButton)findViewById(R.id.panel_consultation);

        consultationButton.setupButtonForSize(MyShadeUIButton.ButtonSize.CONSULTATION);
        // Only the bottom edge gets padding, which spaces the button from the bottom of the panel.
        consultationButton.setPadding(0, 0, 0, bottomTextPadding);
        consultationButton.setText(getResources().getString(R.string.sliding_menu_button_consultation));
        consultationButton.applyNormalState();

        consultationButton.setOnClickListener(new ConsultationClickListener(this));

        productRecyclerView = (RecyclerView)findViewById(R.id.panel_product_content);


        LinearLayoutManager lTestLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // Auto-measure lets the RecyclerView measure itself from its laid-out children when its
        // own size is not fixed.
        lTestLinearLayoutManager.setAutoMeasureEnabled(true);

        productRecyclerView.setLayoutManager(lTestLinearLayoutManager);

        adapter = new ProductAdapter(getContext());

        // Item taps reach ProductItemClickListener, which updates currentPosition and notifies
        // selectionListener.
        adapter.selectionListener = new ProductItemClickListener(this);

        productRecyclerView.setAdapter(adapter);


        ((SimpleItemAnimator)productRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Applies the consultation-dependent layout now that every view it touches has been
        // created.
        refreshConsultationState();
    }

    /*
       Public
     */

    public final void refreshConsultationState() {

        // Reads the consultation user data on each call. After a completed consultation the bottom
        // prompt collapses to zero height and the filters show; otherwise the prompt wraps its
        // content and the filters are hidden. The flavor text wraps its content in both cases.
        ConsultationUserData uData = ConsultationUserData.getUserData();

        if(uData.completed) {

            bottomContainer.getLayoutParams().height = 0;
            flavorText.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

            filterOptionsContainer.setVisibility(VISIBLE);
        } else {

            bottomContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            flavorText.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

            // INVISIBLE rather than GONE keeps the filter row's space in the layout.
            filterOptionsContainer.setVisibility(INVISIBLE);
        }

        // Notifies the listener with true and sets expertPicksSelected to match.
        if(uData.completed) {

            // Auto select expert picks when
            // we complete a consultation

            for(MyShadeMenuCategoryButton b : categoryButtons) {

                b.setSelectedState(false);
            }

            // Index 0 is the expert picks button because initViews adds it first.
            categoryButtons.get(0).setSelectedState(true);

            expertPicksSelected = true;

            if (consultationListener != null) {
                consultationListener.onFilterSelected(true);
            }

            // Skips the flavor update when products is null or empty. Otherwise the first product
            // in the list decides the text.
            if (adapter.products != null && adapter.products.size() > 0) {
                updateFlavorText(adapter.products.get(0));
            }

        }

    }

    /**
     * Chooses the flavor text by brand. For CLAIROL, a product that is not recommended after a
     * completed consultation gets the not-recommended string. Otherwise the text joins string 1,
     * the swatch display name and string 2 with spaces, and sets the name in the demi font. Other
     * brands choose among the recommended, not-recommended and no-consultation strings.
     */
    public final void updateFlavorText(final ProductMasterData mProductMasterData) {

        if (LocaleManager.brand == LocaleManager.Brand.CLAIROL) {

            if(!ProductLookup.isRecommended(mProductMasterData) && ConsultationUserData.getUserData().completed) {

                String notRecommendedText = getResources().getString(R.string.sliding_menu_flavor_text_not_recommended);
                flavorText.setText(notRecommendedText);

            } else {

                // The swatch matched to the product's GTIN supplies the display name that is
                // shown.
                ProductSwatchData s = ProductLookup.getSwatchForGtin(mProductMasterData.gtin);

                String one = getResources().getString(R.string.sliding_menu_flavor_text_1);

                String two = getResources().getString(R.string.sliding_menu_flavor_text_2);

                String name = s.displayName;

                // For example, "Your shade", "Ash Blonde" and "is ready" give "Your shade Ash
                // Blonde is ready".
                String combined = one + " " + name + " " + two;

                SpannableString spaniableString = new SpannableString(combined);

                String toModify = s.displayName;

                CustomTypefaceSpan span = new CustomTypefaceSpan("", FontLoader.getDemiFont());

                // In that example the name is found at index 11, so end is 11 + 10 = 21, and
                // characters 11 to 20 get the demi font.
                int start = combined.indexOf(toModify);

                int end = combined.indexOf(toModify) + toModify.length();

                spaniableString.setSpan(span, start, end, 0);

                flavorText.setText(spaniableString);
            }

        } else {

            // For other brands, recommendation matters only once a consultation is completed;
            // before that a single no-consultation message is shown.
            if (ConsultationUserData.getUserData().completed) {

                if (ProductLookup.isRecommended(mProductMasterData)) {
                    flavorText.setText(getResources().getString(R.string.sliding_menu_wella_flavor_text_recommended));
                } else {
                    String notRecommendedText = getResources().getString(R.string.sliding_menu_flavor_text_not_recommended);
                    flavorText.setText(notRecommendedText);
                }

            } else {

                flavorText.setText(getResources().getString(R.string.sliding_menu_wella_flavor_text_no_consultation));
            }
        }


    }

    public final int getAdapterLength() {
        return adapter.getItemCount();
    }

    /**
     * Returns the index last set by ProductItemClickListener, or 0 before any tap.
     */
    public final int getmCurrentPosition() {
        return currentPosition;
    }

    /**
     * Implemented by the host to receive the product tapped in the list.
     */
    public interface SlidingProductSelectionListener {

        void onProductSelected(ProductMasterData mProductMasterData);
    }

    /**
     * onConsultationClicked fires from the consultation button. onFilterSelected receives true for
     * expert picks and false for the other filter, and is called from both filter buttons and from
     * refreshConsultationState.
     */
    public interface SlidingProductConsultationListener {

        void onConsultationClicked();

        void onFilterSelected(boolean mIsExpertType);
    }

}
