/*
 * Feeds a RecyclerView grid from a shared list of ProfileSaveData, binding it in one of two modes
 * chosen by viewMode. Each ProfileViewHolder sizes its views from dimension resources and attaches
 * its fixed listeners once. onBindViewHolder writes the position into every clickable view's tag
 * and attaches the per-mode click listeners. The listener classes read that tag, and some read or
 * remove entries in profiles, before calling the ProfileActionListener held in actionListener. A
 * vertical swipe on each cell slides its front content up to reveal a bottom strip, tracked by the
 * holder's swiped flag.
 */
package com.selverel.myshadecore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.libs.util.BitmapUtils;
import com.selverel.myshadecore.R;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.data.ProductSwatchMasterData;
import com.selverel.myshadecore.data.ProfileSaveData;
import com.selverel.myshadecore.helper.BitmapLoader;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.myshadecore.widget.RelativeVSwipeLayout;
import com.selverel.utils.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter type, so the overridden methods use the base ViewHolder and
 * cast it to ProfileViewHolder.
 */
public final class ProfileListAdapter extends RecyclerView.Adapter
{
    /**
     * Receives every cell action; the click listeners call it directly, so it must be assigned
     * before the user can tap a cell.
     */
    public ProfileActionListener actionListener;
    Context context;
    /**
     * Pixel width given to each inflated cell; it stays 0 until the owner assigns it, and only
     * holders created afterwards pick up a new value.
     */
    public int itemWidth = 0;
    /**
     * Shared with DeleteLookClickListener and ProductNameClickListener, which index it by the
     * tagged position; setProfiles stores the caller's list reference, so deletions change that
     * list.
     */
    public List<ProfileSaveData> profiles;
    /**
     * Loaded once in the constructor and passed as both drawables of every holder's save/share
     * button.
     */
    Drawable saveShareBackground;
    /**
     * Chooses which binding branch onBindViewHolder runs; a value other than VIEW_MODE_LOOKS or
     * VIEW_MODE_SHADES binds no content, image or try-on listener.
     */
    public int viewMode = VIEW_MODE_LOOKS;
    
    /**
     *    
     * Constructs a new list adapter for use in the profile grid.
     * 
     * profileContext is the context used for the loading of the drawables and saved images, etc. 
     * 
     */
    public ProfileListAdapter(Context profileContext)
    {
        this.context = profileContext;
        this.saveShareBackground = ContextCompat.getDrawable(this.context, R.drawable.button_save_share);
        this.profiles = new ArrayList();
    }

    /**
     *    
     * Replaces the profiles shown by this adapter and refreshes the list.
     * 
     */
    public final void setProfiles(List<ProfileSaveData> profilesData)
    {
        this.profiles = profilesData;
        // Rebinds every cell, since both the count and each position's content may have changed.
        notifyDataSetChanged();
    }

    /**
     *    
     * The number of profiles currently loaded/available.
     * 
     */
    @Override
    public final int getItemCount()
    {
        return this.profiles.size();
    }

    /**
     * Callbacks for cell actions; each int argument is the adapter position stored in the clicked
     * view's tag at bind time.
     */
    public static abstract interface ProfileActionListener
    {
        public abstract void onAdjustShadeClicked(int position);

        public abstract void onBuyClicked(int position);

        public abstract void onShareClicked(int position);
        
        public abstract void onProductClicked(int position);

        /**
         * Receives the adapter and the deleted look's timeStamp, after the profile has left
         * profiles but before notifyItemRemoved is sent.
         */
        public abstract void onLookDeleted(ProfileListAdapter adapter, String timeStamp);
    }
    public final class ProfileViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * True while the front content is slid up to reveal bottomContent; SwipeGestureListener
         * sets it and resetSwipe clears it.
         */
        public boolean swiped = false;
        MyShadeUIButton buyButton;
        /**
         * These three sizes are kept as fields because onBindViewHolder reuses them to widen
         * tryOnButton when the buy button is hidden.
         */
        int buttonHeight;
        int buttonPadding;
        int buttonWidth;
        ImageView closeImage;
        /**
         * Its layout height sets how far the front content slides, since SwipeGestureListener uses
         * minus this height as the open translation.
         */
        public RelativeLayout bottomContent;
        TextView brandText;
        ImageView profileImage;
        TextView shadeText;
        MyShadeUIButton saveShareButton;
        ImageView swatchImage;
        public RelativeVSwipeLayout swipeLayout;
        MyShadeUIButton tryOnButton;

        public ProfileViewHolder(View itemView)
        {
            super(itemView);
            // getDimension returns pixels as a float, and each value is truncated to int here.
            int topContentMargin = (int) ProfileListAdapter.this.context.getResources().getDimension(R.dimen.profile_adapter_top_content_margin);
            int closeImageSize = (int) ProfileListAdapter.this.context.getResources().getDimension(R.dimen.profile_adapter_close_image_size);
            int saveSharePadding = (int) ProfileListAdapter.this.context.getResources().getDimension(R.dimen.profile_adapter_save_share_padding);
            this.buttonWidth = (int) ProfileListAdapter.this.context.getResources().getDimension(R.dimen.profile_adapter_button_width);
            int backgroundContentHeight = (int) ProfileListAdapter.this.context.getResources().getDimension(R.dimen.profile_adapter_background_content_height);
            int brandNameTextSize = (int) ProfileListAdapter.this.context.getResources().getDimension(R.dimen.profile_adapter_brand_name_text_size);
            int shadeNameTextSize = (int) ProfileListAdapter.this.context.getResources().getDimension(R.dimen.profile_adapter_shade_name_text_size);
            int brandNameTextHeight = (int) ProfileListAdapter.this.context.getResources().getDimension(R.dimen.profile_adapter_brand_name_text_height);
            int shadeNameTextHeight = (int) ProfileListAdapter.this.context.getResources().getDimension(R.dimen.profile_adapter_shade_name_text_height);
            this.buttonHeight = (int) ProfileListAdapter.this.context.getResources().getDimension(R.dimen.profile_adapter_button_height);
            int buttonTextSize = (int) ProfileListAdapter.this.context.getResources().getDimension(R.dimen.profile_adapter_button_text_size);
            this.buttonPadding = (int) ProfileListAdapter.this.context.getResources().getDimension(R.dimen.profile_adapter_button_h_padding);
            int buttonBottomPaddingTop = (int) ProfileListAdapter.this.context.getResources().getDimension(R.dimen.profile_adapter_button_bottom_v_padding_top);
            int buttonBottomPaddingBot = (int) ProfileListAdapter.this.context.getResources().getDimension(R.dimen.profile_adapter_button_bottom_v_padding_bot);
            this.profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
            this.swatchImage = (ImageView) itemView.findViewById(R.id.profile_swatch_image);
            this.swipeLayout = (RelativeVSwipeLayout) itemView.findViewById(R.id.profile_forward_content);
            // The params are edited and then set back, so the view is laid out again with the new
            // top margin.
            RelativeLayout.LayoutParams swipeParams = (RelativeLayout.LayoutParams) this.swipeLayout.getLayoutParams();
            swipeParams.setMargins(0, topContentMargin, 0, 0);
            this.swipeLayout.setLayoutParams(swipeParams);
            // The listener holds this holder rather than a position, so gestures act on whatever
            // the holder is currently bound to.
            this.swipeLayout.setVSwipeListener(new SwipeGestureListener(this, ProfileListAdapter.this));
            this.bottomContent = (RelativeLayout) itemView.findViewById(R.id.profile_bottom_content);
            // Sets the height directly on the inflated params before the first layout pass.
            this.bottomContent.getLayoutParams().height = backgroundContentHeight;
            this.closeImage = (ImageView) itemView.findViewById(R.id.profile_close_image);
            this.closeImage.setImageDrawable(ContextCompat.getDrawable(ProfileListAdapter.this.context, R.drawable.profile_remove));
            this.closeImage.getLayoutParams().width = closeImageSize;
            this.closeImage.getLayoutParams().height = closeImageSize;
            this.closeImage.setScaleType(ImageView.ScaleType.FIT_XY);
            this.closeImage.setAdjustViewBounds(true);
            this.closeImage.setClickable(true);
            this.saveShareButton = (MyShadeUIButton) itemView.findViewById(R.id.profile_save_share_button);
            this.saveShareButton.setupButtonForSize(MyShadeUIButton.ButtonSize.SMALL);
            this.saveShareButton.setDrawables(ProfileListAdapter.this.saveShareBackground, ProfileListAdapter.this.saveShareBackground);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.saveShareButton.getLayoutParams();
            params.setMargins(0, 0, saveSharePadding, saveSharePadding);
            this.saveShareButton.setLayoutParams(params);
            // Attached once for the holder's lifetime, like the brand-text and buy listeners; only
            // the tags change on each bind.
            this.saveShareButton.setOnClickListener(new ShareClickListener(this, ProfileListAdapter.this));
            this.brandText = (TextView) itemView.findViewById(R.id.profile_text_product_brand);
            // The size is in pixels, which matches the pixel values from
            // getDimension.
            this.brandText.setGravity(Gravity.CENTER);
            this.brandText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) brandNameTextSize);
            this.brandText.setTextColor(itemView.getResources().getColor(R.color.black));
            this.brandText.setTypeface(FontLoader.getDemiFont());
            this.brandText.setMinHeight(brandNameTextHeight);
            this.brandText.setPadding(this.buttonPadding, 0, this.buttonPadding / 2, 0);
            this.brandText.setOnClickListener(new ProductNameClickListener(this, ProfileListAdapter.this));
            this.shadeText = (TextView) itemView.findViewById(R.id.profile_text_product_shade);
            this.shadeText.setGravity(Gravity.CENTER);
            this.shadeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) shadeNameTextSize);
            this.shadeText.setTextColor(itemView.getResources().getColor(R.color.menu_button_text_default));
            this.shadeText.setTypeface(FontLoader.getDemiFont());
            this.shadeText.setMinHeight(shadeNameTextHeight);
            this.shadeText.setPadding(this.buttonPadding, 0, this.buttonPadding / 2, 0);
            this.buyButton = (MyShadeUIButton) itemView.findViewById(R.id.profile_button_left);
            this.buyButton.setButtonSize(this.buttonWidth, this.buttonHeight);
            this.buyButton.setTextSize(buttonTextSize);
            this.buyButton.resetTextPadding();
            // Each bottom button takes half of buttonPadding on the side facing the other, so the
            // gap between them totals one buttonPadding.
            this.buyButton.setPadding(0, buttonBottomPaddingTop, this.buttonPadding / 2, buttonBottomPaddingBot);
            this.buyButton.setOnClickListener(new BuyNowClickListener(this, ProfileListAdapter.this));
            this.tryOnButton = (MyShadeUIButton) itemView.findViewById(R.id.profile_button_right);
            // Starts in the selected state; the Canada branch in onBindViewHolder applies the
            // normal state instead.
            this.tryOnButton.applySelectedState();
            this.tryOnButton.setButtonSize(this.buttonWidth, this.buttonHeight);
            this.tryOnButton.setTextSize(buttonTextSize);
            this.tryOnButton.resetTextPadding();
            this.tryOnButton.setPadding(this.buttonPadding / 2, buttonBottomPaddingTop, 0, buttonBottomPaddingBot);
        }

        /**
         * Clears the translation only when swiped, so a cell that was never opened is left
         * untouched.
         */
        public final void resetSwipe()
        {
            if (this.swiped)
            {
                this.swipeLayout.setTranslationY(0.0f);
                this.swiped = false;
            }
        }
    }

    /**
     *    
     * Creates a profile cell view holder.
     * 
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        View view = from.inflate(R.layout.list_profile, parent, false);
        // Uses the itemWidth current at inflation time; holders created earlier keep their old
        // width.
        view.getLayoutParams().width = this.itemWidth;
        // Each cell fills the parent's height.
        view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        return new ProfileViewHolder(view);
    }

    public static final int VIEW_MODE_LOOKS = 3256;
    public static final int VIEW_MODE_SHADES = 2857;
    
    /**
     *    
     * Binds the profile cell to the view holder. And sets the rest of the data, listeners, buttons, etc.
     * 
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ProfileViewHolder viewHolder = (ProfileViewHolder) holder;
        // 40 dp converted to this device's pixels for the swatch size.
        int swatchImageSize = DeviceInfo.dpToPixels(40);
        // A recycled holder may still be open from its previous position, so it is closed before
        // rebinding.
        viewHolder.resetSwipe();
        viewHolder.closeImage.setTag(position);
        // A new listener is attached on each bind; it reads the position from the tag set just
        // above.
        viewHolder.closeImage.setOnClickListener(new DeleteLookClickListener(this));
        viewHolder.profileImage.setTag(position);
        
        // In looks mode the image comes from the saved result file and the right button edits the
        // shade.
        if (viewMode == VIEW_MODE_LOOKS)
        {
            ProfileSaveData profile = this.profiles.get(position);
            // On IOException the rest of this block is skipped, and the image and swatch are
            // cleared so the recycled view shows nothing from its previous position.
            try
            {
                // Read from the app-private directory named by dirPrefix and scaled to at
                // most BitmapUtils.getMaxDimension().
                Bitmap bitmap = BitmapUtils.loadBitmap(new File(this.context.getDir(profile.dirPrefix, Context.MODE_PRIVATE), profile.resultImage), Bitmap.Config.ARGB_8888, BitmapUtils.getMaxDimension());
                viewHolder.profileImage.setImageBitmap(bitmap);
                viewHolder.swatchImage.getLayoutParams().width = swatchImageSize;
                viewHolder.swatchImage.getLayoutParams().height = swatchImageSize;
                viewHolder.swatchImage.setBackgroundColor(Color.TRANSPARENT);
                // Looks show no swatch.
                viewHolder.swatchImage.setVisibility(View.GONE);
            }
            catch (IOException e)
            {
                viewHolder.profileImage.setImageBitmap(null);
                viewHolder.swatchImage.setVisibility(View.GONE);
            }
            // Attached outside the try, so the image stays tappable even when loading the bitmap
            // failed.
            viewHolder.profileImage.setOnClickListener(new AdjustShadeTagClickListener(this));
            viewHolder.brandText.setText(profile.data.masterData.brand);
            viewHolder.brandText.setTag(position);
            // Example: a shadeNumber of "12" with a shadeName of "Light" shows "12, Light"; an
            // empty shadeNumber shows only the name.
            if (!profile.data.masterData.shadeNumber.isEmpty())
            {
                TextView textView = viewHolder.shadeText;
                String str = profile.data.masterData.shadeNumber;
                textView.setText(str + ", " + profile.data.masterData.shadeName);
            }
            else
            {
                viewHolder.shadeText.setText(profile.data.masterData.shadeName);
            }
            // Shown again because shade mode hides the button on the same
            // recycled views.
            viewHolder.saveShareButton.setVisibility(View.VISIBLE);
            viewHolder.saveShareButton.setTag(position);
            viewHolder.buyButton.setText(this.context.getString(R.string.profile_list_buy));
            viewHolder.buyButton.setTag(position);
            viewHolder.tryOnButton.setText(this.context.getString(R.string.profile_list_edit));
            viewHolder.tryOnButton.setTag(position);
            // Replaces any TryOnClickListener left on this recycled holder by an earlier
            // shades-mode bind.
            viewHolder.tryOnButton.setOnClickListener(new AdjustShadeButtonClickListener(this));
        }
        else if (viewMode == VIEW_MODE_SHADES)
        {
            // Shades mode uses only the product data of each entry, not its saved result image.
            ProductSwatchMasterData productSwatchData = this.profiles.get(position).data;
            Bitmap productImageBitmap = BitmapLoader.loadAdBitmap(productSwatchData.masterData.imagePath);
            viewHolder.profileImage.setImageBitmap(productImageBitmap);
            viewHolder.profileImage.setTag(position);
            viewHolder.profileImage.setOnClickListener(new ProfileImageClickListener(this));
            // Hidden here; the looks branch makes it visible again on recycled views.
            viewHolder.saveShareButton.setVisibility(View.GONE);
            viewHolder.swatchImage.getLayoutParams().width = swatchImageSize;
            viewHolder.swatchImage.getLayoutParams().height = swatchImageSize;
            // Made visible because the looks branch hides the swatch.
            viewHolder.swatchImage.setVisibility(View.VISIBLE);
            Bitmap swatchImageBitmap = BitmapLoader.loadLocaleBitmap(productSwatchData.swatchData.imagePath);
            viewHolder.swatchImage.setImageBitmap(swatchImageBitmap);
            viewHolder.brandText.setText(productSwatchData.masterData.brand);
            viewHolder.brandText.setTag(position);
            if (!productSwatchData.masterData.shadeNumber.isEmpty())
            {
                TextView textView = viewHolder.shadeText;
                String str = productSwatchData.masterData.shadeNumber;
                textView.setText(str + ", " + productSwatchData.masterData.shadeName);
            }
            else
            {
                viewHolder.shadeText.setText(productSwatchData.masterData.shadeName);
            }
            viewHolder.buyButton.setText(this.context.getString(R.string.profile_list_buy));
            viewHolder.buyButton.setTag(position);
            viewHolder.tryOnButton.setText(this.context.getString(R.string.profile_list_try_on));
            viewHolder.tryOnButton.setTag(position);
            // In shades mode, try-on is reported through onProductClicked, the same callback as
            // the profile-image tap.
            viewHolder.tryOnButton.setOnClickListener(new TryOnClickListener(this));
        }
        // When LocaleManager reports Canada, the buy button is hidden and tryOnButton spans both
        // button slots: two button widths plus the padding gap, e.g. 100 + 100 + 16 = 216 px.
        if (!LocaleManager.isNotCanada())
        {
            viewHolder.tryOnButton.setButtonSize((viewHolder.buttonWidth * 2) + viewHolder.buttonPadding, viewHolder.buttonHeight);
            viewHolder.tryOnButton.applyNormalState();
            viewHolder.buyButton.setVisibility(View.GONE);
        }
    }
}
