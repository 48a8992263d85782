package com.selverel.myshadecore.widget.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.button.MyShadeUIToggleButton;
import com.selverel.myshadecore.helper.FontLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Single question in the consultation panel
 * Includes collapsed and expanded states
 *
 */
public final class ConsultationQuestionView extends RelativeLayout {

    /**
     * initViews hides expandedContainer, and collapse() and ConsultationPanelListener switch the
     * two containers in opposite directions, so exactly one of them shows.
     */
    View collapsedContainer;
    View expandedContainer;
    LinearLayout choiceContainer;
    TextView collapsedHeading;
    TextView collapsedDesc;
    TextView expandedHeading;
    MyShadeUIToggleButton editButton;

    /**
     * Answer rows of this question. Each row's tag is the answer Enum it stands for.
     * setExpandedOption compares it by identity, and ConsultationOptionClickListener reads it.
     */
    List<ConsultationOptionView> options;

    /**
     * Listeners for when we have select an option in the consultation panel
     *
     */
    public interface ConsultationOptionListener {
        /**
         * Invoked when a consultation option is selected from the currently expanded
         * question.
         */
        public void onOptionSelected();

        /**
         * Invoked when expanded view of a ConsultationQuestionView is requested via the
         * "Launch Consultation" button.
         *
         * @param optionView View that was expanded.
         */
        public void onConsultationExpanded(ConsultationQuestionView optionView);

        /**
         * Invoked when the user's "last shade used" is "Henna".
         */
        public void onHennaSelected();
    }

    /**
     * Must be set through setListener before the edit button or an option is clicked. The click
     * listeners call it without a null check.
     */
    ConsultationOptionListener listener;

    /**
     * Sets the listener for an event of this class
     *
     * @param listener Listener of this class.
     */
    public final void setListener(ConsultationOptionListener listener) {
        this.listener = listener;
    }

    /**
     * Instantiates a new ConsultationQuestionView.
     *
     * @param context the context
     */
    public ConsultationQuestionView(Context context) {
        super(context);

        initViews();
    }

    /**
     * Instantiates a new ConsultationQuestionView.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ConsultationQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Inflates the views and initializes member vars with their findViewById.
     */
    private void initViews() {
        setBackground(getResources().getDrawable(R.drawable.gray_dark_border));

        // getDimension returns pixels as a float, and the cast truncates, so 12.8 becomes 12.
        int padding = (int) getContext().getResources().getDimension(R.dimen.profile_view_consultation_option_view_padding);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Inflating with this view as root attaches the layout's children here, so every
        // findViewById below must run after this line.
        mInflater.inflate(R.layout.layout_profile_consultation_option, this);

        int heightCollapsedContainer = (int) getContext().getResources().getDimension(R.dimen.profile_view_consultation_option_collapsed_container_height);
        int heightCollapsedText = (int) getContext().getResources().getDimension(R.dimen.profile_view_consultation_option_collapsed_text_height);
        int heightExpandedTextHeading = (int) getContext().getResources().getDimension(R.dimen.profile_view_consultation_option_expanded_text_heading_height);
        int buttonSize = (int) getContext().getResources().getDimension(R.dimen.profile_view_consultation_option_edit_button_size);
        int innerSidePadding = (int) getContext().getResources().getDimension(R.dimen.profile_view_consultation_option_inner_side_padding);

        collapsedContainer = findViewById(R.id.profile_consultation_collapsed_container);
        // The height is written into the existing layout params before the first layout pass, so
        // it applies when the view is first measured.
        collapsedContainer.getLayoutParams().height = heightCollapsedContainer;
        collapsedHeading = (TextView) findViewById(R.id.profile_consultation_collapsed_heading);
        collapsedHeading.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        // Placeholder shown until setCollapsedHeading is called.
        collapsedHeading.setText("HEADING");
        collapsedHeading.setTypeface(FontLoader.getDemiFont());
        collapsedHeading.setPadding(innerSidePadding,0,0,0);
        collapsedHeading.getLayoutParams().height = heightCollapsedText;
        collapsedDesc = (TextView) findViewById(R.id.profile_consultation_collapsed_desc);
        collapsedDesc.setGravity(Gravity.LEFT | Gravity.TOP);
        collapsedDesc.setText("DESCRIPTION");
        collapsedDesc.setTextColor(Color.GRAY);
        collapsedDesc.setTypeface(FontLoader.getBookFont());
        collapsedDesc.setPadding(innerSidePadding,0,0,0);
        collapsedDesc.getLayoutParams().height = heightCollapsedText;
        editButton = (MyShadeUIToggleButton) findViewById(R.id.profile_consultation_edit);
        Drawable editDrawable = ContextCompat.getDrawable(getContext(), R.drawable.profile_edit_consultation_white);
        editButton.setButtonSize(buttonSize, buttonSize);
        editButton.setDrawables(editDrawable, editDrawable);
        editButton.setPadding(0,0, innerSidePadding,0);
        // The edit button asks the listener to expand this question rather than expanding it
        // itself.
        editButton.setOnClickListener(new LaunchConsultationClickListener(this));

        expandedContainer = findViewById(R.id.profile_consultation_expanded_container);
        expandedContainer.setVisibility(View.GONE);

        options = new ArrayList<>();

        View divider0 = findViewById(R.id.profile_consultation_divider0);
        divider0.setPadding(innerSidePadding, 0,0,0);

        expandedHeading = (TextView) findViewById(R.id.profile_consultation_expanded_heading);
        expandedHeading.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        expandedHeading.setText("HEADING");
        expandedHeading.setTypeface(FontLoader.getDemiFont());
        // The bottom padding is the difference between the two heights. With an expanded heading
        // of 60 and collapsed text of 30, the bottom padding is 30, so the bottom-aligned text
        // sits 30 above the bottom edge.
        expandedHeading.setPadding(innerSidePadding,0,0, heightExpandedTextHeading - heightCollapsedText);
        expandedHeading.getLayoutParams().height = heightExpandedTextHeading;
        // Tapping the expanded heading collapses this question.
        expandedHeading.setOnClickListener(new CollapseClickListener(this));

        choiceContainer = (LinearLayout) findViewById(R.id.profile_consultation_choice_container);
    }

    /**
     * Collapses the view.
     */
    public final void collapse() {
        // Also hides every option's checkmark. Other question views are not touched.
        collapsedContainer.setVisibility(View.VISIBLE);
        expandedContainer.setVisibility(View.GONE);
        for (ConsultationOptionView option : options) {
            option.checkmark.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the heading to be displayed when the view is collapsed.
     *
     * @param text The string to display.
     */
    public final void setCollapsedHeading(String text) {
        collapsedHeading.setText(text);
    }

    /**
     * Sets the description to be displayed when the view is collapsed.
     *
     * @param text The string to display.
     */
    public final void setCollapsedDesc(String text) {
        collapsedDesc.setText(text);
    }

    /**
     * Sets the heading to be displayed when the view is expanded.
     *
     * @param text The string to display.
     */
    public final void setExpandedHeading(String text) {
        expandedHeading.setText(text);
    }

    /**
     * Sets the currently selected option to the given answer.
     *
     * @param answer Answer to select.
     */
    public final void setExpandedOption(Enum answer) {
        // A null answer leaves every option's state unchanged.
        if (answer != null) {
            for (ConsultationOptionView option : options) {
                // Identity comparison works because enum constants are singletons. If no option
                // matches, all of them are deselected.
                if ((Enum) option.getTag() == answer) {
                    option.setStateSelected(true);
                } else {
                    option.setStateSelected(false);
                }
            }
        }
    }

    public final void setEditButtonHidden(boolean hidden)
    {
        // INVISIBLE keeps the button's space, so the headings do not shift when it is hidden.
        if(hidden)
            editButton.setVisibility(INVISIBLE);
        else
            editButton.setVisibility(VISIBLE);
    }
}
