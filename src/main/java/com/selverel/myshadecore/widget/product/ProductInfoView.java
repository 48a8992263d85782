/*
 * Builds and fills the sliding product detail panel: brand title, shade line, swipeable image,
 * consultation status row, collapsible why-love-it text, reviews, a horizontal color upkeep list
 * and the save and buy buttons. Both constructors call initViews, which inflates the layout, sizes
 * and styles the children from dimension resources and attaches the package's small click classes,
 * each holding a reference back to this view. The buy and save handlers read productData and the
 * others call the listener fields, so setupWithData, setListener and setConsultationListener must
 * run before the user taps anything. resetReviews returns the reviews and why-love-it sections to
 * their collapsed state.
 */
package com.selverel.myshadecore.widget.product;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.adapter.ColorUpkeepAdapter;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.async.ProductLookup;
import com.selverel.myshadecore.async.ProductReviewsController;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.button.MyShadeUIDisableButton;
import com.selverel.myshadecore.data.ConsultationUserData;
import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.helper.BitmapLoader;
import com.selverel.myshadecore.helper.CustomTypefaceSpan;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.myshadecore.widget.ImageSwipeView;

import java.util.ArrayList;

public final class ProductInfoView extends FrameLayout {
    /**
     * Public, and assigned in initViews from the inflated layout.
     */
    public ScrollView scroller;
    /**
     * Receives swipe, upkeep link, buy and not-recommended events; it stays null until
     * setListener, and the click classes call it without a check.
     */
    ProductInfoListener listener;
    /**
     * Called only from the prompt that setupWithData shows when the consultation is not completed.
     */
    ConsultationListener consultationListener;
    /**
     * The product on display; set by setupWithData and read by the buy and save handlers, which
     * pass on its gtin or the whole object.
     */
    ProductMasterData productData;

    TextView titleView;
    TextView shadeInfoView;
    ImageSwipeView imageSwipeView;
    ImageView consultationIcon;
    TextView consultationText;
    TextView whyLoveItTitle;
    TextView whyLoveItText;
    LinearLayout whyLoveItContainer;
    ProductReviewsController reviewsPanel;
    /**
     * Its colors list is replaced on each setupWithData and indexed by
     * ColorUpkeepItemClickListener with the tapped position.
     */
    ColorUpkeepAdapter colorUpkeepAdapter;
    TextView colorUpkeepText;
    RecyclerView colorUpkeepList;
    View colorUpkeepContainer;
    MyShadeUIButton buyNowButton;
    /**
     * Disabled by SaveForLaterClickListener after a tap and enabled again by each setupWithData.
     */
    MyShadeUIDisableButton saveForLaterButton;

    /**
     * onSwipe receives 1 for a left swipe and -1 for a right one; onBuyNowClicked receives the
     * product gtin; onUpkeepLinkClicked receives a non-empty link.
     */
    public interface ProductInfoListener {
        void onSwipe(int direction);
        void onUpkeepLinkClicked(String url);
        void onBuyNowClicked(String gtin);
        void onNotRecommendedClicked();
    }

    public interface ConsultationListener {
        void onGetRecommendationClicked();
    }

    public ProductInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ProductInfoView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Runs once per construction; everything after the inflate call depends on the layout's ids
     * being present under this FrameLayout.
     */
    private void initViews() {
        setBackgroundColor(Color.TRANSPARENT);

        // getDimension returns pixels as a float and the int cast truncates, so 12.7px becomes 12;
        // because these values are already pixels, the text sizes below use COMPLEX_UNIT_PX so
        // they are not scaled a second time.
        final int paddingSize = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_view_spacing_size);
        final int brandTextSize = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_brand_text_size);
        final int brandTextContentHeight = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_brand_text_content_height);
        final int shadeTextSize = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_shade_text_size);
        final int imageHeight = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_top_image_height);
        final int consultationIconSize = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_consultation_recommended_icon_length);
        final int consultationTextSize = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_consultation_text_size);
        final int whyLoveItTitleTextSize = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_why_love_it_title_size);
        final int whyLoveItTextSize = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_why_love_it_text_size);
        final int titlesAndButtonsVPadding = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_why_love_it_v_padding);
        final int halfButtonsVPadding = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_bottom_buttons_v_padding);
        final int halfButtonsHPadding = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_bottom_buttons_h_padding);
        final int hFixedSpaceSize = (int)getContext().getResources().getDimension(R.dimen.sliding_product_info_color_upkeep_section_height);

        // Inflating with this as root attaches the layout's views to this FrameLayout, so the
        // findViewById calls below search that tree.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_product_info_overlay, this);

        // set white padding space and header background in scrolled template
        int overlayWhiteColor = ContextCompat.getColor(getContext(), R.color.halftransparent_white);
        findViewById(R.id.product_info_padding0).getLayoutParams().height = paddingSize;
        findViewById(R.id.product_info_padding0).setBackgroundColor(overlayWhiteColor);
        findViewById(R.id.product_info_padding1).getLayoutParams().height = paddingSize;
        findViewById(R.id.product_info_padding1).setBackgroundColor(overlayWhiteColor);
        findViewById(R.id.product_info_padding2).getLayoutParams().height = paddingSize;
        findViewById(R.id.product_info_padding2).setBackgroundColor(overlayWhiteColor);
        findViewById(R.id.product_info_padding3).getLayoutParams().height = paddingSize;
        // The last spacer uses the opaque menu white instead of the half-transparent overlay
        // colour used by the first three.
        findViewById(R.id.product_info_padding3).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_white));

        scroller = (ScrollView)findViewById(R.id.product_info_scroller);

        // Configure product title view
        titleView = (TextView)findViewById(R.id.product_info_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, brandTextSize);
        titleView.setTypeface(FontLoader.getDemiFont());
        titleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        titleView.getLayoutParams().height = brandTextContentHeight;
        // Placeholder only; setupWithData replaces it with the product's brand.
        titleView.setText("BRAND NAME");

        // Configure shade text view
        shadeInfoView = (TextView)findViewById(R.id.product_info_shade_info);
        shadeInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, shadeTextSize);
        shadeInfoView.setTypeface(FontLoader.getDemiFont());
        // Placeholder only; setupWithData replaces it with the shade number and name.
        shadeInfoView.setText("SHADE NAME");

        // Configure image swipe panel
        imageSwipeView = (ImageSwipeView)findViewById(R.id.product_info_image);
        imageSwipeView.getLayoutParams().height = imageHeight;
        // ImageSwipeHandler forwards swipes to listener as 1 or -1.
        imageSwipeView.setSwipeListener(new ImageSwipeHandler(this));

        // Configure consultation panel
        LinearLayout consultationSection = (LinearLayout)findViewById(R.id.product_info_consulation_section);
        consultationSection.setPadding(0, titlesAndButtonsVPadding, 0, titlesAndButtonsVPadding);
        consultationIcon = (ImageView)findViewById(R.id.product_info_consulation_icon);
        // The drawable on this icon is picked later in setupWithData according to the consultation
        // state.
        consultationIcon.setBackgroundColor(Color.GREEN);
        consultationIcon.getLayoutParams().height = consultationIconSize;
        consultationIcon.getLayoutParams().width = consultationIconSize;
        consultationText = (TextView)findViewById(R.id.product_info_consulation_text);
        consultationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, consultationTextSize);
        consultationText.setTypeface(FontLoader.getBookFont());
        // Left padding of half the icon size keeps the text clear of the icon, for example 20px
        // for a 40px icon; integer division drops the remainder for odd sizes, so 41 also gives
        // 20.
        consultationText.setPadding(consultationIconSize/2, 0, 0, 0);
        // Placeholder only; setupWithData replaces it with one of its three consultation texts.
        consultationText.setText("consultation reference text");

        // Configure why love it panel
        whyLoveItTitle = (TextView)findViewById(R.id.product_info_why_love_it_title);
        whyLoveItTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.menu_button_text_default));
        whyLoveItTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, whyLoveItTitleTextSize);
        whyLoveItTitle.setTypeface(FontLoader.getBoldFont());
        whyLoveItTitle.setText(getContext().getString(R.string.sliding_menu_product_info_why_love_it));
        whyLoveItTitle.setPadding(0, titlesAndButtonsVPadding, 0, titlesAndButtonsVPadding);
        // Tapping the title shows or hides whyLoveItContainer through WhyLoveItToggleListener.
        whyLoveItTitle.setOnClickListener(new WhyLoveItToggleListener(this));

        TypedValue outValue = new TypedValue();
        // The resource is read as a raw float with references resolved, then used as a line
        // spacing multiplier with zero extra pixels.
        getContext().getResources().getValue(R.dimen.generic_text_line_spacing, outValue, true);
        final float lineSpacing = outValue.getFloat();

        whyLoveItText = (TextView)findViewById(R.id.product_info_why_love_it_text);
        whyLoveItText.setTextSize(TypedValue.COMPLEX_UNIT_PX, whyLoveItTextSize);
        whyLoveItText.setTypeface(FontLoader.getBookFont());
        // Starting text only; setupWithData overwrites it, and an unmatched brand leaves it empty.
        whyLoveItText.setText(getContext().getString(R.string.product_info_why_love_it_nne));
        whyLoveItText.setLineSpacing(0, lineSpacing);
        whyLoveItText.setPadding(halfButtonsHPadding, halfButtonsHPadding, halfButtonsHPadding, halfButtonsHPadding);

        whyLoveItContainer = (LinearLayout)findViewById(R.id.product_info_why_love_it_text_container);

        // The controller is built around this view, and resetReviews later works directly on its
        // header, content, title and load-more views.
        reviewsPanel = new ProductReviewsController(this);


        colorUpkeepContainer = (View)findViewById(R.id.product_info_color_upkeep_container);

        colorUpkeepText = (TextView)findViewById(R.id.product_info_color_upkeep_text);
        colorUpkeepText.setTextColor(Color.BLACK);
        // The upkeep heading reuses the why-love-it title size.
        colorUpkeepText.setTextSize(TypedValue.COMPLEX_UNIT_PX, whyLoveItTitleTextSize);
        colorUpkeepText.setTypeface(FontLoader.getDemiFont());
        colorUpkeepText.setText(getContext().getString(R.string.sliding_menu_product_info_color_upkeep_title));
        colorUpkeepText.setPadding(0, titlesAndButtonsVPadding, 0, titlesAndButtonsVPadding);

        // Configure color upkeep list
        colorUpkeepList = (RecyclerView)findViewById(R.id.product_info_color_upkeep_list);
        // The list keeps a fixed height from resources and scrolls horizontally, left to right,
        // not reversed.
        colorUpkeepList.getLayoutParams().height = hFixedSpaceSize;
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        colorUpkeepList.setLayoutManager(manager);

        colorUpkeepAdapter = new ColorUpkeepAdapter(getContext());
        colorUpkeepList.setAdapter(colorUpkeepAdapter);
        ((SimpleItemAnimator)colorUpkeepList.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter reports selections by position, and the handler opens the link of the item
        // at that position.
        colorUpkeepAdapter.selectionListener = new ColorUpkeepItemClickListener(this);

        buyNowButton = (MyShadeUIButton)findViewById(R.id.product_info_buy_now);
        buyNowButton.setupButtonForSize(MyShadeUIButton.ButtonSize.HALF_WIDTH);
        // The inner paddings are each half of halfButtonsHPadding, so the two half-width buttons
        // together leave one full gap; for example 20px gives 10px on each side.
        buyNowButton.setPadding(0, halfButtonsVPadding, halfButtonsHPadding / 2, halfButtonsVPadding);
        buyNowButton.setText(getResources().getString(R.string.sliding_menu_product_info_buy));
        buyNowButton.setOnClickListener(new BuyNowClickListener(this));

        saveForLaterButton = (MyShadeUIDisableButton)findViewById(R.id.product_info_save_for_later);
        // Starts in the selected style; the branch below switches it to the normal style when it
        // is the only button shown.
        saveForLaterButton.applySelectedState();
        saveForLaterButton.setupButtonForSize(MyShadeUIButton.ButtonSize.HALF_WIDTH);
        saveForLaterButton.setPadding(halfButtonsHPadding / 2, halfButtonsVPadding, 0, halfButtonsVPadding);
        saveForLaterButton.setText(getResources().getString(R.string.sliding_menu_product_info_save_for_later));
        saveForLaterButton.setOnClickListener(new SaveForLaterClickListener(this));

        // Only the save button is shown here, so it takes the full width
        if (!LocaleManager.isNotCanada()) {
            // This branch runs when LocaleManager.isNotCanada() returns false; otherwise the two
            // half-width buttons stay side by side.
            saveForLaterButton.setupButtonForSize(MyShadeUIButton.ButtonSize.FULL_WIDTH);
            saveForLaterButton.applyNormalState();
            buyNowButton.setVisibility(GONE);
        }
    }

    /**
     * Must be set before any swipe, upkeep, buy or not-recommended tap, since those handlers call
     * this object.
     */
    public void setListener(ProductInfoListener listener) {
        this.listener = listener;
    }

    public void setConsultationListener(ConsultationListener listener) {
        consultationListener = listener;
    }

    /**
     * Stores the product, then fills every section from it; calling it again for another product
     * resets the upkeep list, the save button and the consultation row from the new data.
     */
    public void setupWithData(ProductMasterData productData) {
        this.productData = productData;

        // Setup product title view
        titleView.setText(productData.brand);

        // Setup shade text view
        String shadeInfo;
        // An empty shade number shows only the name; otherwise a number 5 and name Dark Brown show
        // as "5, Dark Brown".
        if (productData.shadeNumber.isEmpty()) {
            shadeInfo = productData.shadeName;
        } else {
            shadeInfo = productData.shadeNumber + ", " + productData.shadeName;
        }
        shadeInfoView.setText(shadeInfo);

        // Setup product image view
        imageSwipeView.setImageBitmap(BitmapLoader.loadAdBitmap(productData.imagePath));

        // Setup why love it text
        String whyLoveIt = "";
        // Lowercasing and turning straight apostrophes into U+2019 let brand names written either
        // way match the literals below, which use the curly form.
        String lowerCaseBrand = productData.brand.toLowerCase();
        lowerCaseBrand = lowerCaseBrand.replaceAll("'", "\u2019");
        // Each known brand maps to its own string resource; a brand that matches none of these
        // leaves whyLoveIt empty, which clears the text view.
        if (lowerCaseBrand.equals("nice\u2019n easy")) {
            whyLoveIt = getContext().getString(R.string.product_info_why_love_it_nne);
        } else if (lowerCaseBrand.equals("natural instincts")) {
            whyLoveIt = getContext().getString(R.string.product_info_why_love_it_ni);
        } else if (lowerCaseBrand.equals("natural instincts cr\u00e8me")) {
            whyLoveIt = getContext().getString(R.string.product_info_why_love_it_nic);
        } else if (lowerCaseBrand.equals("natural instincts crema keratina")) {
            whyLoveIt = getContext().getString(R.string.product_info_why_love_it_nick);
        } else if (lowerCaseBrand.equals("age defy")) {
            whyLoveIt = getContext().getString(R.string.product_info_why_love_it_ad);
        } else if (lowerCaseBrand.equals("vidal sassoon salonist\u2122")) {
            whyLoveIt = getContext().getString(R.string.product_info_why_love_it_vss);
        } else if (lowerCaseBrand.equals("vidal sassoon pro series\u2122")) {
            whyLoveIt = getContext().getString(R.string.product_info_why_love_it_vsps);
        } else if (lowerCaseBrand.equals("colour enhancer")) {
            whyLoveIt = getContext().getString(R.string.product_info_why_love_it_ce);
        } else if (lowerCaseBrand.equals("nice\u2019n easy no ammonia")) {
            whyLoveIt = getContext().getString(R.string.product_info_why_love_it_nne_noa);
        } else if (lowerCaseBrand.equals("koleston")) {
            whyLoveIt = getContext().getString(R.string.product_info_why_love_it_koleston);
        }

        // Only the first occurrence of the word Benefits followed by an ellipsis character is made
        // bold; at index 0 the span covers 0 to 9, eight letters plus the ellipsis.
        if (whyLoveIt.indexOf("Benefits\u2026") != -1) {
            SpannableString sp = new SpannableString(whyLoveIt);
            sp.setSpan(new CustomTypefaceSpan("", FontLoader.getBoldFont()), whyLoveIt.indexOf("Benefits\u2026"), whyLoveIt.indexOf("Benefits\u2026") + "Benefits\u2026".length(), 0);
            whyLoveItText.setText(sp);
        } else {
            whyLoveItText.setText(whyLoveIt);
        }


        // Load reviews for the product
        reviewsPanel.setProduct(productData.clone());

        // Both branches give the adapter this product's list and notify it, so items from a
        // previously shown product do not remain.
        if (productData.colorUpkeepList.size() > 0) {
            colorUpkeepText.setVisibility(View.VISIBLE);
            colorUpkeepContainer.setVisibility(View.VISIBLE);
            colorUpkeepAdapter.colors = productData.colorUpkeepList;
            colorUpkeepAdapter.notifyDataSetChanged();

        } else {
            // With an empty list the heading becomes INVISIBLE and keeps its space, and only when
            // LocaleManager.brand is this Brand constant is the whole container removed with GONE.
            if (LocaleManager.brand == LocaleManager.Brand.WELLA) {
                colorUpkeepContainer.setVisibility(View.GONE);
            }
            colorUpkeepAdapter.colors = productData.colorUpkeepList;
            colorUpkeepAdapter.notifyDataSetChanged();
            colorUpkeepText.setVisibility(View.INVISIBLE);
        }

        // Re-enables the save button, which SaveForLaterClickListener disables after a tap.
        saveForLaterButton.setDisabled(false);

        // show consultation recommendation status
        if (this.productData != null) {
            // Three states: consultation not completed shows a prompt linked to the consultation
            // listener. Completed and recommended shows a checkmark and clears the click
            // listener. Completed but not recommended shows red text linked to
            // onNotRecommendedClicked.
            if (!ConsultationUserData.getUserData().completed) {
                // The bold span starts at the first occurrence of the bold string inside the full
                // prompt and runs for its length, so the bold string is expected to be part of the
                // full one.
                final String autoPersonalize = getContext().getString(R.string.sliding_menu_product_info_do_consultation);
                final String autoPersonalizeBold = getContext().getString(R.string.sliding_menu_product_info_do_consultation_bold);
                SpannableString doConsultationText = new SpannableString(autoPersonalize);
                doConsultationText.setSpan(new CustomTypefaceSpan("", FontLoader.getDemiFont()), autoPersonalize.indexOf(autoPersonalizeBold), autoPersonalize.indexOf(autoPersonalizeBold) + autoPersonalizeBold.length(), 0);
                consultationText.setText(doConsultationText);
                consultationText.setTextColor(ContextCompat.getColor(getContext(), R.color.menu_button_text_default));
                consultationIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.product_profile_help_mark));
                consultationText.setOnClickListener(new GetRecommendationClickListener(ProductInfoView.this));
            } else {
                // A null recommendedProducts list counts as not recommended; contains compares
                // entries using ProductMasterData.equals.
                if (ProductLookup.recommendedProducts == null ? false : ProductLookup.recommendedProducts.contains(this.productData)) {
                    // Brands whose lowercased name starts with this prefix get their own
                    // recommended wording.
                    if (this.productData.brand.toLowerCase().startsWith("vidal")) {
                        consultationText.setText(getContext().getString(R.string.sliding_menu_product_info_do_recommended_vidal_sassoon));
                    } else {
                        consultationText.setText(getContext().getString(R.string.sliding_menu_product_info_do_recommended));
                    }
                    consultationText.setTextColor(Color.BLACK);
                    consultationIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.product_profile_reco_checkmark));
                    // Clearing the click listener stops a handler attached for an earlier product
                    // from firing on this text.
                    consultationText.setOnClickListener(null);
                } else {
                    final String personalRecommendations = getContext().getString(R.string.sliding_menu_product_info_do_not_recommended);
                    final String personalRecommendationsBold = getContext().getString(R.string.sliding_menu_product_info_do_not_recommended_bold);
                    SpannableString doNotRecommendedSpan = new SpannableString(personalRecommendations);
                    // As in the prompt above, the bold part is located by the first occurrence of
                    // its string within the full text.
                    doNotRecommendedSpan.setSpan(new CustomTypefaceSpan("", FontLoader.getDemiFont()), personalRecommendations.indexOf(personalRecommendationsBold), personalRecommendations.indexOf(personalRecommendationsBold) + personalRecommendationsBold.length(), 0);
                    consultationText.setText(doNotRecommendedSpan);
                    consultationText.setTextColor(ContextCompat.getColor(getContext(), R.color.menu_button_text_red));
                    consultationIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.product_profile_not_reco_mark));
                    consultationText.setOnClickListener(new NotRecommendedClickListener(ProductInfoView.this));
                }
            }
        }
    }

    /**
     * Hides the why-love-it text, shows only the reviews header with its default title, hides the
     * review content and load-more button, and then reports an empty review list with a 0.0 rating
     * to the controller.
     */
    public void resetReviews() {
        whyLoveItContainer.setVisibility(View.GONE);
        reviewsPanel.headerContainer.setVisibility(View.VISIBLE);
        reviewsPanel.reviewsContent.setVisibility(View.GONE);
        reviewsPanel.reviewsTitle.setText(reviewsPanel.context.getString(R.string.sliding_menu_product_info_read_reviews));
        reviewsPanel.loadMoreButton.setVisibility(View.GONE);
        reviewsPanel.onReviewsLoaded(new ArrayList<>(), 0.0F);
    }
}
