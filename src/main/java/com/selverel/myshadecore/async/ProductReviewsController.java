/*
 * Connects the review section of a product info panel to a background review loader. The
 * constructor looks up and styles the panel's views, adds one sort option per ReviewSortOrder, and
 * registers this controller as the loader's callback. setProduct stores the product, copies the
 * selected option's sort order into the loader and runs a FetchReviewsTask in the background.
 * onReviewsLoaded then fills the rating, the title count and the adapter. The click listeners in
 * this package read and change the controller's package-visible fields directly, so those fields
 * are shared state between them.
 */
package com.selverel.myshadecore.async;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.libs.util.ThreadUtil;
import com.selverel.myshadecore.R;
import com.selverel.myshadecore.adapter.ReviewAdapter;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.button.MyShadeUIOpenMenuButton;
import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.data.ProductReviewData;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.myshadecore.widget.product.FetchReviewsTask;
import com.selverel.myshadecore.widget.product.RatingHearts;
import com.selverel.myshadecore.widget.product.ReviewLoader;
import com.selverel.myshadecore.widget.product.ProductInfoView;
import com.selverel.myshadecore.widget.profile.ConsultationOptionView;

import java.util.ArrayList;
import java.util.List;

/** Show and interact with product reviews. */
public final class ProductReviewsController implements ReviewLoader.ReviewsCallback {

    /**
     * The panel every view is looked up from; context is taken from it.
     */
    ProductInfoView panel;
    public Context context;

    // reference to the retrieved product
    ProductMasterData product;

    // reviews loader
    ReviewLoader reviewsView;

    // reviews content

    public TextView reviewsTitle;
    public View reviewsContent;
    public View headerContainer;
    RatingHearts ratingBar;
    MyShadeUIButton sortButton;
    RecyclerView reviewsList;
    ReviewAdapter reviewsAdapter;
    public MyShadeUIButton loadMoreButton;
	public LinearLayout sortContainer;
	List<ConsultationOptionView> sortOptions;
	ConsultationOptionView selectedSortOption;
    /**
     * Null until onReviewsLoaded first runs, yet the header click listener reads its size when it
     * rewrites the title.
     */
    List<ProductReviewData> reviews;

    /**
     * setupViews runs here, so the panel's layout must already contain every id it looks up;
     * findViewById returns null for a missing id and the later calls on that view would throw.
     */
    public ProductReviewsController(ProductInfoView productInfoView) {
        panel = productInfoView;
        context = panel.getContext();
        setupViews();
	}

    private View findView(int id) {
        return panel.findViewById(id);
    }

    /** Creates views. */
    private void setupViews() {
        int titleTextSize = (int) context.getResources().getDimension(R.dimen.sliding_product_info_review_title_text_size);
        int titleVPadding = (int) context.getResources().getDimension(R.dimen.sliding_product_info_review_title_v_padding);
        int sortButtonVPadding = (int) context.getResources().getDimension(R.dimen.sliding_product_info_review_sort_button_v_padding);
        int loadMoreButtonVPadding = (int) context.getResources().getDimension(R.dimen.sliding_product_info_review_load_more_button_v_padding);
        int sortOptionHeight = (int) context.getResources().getDimension(R.dimen.sliding_product_info_review_option_height);


        // create reviews loader
        reviewsView = new ReviewLoader(context);
        // Routes the loader's results back to onReviewsLoaded.
        reviewsView.listener = this;

        // set up main header
        headerContainer = findView(R.id.product_info_review_header_container);
        headerContainer.setOnClickListener(new ReviewsLinkClickListener(this));

        reviewsTitle = (TextView) findView(R.id.product_info_review_main_text);
        reviewsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        reviewsTitle.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.menu_button_text_default));
        reviewsTitle.setTypeface(FontLoader.getBoldFont());
        reviewsTitle.setText(context.getString(R.string.sliding_menu_product_info_read_reviews));
        reviewsTitle.setPadding(0, 0, 0, titleVPadding);

        ratingBar = (RatingHearts) findView(R.id.product_info_review_main_rating);
        ratingBar.setPadding(0, titleVPadding, 0, 0);

        sortButton = (MyShadeUIOpenMenuButton) findView(R.id.product_info_review_sort_button);
        sortButton.applySelectedState();
		sortButton.setupButtonForSize(MyShadeUIButton.ButtonSize.SMALL);
        sortButton.setText(context.getString(R.string.sliding_menu_product_info_review_sort_by));
        sortButton.setPadding(0, sortButtonVPadding, 0, 0);
        sortButton.setOnClickListener(new SortButtonClickListener(this));

        sortContainer = (LinearLayout) findView(R.id.product_info_review_sorting_container);
        
        sortOptions = new ArrayList<>();
        // One option per constant, in declaration order, so sortOptions index 0 is HIGHEST_RATING.
        for(ReviewSortOrder order: ReviewSortOrder.values()) {
        	ConsultationOptionView option = new ConsultationOptionView(context);
        	option.setText(context.getResources().getString(order.stringId));
        	// The tag carries the order; setProduct reads it back through getTag to configure the
        	// loader.
        	option.setTag(order);
        	option.setOnClickListener(new SortOptionClickListener(this));
        	sortContainer.addView(option);
        	// The height is set after addView because getLayoutParams returns the parent-assigned
        	// params only once the option has been added.
        	option.getLayoutParams().height = sortOptionHeight;
        	sortOptions.add(option);
        }
        // The first option is preselected, so the first fetch uses HIGHEST_RATING unless the user
        // picks another.
        selectedSortOption = sortOptions.get(0);
        selectedSortOption.setStateSelected(true);
        
        
        // set up adapter for reviews
        reviewsList = (RecyclerView) findView(R.id.product_info_review_list);
        
        reviewsAdapter = new ReviewAdapter(context);
        reviewsList.setAdapter(reviewsAdapter);
        LinearLayoutManager lm = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        reviewsList.setLayoutManager(lm);
        ((SimpleItemAnimator)reviewsList.getItemAnimator()).setSupportsChangeAnimations(false); // disable change animations
        // The list does not take part in nested scrolling, so the enclosing panel handles
        // scrolling instead of the list on its own.
        reviewsList.setNestedScrollingEnabled(false);

        loadMoreButton = (MyShadeUIButton) findView(R.id.product_info_review_load_more_button);
        loadMoreButton.applySelectedState();
		loadMoreButton.setupButtonForSize(MyShadeUIButton.ButtonSize.SMALL);
        loadMoreButton.setText(context.getString(R.string.sliding_menu_product_info_review_load_more));
        loadMoreButton.setPadding(0, 0, 0, loadMoreButtonVPadding);
        // Each click raises the adapter's maxVisible by 3 and hides this button once maxVisible
        // exceeds the number of reviews.
        loadMoreButton.setOnClickListener(new LoadMoreClickListener(this));

        reviewsContent = findView(R.id.product_info_review_content_container);
        // Reviews start hidden; ReviewsLinkClickListener toggles this container from the header.
        reviewsContent.setVisibility(View.GONE);
	}
	

	/**
	 * Only GONE counts as hidden: a VISIBLE or INVISIBLE container is set to GONE.
	 */
	public final void toggleSortOptions() {
		if(sortContainer.getVisibility() == View.GONE) {
			sortContainer.setVisibility(View.VISIBLE);
		}
		else {
			sortContainer.setVisibility(View.GONE);
		}
	}

	/** Updates the product and loads its reviews. */
    public final void setProduct(ProductMasterData p) {
        // Kept for analytics events and so SortOptionClickListener can refetch the same product in
        // a new order.
        product = p;
        
        ReviewLoader loader = reviewsView;
        // The one loader is reused for every fetch, so its sort order is overwritten with the
        // current selection before each task starts.
        loader.sortOrder = (ReviewSortOrder)selectedSortOption.getTag();
        ThreadUtil.runInBackground(new FetchReviewsTask(loader, p));
    }

	@Override
	public final void onReviewsLoaded(List<ProductReviewData> reviews, float avgRating) {
		ratingBar.setRating(avgRating);
		this.reviews = reviews;
		// The title becomes the read-reviews text plus the count, for example 12 reviews gives "…
		// (12)".
		this.reviewsTitle.setText(context.getString(R.string.sliding_menu_product_info_read_reviews) + " (" + reviews.size() + ")");
        this.reviewsAdapter.setReviews(reviews);
        // Load more and sort are shown whenever there is at least one review, and hidden for an
        // empty list.
        if(reviews.size() != 0) {
            loadMoreButton.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.VISIBLE);
        }
        else {
            loadMoreButton.setVisibility(View.GONE);
            sortButton.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Each constant pairs a label string with a sort query fragment. The option list follows
	 * declaration order, so the first constant is the default.
	 */
	public enum ReviewSortOrder {
		HIGHEST_RATING(R.string.product_info_sort_by_highest_rating, "&sort=Rating:desc"),
		LOWEST_RATING(R.string.product_info_sort_by_lowest_rating, "&sort=Rating:asc"),
		NEWEST(R.string.product_info_sort_by_newest, "&sort=SubmissionTime:desc");
		
		public int stringId;
		public String htmlString;
		
		private ReviewSortOrder(int stringId, String htmlString) {
			this.stringId = stringId;
			this.htmlString = htmlString;
		}
	}
}
