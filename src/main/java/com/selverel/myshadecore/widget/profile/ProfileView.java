/*
 * Assembles the profile screen on top of an inflated layout. It holds a banner image with an edit
 * button and a top row of tab buttons built from ProfileTab. Below them, one content slot shows a
 * horizontal looks list, a consultation question scroller or an empty-state message, and a footer
 * row of link buttons is built from FooterMenuItem. The constructors only call super, so
 * setupViews must run before the other methods; showTab returns early while views are missing.
 * Look data comes from the static SavedLooks and answers from ConsultationUserData. The adapter's
 * viewMode records which look list it holds, onLookDeleted branches on it, and user actions go out
 * through the ProfileListener, which must be set before the adapter calls back.
 */
package com.selverel.myshadecore.widget.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.selverel.libs.util.BitmapUtils;
import com.selverel.myshadecore.R;
import com.selverel.myshadecore.adapter.ProfileListAdapter;
import com.selverel.myshadecore.adapter.SpacingItemDecoration;
import com.selverel.myshadecore.async.ConsultationAnswers;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.async.SavedLooks;
import com.selverel.myshadecore.button.MyShadeDescriptionButton;
import com.selverel.myshadecore.button.MyShadeMenuCategoryButton;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.button.MyShadeUIToggleButton;
import com.selverel.myshadecore.data.ConsultationData;
import com.selverel.myshadecore.data.ConsultationUserData;
import com.selverel.myshadecore.data.ProfileSaveData;
import com.selverel.myshadecore.helper.FontLoader;
import com.selverel.myshadecore.widget.MyShadeTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProfileView  extends RelativeLayout implements ProfileListAdapter.ProfileActionListener{

    /**
     * Declaration order sets the order of the top-menu buttons, and the first constant is the tab
     * shown by setupViews.
     */
    public enum ProfileTab {
        MY_LOOKS(R.string.profile_menu_my_looks),
        SAVED_ITEMS(R.string.profile_menu_saved_items),
        CONSULTATION(R.string.profile_menu_consultation);


        public int stringId;

        ProfileTab(int id) {
            stringId = id;
        }
    }

    /**
     * Declaration order sets the left-to-right order of the footer buttons, each getting an equal
     * share of the row.
     */
    public enum  FooterMenuItem {
        TERMS_OF_USE(R.string.profile_menu_terms_of_use),
        PRIVACY_POLICY(R.string.profile_menu_privacy_policy),
        COOKIE_POLICY(R.string.profile_menu_cookie_policy);

        public int stringId;

        FooterMenuItem(int id) {
            stringId = id;
        }
    }


    /**
     * Callbacks to the host screen; within this class onProductSelected, onLookSelected,
     * onLookShared and onBannerImageSelected are invoked from the adapter action handlers below.
     */
    public interface ProfileListener {
        void onLookSelected(ProfileSaveData look);
        void onProductSelected(String upc);
        void onProductRemoved(String upc);
        void onAddLookRequested();
        void onTryOnRequested();
        void onConsultationAnswered();
        void onLookShared(ProfileSaveData look);
        void onBannerImageSelected(Bitmap bitmap);
        void onTermsRequested();
        void onPrivacyRequested();
        void onCookieRequested();
    }

    /***********************************
     * View Definitions
     **********************************/
    public MyShadeUIToggleButton editButton;

    public ImageView profileImageHolder;

    /**
     * Cleared by setBannerImage once a new banner has been shown and saved.
     */
    public boolean profileImageDirty;

    public RecyclerView tabsRecycler;
    public ProfileListAdapter tabsAdapter;

    public LinearLayout topMenu;
    public LinearLayout bottomMenu;

    public ArrayList<MyShadeMenuCategoryButton> categoryButtons;
    public ArrayList<MyShadeTextView> bottomMenuButtons;

    public MyShadeDescriptionButton noSavedLooksMessage;
    public MyShadeDescriptionButton noSavedProductsMessage;
    public MyShadeDescriptionButton noConsultationMessage;

    public boolean initialized = false;

    /**
     * The consultation panels live in consultationContainer inside this scroller;
     * consultationQuestionViews keeps them in ConsultationQuestion order for
     * updateConsultationAnswers.
     */
    public ScrollView consultationScroller;
    LinearLayout consultationContainer;
    List<ConsultationQuestionView> consultationQuestionViews;

    /***********************************
     * State
     **********************************/
    ProfileTab selectedTab = ProfileTab.MY_LOOKS;

    /***********************************
     * Events
     **********************************/
    ProfileListener profileListener;

    /***********************************
     * Accessors
     **********************************/
    public void setProfileListener(ProfileListener listener) {
        this.profileListener = listener;
    }

    /***********************************
     * Ctor
     **********************************/
    public ProfileView(Context context)  {
        super(context);
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /***********************************
     * Layout && Views
     **********************************/
    public final void setupViews() {
        // Inflating attaches layout_profile directly under this view, so setupViews is meant to
        // run once; every findViewById below depends on that layout's ids.
        setBackgroundColor(getResources().getColor(R.color.menu_white));
        LayoutInflater.from(getContext()).inflate(R.layout.layout_profile, this);

        // getDimension returns pixels as a float and the casts truncate, so a 12.7px dimension
        // becomes 12.
        int nodatatext_padding = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_no_data_text_padding);
        int nodatatext_size = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_no_data_text_size);
        int editbutton_size = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_edit_button_length);
        int editbutton_padding = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_edit_button_padding);
        int topmenu_height = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_top_menu_height);
        int bottommenu_height = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_bottom_menu_height); 
        int tabs_height = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_tabs_menu_height);
        int tabs_hmargin_width = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_tabs_width);
        int tabs_hmargin_width_space = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_tabs_side_space);
        int menu_top_text_size = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_menu_top_text_size);
        int menu_bottom_text_size = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_menu_bottom_text_size);
        int menu_bottom_side_padding = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_menu_bottom_side_padding);

        RelativeLayout.LayoutParams rlp;
        LinearLayout.LayoutParams llp;

        //set up the edit button
        this.editButton = (MyShadeUIToggleButton)this.findViewById(R.id.profile_edit_banner_button);
        // The edit button's existing layout params are resized in place; the margins set below
        // give only its left and top offsets.
        this.editButton.getLayoutParams().height = editbutton_size;
        this.editButton.getLayoutParams().width = editbutton_size;
        Drawable d_nosel = ContextCompat.getDrawable(this.getContext(), R.drawable.profile_edit);
        // The same drawable is passed for both toggle states, so the button looks the same in
        // either state.
        this.editButton.setDrawables(d_nosel, d_nosel);
        this.editButton.setupButtonForSize(MyShadeUIButton.ButtonSize.SMALL);
        rlp = (RelativeLayout.LayoutParams)this.editButton.getLayoutParams();
        rlp.setMargins(editbutton_padding,editbutton_padding,0,0);
        this.editButton.setLayoutParams(rlp);
        this.editButton.setOnClickListener(new UpdatePhotoClickListener(this));

        //reload the profile pic if necessary
        this.profileImageHolder = (ImageView)this.findViewById(R.id.profile_image_holder);
        // If loading throws IOException the holder keeps the image set by the layout and setup
        // continues.
        try {
            // setBannerImage writes this same file name in the same private "profile" directory,
            // so a banner chosen earlier is shown again on setup.
            String size_key = "my_shade_profile_image.png";
            File f = new File(this.getContext().getDir("profile", Context.MODE_PRIVATE), size_key);
            Bitmap b = BitmapUtils.loadBitmap(f, Bitmap.Config.ARGB_8888, BitmapUtils.getMaxDimension());
            this.profileImageHolder.setImageBitmap(b);
        }
        catch (IOException e) {
        }

        //resize the default content container so we have room for tabs
        LinearLayout container = (LinearLayout)this.findViewById(R.id.profile_content_container);
        // The container height is the sum of the three strips it holds: with top 50px, bottom 40px
        // and tabs 300px it becomes 390px.
        container.getLayoutParams().height = topmenu_height + bottommenu_height + tabs_height;

        //create consultation container
        this.consultationScroller = (ScrollView)this.findViewById(R.id.profile_content_consultation_option_scroller);
        // The scroller takes the tabs height because showTab swaps it with the looks list, which
        // has that same height.
        this.consultationScroller.getLayoutParams().height = tabs_height;
        // Runs before the empty-state messages are looked up; setupConsultation touches only the
        // consultation views.
        this.setupConsultation();

        //create container for empty products message
        this.noSavedProductsMessage = (MyShadeDescriptionButton)this.findViewById(R.id.profile_no_saved_products_message);
        this.noSavedProductsMessage.setDescriptionText(this.getContext().getResources().getString(R.string.profile_menu_no_products_desc));
        this.noSavedProductsMessage.setDescriptionTextSizeComplexPX(nodatatext_size);
        this.noSavedProductsMessage.setButtonText(this.getContext().getResources().getString(R.string.profile_menu_no_start_trying_on));
        this.noSavedProductsMessage.setDescriptionPadding(nodatatext_padding, nodatatext_padding, nodatatext_padding, nodatatext_padding);
        this.noSavedProductsMessage.setButtonOnClickListener(new EditProfileClickListener(this));

        //create container for no saved looks message
        this.noSavedLooksMessage = (MyShadeDescriptionButton)this.findViewById(R.id.profile_no_saved_looks_message);
        this.noSavedLooksMessage.setDescriptionText(this.getContext().getResources().getString(R.string.profile_menu_no_looks_desc));
        this.noSavedLooksMessage.setDescriptionTextSizeComplexPX(nodatatext_size);
        this.noSavedLooksMessage.setButtonText(this.getContext().getResources().getString(R.string.profile_menu_no_try_on_shades));
        this.noSavedLooksMessage.setDescriptionPadding(nodatatext_padding, nodatatext_padding, nodatatext_padding, nodatatext_padding);
        this.noSavedLooksMessage.setButtonOnClickListener(new ProfileSettingsClickListener(this));

        this.noConsultationMessage = (MyShadeDescriptionButton)this.findViewById(R.id.profile_no_consultation_message);
        this.noConsultationMessage.setDescriptionText(this.getContext().getResources().getString(R.string.profile_menu_no_consultation_desc));
        this.noConsultationMessage.setButtonText(this.getContext().getResources().getString(R.string.profile_menu_no_start_consultation));
        this.noConsultationMessage.setDescriptionTextSizeComplexPX(nodatatext_size);
        this.noConsultationMessage.setDescriptionPadding(nodatatext_padding, nodatatext_padding, nodatatext_padding, nodatatext_padding);
        this.noConsultationMessage.setButtonOnClickListener(new TakeConsultationClickListener(this));

        //create tabs recyclerview
        this.tabsRecycler = (RecyclerView)this.findViewById(R.id.profile_content_tabs);
        this.tabsRecycler.setBackgroundColor(this.getResources().getColor(R.color.menu_white));
        this.tabsRecycler.getLayoutParams().height = tabs_height;
        LinearLayoutManager glm = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        this.tabsRecycler.setLayoutManager(glm);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(tabs_hmargin_width_space, tabs_hmargin_width_space * 2, (byte) 0);
        this.tabsRecycler.addItemDecoration(itemDecoration);
        RecyclerView.ItemAnimator itemAnimator = this.tabsRecycler.getItemAnimator();
        // Turning off change animations makes a rebound item redraw in place instead of
        // cross-fading.
        if (itemAnimator instanceof SimpleItemAnimator) {
            (( SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        this.tabsAdapter = new ProfileListAdapter(this.getContext());
        // The adapter reports deletions and item clicks back through the ProfileActionListener
        // methods this class implements.
        this.tabsAdapter.actionListener = this;
        this.tabsAdapter.itemWidth = tabs_hmargin_width;
        this.tabsAdapter.notifyDataSetChanged();
        this.tabsRecycler.setAdapter(tabsAdapter);

        //set up the top menu
        this.topMenu = (LinearLayout)this.findViewById(R.id.profile_content_top_menu);
        this.topMenu.setBackgroundColor(this.getResources().getColor(R.color.menu_white));
        this.topMenu.getLayoutParams().height = topmenu_height;
        this.categoryButtons = new ArrayList<MyShadeMenuCategoryButton>();

        // Each tab button gets weight 1 and width 0, so the row is divided equally: three tabs
        // each take a third of its width.
        for (ProfileTab tab : ProfileTab.values()) {
            MyShadeMenuCategoryButton btn = new MyShadeMenuCategoryButton(this.getContext());
            btn.setTag(tab);
            btn.setTextContent(tab.stringId);
            btn.setTextSize(menu_top_text_size);
            btn.setSelectedState(false);
            // Each button keeps its ProfileTab in the tag and gets its own listener bound to this
            // view.
            btn.setOnClickListener(new ProfileTabClickListener(this));
            this.topMenu.addView(btn);
            llp = (LinearLayout.LayoutParams)btn.getLayoutParams();
            llp.weight = 1;
            llp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            llp.width = 0;
            btn.setLayoutParams(llp);
            this.categoryButtons.add(btn);
        }

        //initialize first tab
        this.categoryButtons.get(0).setSelectedState(true);
        // Called before the bottom menu exists, which works because showTab uses only the content
        // views set up above; it also loads the saved looks into the adapter.
        this.showTab((ProfileTab)this.categoryButtons.get(0).getTag());

        //set up the bottom menu
        this.bottomMenu = (LinearLayout)this.findViewById(R.id.profile_content_bottom_menu);
        this.bottomMenu.setBackgroundColor(this.getResources().getColor(R.color.menu_white));
        this.bottomMenu.getLayoutParams().height = bottommenu_height;
        this.bottomMenu.setPadding(menu_bottom_side_padding, 0, menu_bottom_side_padding, 0);
        this.bottomMenuButtons = new ArrayList<MyShadeTextView>();

        // Footer buttons are laid out like the tab buttons, one equal-width cell per
        // FooterMenuItem, with the item kept in the tag.
        for (FooterMenuItem item : FooterMenuItem.values()) {
            MyShadeTextView v = new MyShadeTextView(this.getContext());
            v.setTag(item);
            v.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            v.setTypeface(FontLoader.getBookFont());
            v.setText(this.getResources().getString(item.stringId));
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, menu_bottom_text_size);
            v.setTextColor(this.getResources().getColor(R.color.menu_button_text_default));
            v.setTypeface(FontLoader.getDemiFont());
            v.setOnClickListener(new ProfileLinkClickListener(this));
            this.bottomMenu.addView(v);
            llp = (LinearLayout.LayoutParams)v.getLayoutParams();
            llp.weight = 1;
            llp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            llp.width = 0;
            v.setLayoutParams(llp);
            this.bottomMenuButtons.add(v);
        }
    }

    /***********************************
     * Consultation
     **********************************/
    private void setupConsultation() {

        // The list is recreated on each call and filled in ConsultationQuestion order, which
        // updateConsultationAnswers walks.
        this.consultationQuestionViews = new ArrayList<>();

        this.consultationContainer = (LinearLayout)this.findViewById(R.id.profile_content_consultation_option_container);

        int side_margins = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_consultation_option_side_padding);
        int top_margin = (int)this.getContext().getResources().getDimension(R.dimen.profile_view_consultation_option_inter_padding);

        // One collapsible panel per ConsultationQuestion value; both headings use the question's
        // display string, and the tag keeps the question for updateConsultationAnswers to read.
        for (ConsultationData.ConsultationQuestion q : ConsultationData.ConsultationQuestion.values()) {
            ConsultationQuestionView v = new ConsultationQuestionView(this.getContext());
            v.setCollapsedHeading(this.getResources().getString(q.consultationDisplayId));
            v.setExpandedHeading(this.getResources().getString(q.consultationDisplayId));
            v.setTag(q);
            v.setListener(new ConsultationPanelListener(this));
            this.consultationContainer.addView(v);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)v.getLayoutParams();
            llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            //first item
            if (q.ordinal() == 0) {
                // The first panel (ordinal 0) takes the side margin as its top margin; later
                // panels take the inter-panel spacing instead.
                llp.setMargins(side_margins, side_margins, side_margins, 0);
            }
            else {
                llp.setMargins(side_margins, top_margin, side_margins, 0);
            }
            v.setLayoutParams(llp);

            this.consultationQuestionViews.add(v);

            //add answers
            for (ConsultationOptionView option : ConsultationAnswers.getAnswerViews(q)) {
                // Each answer view is added to the panel's choice container first, because its
                // layout params exist only after addView. It then gets a fixed row height, is
                // registered in the panel's options and gets a click listener bound to the panel.
                int row_height = (int)v.getContext().getResources().getDimension(R.dimen.profile_view_consultation_option_height);
                v.choiceContainer.addView(option);
                option.getLayoutParams().height = row_height;
                v.options.add(option);
                option.setOnClickListener(new ConsultationOptionClickListener(v));
            }
        }

        // Fills in saved answers right away; this does nothing until the consultation is
        // completed.
        this.updateConsultationAnswers();
    }

    public final void updateConsultationAnswers() {
        // When the consultation is not completed the panels keep only their headings, and no
        // description or selected option is set.
        ConsultationUserData user_data = ConsultationUserData.getUserData();

        if (!user_data.completed) {
            return;
        }

        for (ConsultationQuestionView v : this.consultationQuestionViews) {
            ConsultationData.ConsultationQuestion question = (ConsultationData.ConsultationQuestion)v.getTag();

            int collapsed_string_res;
            ConsultationData.ConsultationAnswer expanded_answer;

            // Each question yields a string resource for the collapsed description and the answer
            // to preselect when expanded; null means nothing is preselected.
            switch (question) {
                case COLOR_PRIORITY:
                    expanded_answer = user_data.q1Answer;
                    // Completed data is expected to hold q1Answer and q2Answer, which are
                    // dereferenced directly; q2bAnswer and q3Answer may be null and fall back to
                    // the consultation_empty text.
                    collapsed_string_res = user_data.q1Answer.displayOptionId;
                break;
                case LAST_SHADE_USED:
                    expanded_answer = user_data.q2Answer;
                    collapsed_string_res = user_data.q2Answer.displayOptionId;
                break;

                case ORIGINAL_HAIR_COLOR:
                    // Henna answers hide both this panel and GRAY_ROOTS, with their edit buttons;
                    // their collapsed text is still set though not shown.
                    if (user_data.isHenna()) {
                        //henna skips this question
                        expanded_answer = null;
                        collapsed_string_res = R.string.consultation_not_applicable_for_henna;
                        v.setEditButtonHidden(true);
                        v.setVisibility(View.GONE);
                    }
                    else if (user_data.canEditOriginalHair()) {
                        expanded_answer = user_data.q2bAnswer;
                        v.setEditButtonHidden(false);
                        v.setVisibility(View.VISIBLE);
                        if (expanded_answer != null) {
                            collapsed_string_res = user_data.q2bAnswer.displayOptionId;
                        }
                        else {
                            collapsed_string_res = R.string.consultation_empty;
                        }
                    }
                    else {
                        expanded_answer = null;
                        collapsed_string_res = R.string.consultation_q2b_not_applicable;
                        v.setEditButtonHidden(true);
                        v.setVisibility(View.GONE);
                    }
                break;

                case GRAY_ROOTS:
                    if (user_data.isHenna()) {
                        //henna skips this question
                        expanded_answer = null;
                        collapsed_string_res = R.string.consultation_not_applicable_for_henna;
                        v.setEditButtonHidden(true);
                        v.setVisibility(View.GONE);
                    }
                    else {
                        expanded_answer = user_data.q3Answer;
                        if (expanded_answer != null) {
                            collapsed_string_res = user_data.q3Answer.displayOptionId;
                        }
                        else {
                            collapsed_string_res = R.string.consultation_empty;
                        }
                        v.setEditButtonHidden(false);
                        v.setVisibility(View.VISIBLE);
                    }
                break;

                // Any other question gets the not-applicable text and keeps whatever visibility
                // and edit-button state it had.
                default:
                    expanded_answer = null;
                    collapsed_string_res = R.string.consultation_not_applicable;
                break;
            }

            v.setCollapsedDesc(this.getResources().getString(collapsed_string_res));
            v.setExpandedOption(expanded_answer);
        }
    }

    /***********************************
     * Tabs
     **********************************/
    public final void showTab(ProfileTab tab) {

        // views are not set up yet
        try {
            // countMyLooks doubles as a readiness check: before setupViews the adapter is null,
            // the call throws NullPointerException, and showTab returns without changing any view
            // or selectedTab. After setup it always leaves the My Looks list in the adapter, which
            // the SAVED_ITEMS case then replaces.
            this.countMyLooks();
        }
        catch (NullPointerException e) {
            return;
        }

        // All five content views are hidden first, then the switch makes exactly one visible; the
        // list uses INVISIBLE while the others use GONE.
        this.noConsultationMessage.setVisibility(GONE);
        this.noSavedLooksMessage.setVisibility(GONE);
        this.noSavedProductsMessage.setVisibility(GONE);
        this.tabsRecycler.setVisibility(INVISIBLE);
        this.consultationScroller.setVisibility(GONE);

        switch (tab) {
            case CONSULTATION: {
                // Consultation panels are shown only once ConsultationUserData reports the
                // consultation completed; otherwise the prompt to start it appears.
                boolean has_data = ConsultationUserData.getUserData().completed;
                if (has_data) {
                    this.consultationScroller.setVisibility(VISIBLE);
                } else {
                    this.noConsultationMessage.setVisibility(VISIBLE);
                }
            }
            break;

            case MY_LOOKS: {
                // Calls countMyLooks a second time, reloading the same list it loaded above.
                int looks_count = this.countMyLooks();
                if (looks_count != 0) {
                    this.tabsRecycler.setVisibility(VISIBLE);
                    // Decorations are invalidated so spacing is recomputed for the newly loaded
                    // items.
                    this.tabsRecycler.invalidateItemDecorations();
                } else {
                    this.noSavedLooksMessage.setVisibility(VISIBLE);
                }
            }
            break;

            case SAVED_ITEMS: {
                // This viewMode value marks the archived list; onLookDeleted compares against it
                // to route a delete to SavedLooks.removeArchivedLook.
                this.tabsAdapter.viewMode = 2857;
                ArrayList<ProfileSaveData> datas = new ArrayList<>();
                // Archived looks are kept only when their locale maps to the user's current
                // region: with three archived looks of which two match, the list shows two.
                for (ProfileSaveData look : SavedLooks.archivedLooks) {
                    LocaleManager.Region look_region = LocaleManager.regionForLocale(look.locale);
                    LocaleManager.Region user_region = LocaleManager.region;
                    if (LocaleManager.isSameRegion(look_region, user_region)) {
                        datas.add(look);
                    }
                }
                this.tabsAdapter.setProfiles(datas);

                if (datas.size() != 0) {
                    this.tabsRecycler.setVisibility(VISIBLE);
                    this.tabsRecycler.invalidateItemDecorations();
                } else {
                    this.noSavedProductsMessage.setVisibility(VISIBLE);
                }
            }
            break;
        }

        // selectedTab is stored only after a successful show, so refreshTab redraws the last tab
        // that actually displayed.
        this.selectedTab = tab;
    }

    private int countMyLooks() {
        // Marks the adapter as holding saved looks for the current locale; onLookDeleted branches
        // on this value.
        this.tabsAdapter.viewMode = 3256;
        List<ProfileSaveData> datas = SavedLooks.getLooksForLocale();
        this.tabsAdapter.setProfiles(datas);
        return datas.size();
    }

    public final void refreshTab() {
        this.showTab(this.selectedTab);
    }


    /***********************************
     * Events
     **********************************/
    @Override
    public final void onLookDeleted(ProfileListAdapter adapter, String timeStamp) {
        // Saved-looks mode finds the look by timestamp in SavedLooks.savedLooks and takes the
        // first match; a timestamp that is not found leaves position at -1, so nothing is deleted.
        if (adapter.viewMode == 3256) {
            int position = -1;
            for (int i = 0; i < SavedLooks.savedLooks.size(); i++) {
                ProfileSaveData look = SavedLooks.savedLooks.get(i);
                if (look.timeStamp.equals(timeStamp)) {
                    position = i;
                    break;
                }
            }

            if (position != -1) {
                ProfileSaveData saved_look = SavedLooks.savedLooks.get(position);

                // The look's four image files are deleted from its private directory; the results
                // of delete() are ignored, so a missing file does not stop the rest.
                File f_bg = new File(SavedLooks.appContext.getDir(saved_look.dirPrefix, Context.MODE_PRIVATE), saved_look.resultImage);
                f_bg.delete();

                f_bg = new File(SavedLooks.appContext.getDir(saved_look.dirPrefix, Context.MODE_PRIVATE), saved_look.thumbImage);
                f_bg.delete();

                f_bg = new File(SavedLooks.appContext.getDir(saved_look.dirPrefix, Context.MODE_PRIVATE), saved_look.originalImage);
                f_bg.delete();

                f_bg = new File(SavedLooks.appContext.getDir(saved_look.dirPrefix, Context.MODE_PRIVATE), saved_look.maskImage);
                f_bg.delete();

                // The entry is removed from the static list and the list is persisted after its
                // files are gone.
                SavedLooks.savedLooks.remove(position);
                SavedLooks.persistLooks();
            }

            // When the adapter reports no items left, refreshTab re-runs showTab for the current
            // tab, which can swap the list for its empty-state message.
            if (this.tabsAdapter.getItemCount() == 0) {
                this.refreshTab();
            }
        }
        else if (adapter.viewMode == 2857) {
            // Archived mode leaves removal to SavedLooks and refreshes the tab the same way when
            // the adapter becomes empty.
            SavedLooks.removeArchivedLook(timeStamp);
            if (this.tabsAdapter.getItemCount() == 0) {
                this.refreshTab();
            }
        }
    }

    @Override
    public final void onBuyClicked(int position) {
        // position indexes the adapter's current profiles list, so it follows whichever list
        // showTab loaded last; the host receives the gtin of the look's master data.
        ProfileSaveData look = this.tabsAdapter.profiles.get(position);
        this.profileListener.onProductSelected(look.data.masterData.gtin);
    }

    @Override
    public final void onAdjustShadeClicked(int position) {
        this.profileListener.onLookSelected(this.tabsAdapter.profiles.get(position));
    }

    @Override
    public final void onProductClicked(int index) {
        this.profileListener.onLookShared(this.tabsAdapter.profiles.get(index));
    }

    @Override
    public final void onShareClicked(int index) {
        // index is applied to SavedLooks.getLooksForLocale(), the list countMyLooks loads for the
        // My Looks tab.
        ProfileSaveData look = (ProfileSaveData)SavedLooks.getLooksForLocale().get(index);

        Bitmap original = null;
        File f_bg;

        // The look's original image is loaded from its private directory; if loading throws
        // IOException the listener is not called.
        try {
            f_bg = new File(this.getContext().getDir(look.dirPrefix, Context.MODE_PRIVATE), look.originalImage);
            original = BitmapUtils.loadBitmap(f_bg, Bitmap.Config.ARGB_8888, BitmapUtils.getMaxDimension());
        }
        catch (IOException e) {
            return;
        }

        this.profileListener.onBannerImageSelected(original);
    }

    /**
     * Shows the bitmap and saves it to the file setupViews loads from, so the banner reappears on
     * the next setup; this also marks profileImageDirty false.
     */
    public void setBannerImage(Bitmap bmp) {
        this.profileImageHolder.setImageBitmap(bmp);
        BitmapUtils.saveBitmap(bmp, new File(this.getContext().getDir("profile", Context.MODE_PRIVATE), "my_shade_profile_image.png"));
        this.profileImageDirty = false;
    }
}
