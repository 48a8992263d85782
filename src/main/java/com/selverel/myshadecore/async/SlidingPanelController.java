/*
 * Controls a sliding-up product panel. A drag tab opens and closes it, a spacer view shrinks as
 * the panel slides, and one container switches between a recommended-product list and a
 * single-product detail view. The constructor sizes the tab, panel and spacer, attaches
 * TabClickListener, ProductPickHandler and ProductDetailHandler, and restores from shared
 * preferences whether the tab was ever clicked. shadeMenu must be set before a state change or
 * back press reaches this class, and listener before filter or consultation callbacks do.
 */
package com.selverel.myshadecore.async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selverel.libs.util.ViewUtils;
import com.selverel.myshadecore.R;
import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.data.ProductSwatchMasterData;
import com.selverel.myshadecore.widget.ImageFlashView;
import com.selverel.myshadecore.widget.SlidingUpPanelLayout;
import com.selverel.myshadecore.widget.product.ProductInfoView;
import com.selverel.myshadecore.widget.product.SlidingProductLayout;

import java.util.List;

/**
 * Controller for the sliding product panel and its product views
 */
public final class SlidingPanelController implements
        SlidingUpPanelLayout.PanelSlideListener,
        ProductInfoView.ConsultationListener,
        SlidingProductLayout.SlidingProductConsultationListener {

    /**
     * Host callbacks: they supply the selected swatch and receive search, product-name,
     * consultation and panel-state events.
     */
    public interface SlidingPanelListener {
        ProductSwatchMasterData getSelectedSwatch();
        void                    onSearchQueryChanged(String query);
        void                    onProductNameRequested(String productNameQuery);
        void                    onConsultationRequested();
        void                    onPanelStateChanged(final SlidingUpPanelLayout.PanelState state);
    }

    public SlidingPanelListener listener;

    public BottomMenu shadeMenu;

    Activity activity;

    // Main components of the panel layout
    public SlidingUpPanelLayout panelLayout;

    public ImageView tabImage;
    ImageFlashView blurOverlay;

    FrameLayout productContainer;
    public SlidingProductLayout productListView;
    public ProductInfoView productDetailView;

    View spaceView;
    ViewGroup.LayoutParams spaceLayoutParams;
    /**
     * Set to 0 here, and subtracted from spaceHeight wherever the spacer height is derived.
     */
    int baseOffset;
    /**
     * The spacer's full height while collapsed. It is cached here and refreshed by
     * updatePanelHeight.
     */
    int spaceHeight;
    final String tabClickedKey = "my_shade_sliding_panel_tab_clicked";
    boolean panelAnimating = false;


    public SlidingPanelController(Activity activity, SlidingUpPanelLayout panel, ImageView tab, ImageFlashView blurTab, View space, FrameLayout productContainer) {

        // Spacer height is content minus navigation height. For example, 300 - 60 = 240.
        space.getLayoutParams().height = Dimens.bottomMenuContentHeight - Dimens.bottomMenuNavigationHeight;

        this.activity    = activity;
        panelLayout   = panel;
        spaceView     = space;
        spaceLayoutParams = spaceView.getLayoutParams();
        baseOffset = 0;
        spaceHeight = spaceView.getLayoutParams().height;

        int margin = (int) activity.getResources().getDimension(R.dimen.sliding_panel_tab_margin);
        int height = (int) activity.getResources().getDimension(R.dimen.sliding_panel_tab_height);
        int width  = (int) activity.getResources().getDimension(R.dimen.sliding_panel_tab_width);
        tab.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.bottom_bar_sliding_panel_tab_closed));
        tab.getLayoutParams().height = height;
        tab.getLayoutParams().width  = width;

        panelLayout = panel;
        panelLayout.setCoveredFadeColor(ContextCompat.getColor(this.activity, R.color.slide_up_panel_faded_white));
        // The collapsed height covers the content, the tab and a margin above and below it. For
        // example, 300 + 40 + 2 * 8 = 356.
        panelLayout.setPanelHeight(Dimens.bottomMenuContentHeight + height + margin * 2);
        panelLayout.setShadowHeight(0);
        panelLayout.setAnchorPoint(1.0f);
        panelLayout.setDragView(tab);
        panelLayout.setSpaceView(space);

        tabImage = tab;
        tabImage.setOnClickListener(new TabClickListener(this));

        blurOverlay = blurTab;
        blurOverlay.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.bottom_bar_sliding_panel_tab_blur));

        SharedPreferences prefs =
                activity.getSharedPreferences(activity.getString(R.string.shared_preference_data), Context.MODE_PRIVATE);
        // The blur overlay stays visible until the first tab click has been recorded under
        // tabClickedKey.
        boolean tabClicked = prefs.getBoolean(tabClickedKey, false);
        if (tabClicked) {
            blurOverlay.setVisibility(View.GONE);
        }
        else {
            blurOverlay.setVisibility(View.VISIBLE);
        }

        // sliding list view which is contained within the sliding panel
        // and swipe layout which is hanging off of the panel
        this.productContainer = productContainer;

        // Both the list and the detail view fill the same container, and only their visibility
        // decides which one shows.
        productListView = new SlidingProductLayout(this.activity);
        productListView.setSlidingProductConsultationListener(this);
        productContainer.addView(productListView);
        ViewUtils.fitToParent(productListView);


        productListView.setSlidingProductSelectionListener(new ProductPickHandler(this));

        productDetailView = new ProductInfoView(this.activity);
        // In the FrameLayout, the detail view is added after the list and draws above it whenever
        // it is visible.
        productDetailView.setVisibility(View.GONE); // default to recommended products, not single product view
        productDetailView.setListener(new ProductDetailHandler(this));
        productDetailView.setConsultationListener(this);

        productContainer.addView(productDetailView);
        ViewUtils.fitToParent(productDetailView);

    }


    /**
     * Resizes the space view and the collapsed panel height, then reapplies the space height
     * for the current panel state.
     */
    public void updatePanelHeight(boolean anchoredOnly) {
        // With anchoredOnly true, the spacer and the panel height use the delta height. With
        // false, they use the navigation height, and the panel height is content plus the drag
        // view's height.
        if (anchoredOnly) {
            View panelDragView = panelLayout.getDragView();
            spaceView.getLayoutParams().height = Dimens.bottomMenuContentHeight - Dimens.bottomMenuDeltaHeight;
            panelLayout.setPanelHeight(Dimens.bottomMenuContentHeight - Dimens.bottomMenuDeltaHeight + panelDragView.getLayoutParams().height);
        } else {
            View panelDragView = panelLayout.getDragView();
            spaceView.getLayoutParams().height = Dimens.bottomMenuContentHeight - Dimens.bottomMenuNavigationHeight;
            panelLayout.setPanelHeight(Dimens.bottomMenuContentHeight + panelDragView.getLayoutParams().height);
        }

        // The cache is refreshed before the state-specific height is applied, so later slide
        // callbacks use the new size.
        spaceHeight = spaceView.getLayoutParams().height;

        // Anchored or expanded states hide the spacer, and the collapsed state restores its full
        // height. Any other state leaves it to onPanelSlide.
        SlidingUpPanelLayout.PanelState currentState = panelLayout.getPanelState();
        if (currentState == SlidingUpPanelLayout.PanelState.ANCHORED
                || currentState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            spaceLayoutParams.height = 0;
            spaceView.setLayoutParams(spaceLayoutParams);
        } else if (currentState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            spaceLayoutParams.height = (int) ((spaceHeight - baseOffset) * 1.0f);
            spaceView.setLayoutParams(spaceLayoutParams);
        }
    }


    /**
     * Sets the bottom padding of the product container.
     */
    public void setBottomPadding(int padding) {
        productContainer.setPadding(0, 0, 0, padding);
    }

    public void showProductList(List<ProductMasterData> dataReference) {
        // Item decorations are invalidated so spacing is recomputed for the new product list.
        // Reviews are reset as the detail view is hidden.
        productListView.adapter.setProducts(dataReference);
        productListView.productRecyclerView.invalidateItemDecorations();
        productListView.setVisibility(View.VISIBLE);
        productDetailView.resetReviews();
        productDetailView.setVisibility(View.GONE);
    }

    public void highlightProduct(ProductMasterData data) {
        productListView.updateFlavorText(data);
    }

    public void handleBack() {
        // The first back press closes an open detail view and resets its scroll, so the next
        // product opens at the top. Otherwise the panel is resized for the anchored layout,
        // swatches return if one is selected, and the panel collapses.
        if (productDetailView.getVisibility() == View.VISIBLE) {
            productDetailView.setVisibility(View.GONE);
            productDetailView.scroller.setScrollY(0);
            productListView.setVisibility(View.VISIBLE);
        } else {
            updatePanelHeight(true);

            if (shadeMenu.shadeIndexer.selectedSwatch != null) {
                shadeMenu.setSwatchesShown(true);
            }

            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    public boolean isPanelExpanded() {
        // Every state other than COLLAPSED counts as expanded, including intermediate states.
        return panelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED;
    }


    /************* Product to be shown is the product quick view ****************/
    public void showProductDetail(ProductMasterData reference) {
        // Reviews are cleared before the new product's data is bound, so the previous product's
        // reviews never show.
        productDetailView.resetReviews();
        productDetailView.setVisibility(View.VISIBLE);
        productDetailView.setupWithData(reference);
        productListView.setVisibility(View.GONE);
    }



    @Override
    public void onFilterSelected(boolean showAll) {
        // Without a selected swatch this does nothing. When no alternatives are found, the
        // selected product's flavor text is highlighted instead.
        ProductSwatchMasterData selectedSwatch = listener.getSelectedSwatch();
        if (selectedSwatch != null) {
            List<ProductMasterData> newProductList = ProductLookup.getAlternativesByRecommendation(selectedSwatch.masterData.gtin, showAll);
            showProductList(newProductList);
            if (newProductList.size() == 0) {
                highlightProduct(selectedSwatch.masterData);
            }
        }
    }


    /**
     * Sliding panel listener
     **/

    @Override
    public void onPanelSlide(float v) {
        // The spacer shrinks linearly with slide offset v. With spaceHeight 240 and baseOffset 0,
        // v = 0.25 gives 180, v = 1 gives 0 and v = 0 gives 240.
        int padding = (int)((spaceHeight - baseOffset) * (1.0f - v));

        spaceLayoutParams.height = padding;
        spaceView.setLayoutParams(spaceLayoutParams);
    }

    @Override
    public void onPanelStateChanged(SlidingUpPanelLayout.PanelState panelState) {
        // listener is null-checked here; shadeMenu below is not.
        if (listener != null) {
            listener.onPanelStateChanged(panelState);
        }
        // Collapsing always returns to the list view, and shows swatches only when one is
        // selected. Expanding or anchoring hides them and switches the tab image.
        if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            productDetailView.setVisibility(View.GONE);
            productListView.setVisibility(View.VISIBLE);
            if (shadeMenu.shadeIndexer.selectedSwatch != null) {
                shadeMenu.setSwatchesShown(true);
            } else {
                shadeMenu.setSwatchesShown(false);
            }

            tabImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.bottom_bar_sliding_panel_tab_closed));
        } else if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED ||
                panelState == SlidingUpPanelLayout.PanelState.ANCHORED) {
            shadeMenu.setSwatchesShown(false);
            tabImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.bottom_bar_sliding_panel_tab_expanded));
        }

    }


    @Override
    public void onGetRecommendationClicked() {
        // The recommendation button and the consultation button both lead to the same host
        // request.
        listener.onConsultationRequested();
    }

    @Override
    public void onConsultationClicked() {
        listener.onConsultationRequested();
    }
}
