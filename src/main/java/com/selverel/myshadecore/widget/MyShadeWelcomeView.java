/*
 * Builds a two-stage welcome screen inside a RelativeLayout from an inflated layout: stage one
 * shows its container with a large button, and stage two shows a container with a tick tab and an
 * agree button that starts disabled. initViews sizes and styles each child from dimension
 * resources, hands this view to the click listeners it attaches, and ends by fading stage one in.
 * showStage switches the visibility of the two containers and buttons, and setStage is its
 * non-animated form. setupOpenStringForColor builds the terms text with one clickable, bold
 * phrase.
 */
package com.selverel.myshadecore.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.button.MyShadeUIButton;
import com.selverel.myshadecore.button.MyShadeUIDisableButton;
import com.selverel.myshadecore.dialog.TermsOfUseDialog;
import com.selverel.myshadecore.helper.FontLoader;

public class MyShadeWelcomeView extends RelativeLayout {
    /**
     * Receiver of onAgreed; it is null until setListener is called and is only stored in this
     * class.
     */
    WelcomeListener listener;

    public interface WelcomeListener {
        void onAgreed();
    }

    ImageView appIcon;

    View stageOneContainer;
    View stageTwoContainer;

    TextView termsOfUseText;
    TextView readText;
    TextView findMyShadeText;
    ImageView hasReadTab;
    MyShadeUIDisableButton agreeButton;
    MyShadeUIButton findMyShadeButton;

    TermsOfUseDialog shadeModel;

    public void setListener(WelcomeListener listener) {
        this.listener = listener;
    }

    public MyShadeWelcomeView(Context context) {
        super(context);
        initViews();
    }

    public MyShadeWelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MyShadeWelcomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Each dimension is truncated to whole pixels by the int cast, e.g. 47.6 px becomes 47.
        int iconLength = (int)getResources().getDimension(R.dimen.welcome_icon_length);
        int descriptionTextSize = (int)getResources().getDimension(R.dimen.welcome_description_text_size);
        int termsHorizontalPadding = (int)getResources().getDimension(R.dimen.welcome_terms_horizontal_padding);
        int termsSelectionIconLength = (int)getResources().getDimension(R.dimen.welcome_terms_selection_icon_length);
        int termsStep2BottomPadding = (int)getResources().getDimension(R.dimen.welcome_terms_step_2_container_bottom_padding);

        // A clickable view consumes touches in its own onTouchEvent, so taps on empty parts of
        // this screen do not fall through to views underneath.
        setClickable(true);

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_white));

        // Inflating with this view as root attaches the layout's children here, which must happen
        // before any findViewById below.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_welcome_screen, this);

        // The line-spacing dimen is read as a raw float and passed as the multiplier argument of
        // setLineSpacing with zero extra spacing.
        TypedValue value = new TypedValue();
        getContext().getResources().getValue(R.dimen.generic_text_line_spacing, value, true);
        float lineSpacing = value.getFloat();

        appIcon = (ImageView) findViewById(R.id.welcome_page_app_icon);
        appIcon.getLayoutParams().width = iconLength;
        appIcon.getLayoutParams().height = iconLength;
        appIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.welcome_icon_my_shade));

        stageOneContainer = findViewById(R.id.welcome_page_stage_1_container);
        stageTwoContainer = findViewById(R.id.welcome_page_stage_2_container);
        stageTwoContainer.setPadding(0, 0, 0, termsStep2BottomPadding);

        termsOfUseText = (TextView) findViewById(R.id.welcome_page_terms_of_use);
        // The size is given in pixels because descriptionTextSize is already a resolved dimension;
        // treating it as sp would scale it a second time.
        termsOfUseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
        termsOfUseText.setTypeface(FontLoader.getBookFont());
        termsOfUseText.setGravity(Gravity.RIGHT);
        // This must run after termsOfUseText is assigned, since setupOpenStringForColor writes its
        // text and movement method.
        setupOpenStringForColor(ContextCompat.getColor(getContext(), R.color.menu_button_text_default));

        readText = (TextView) findViewById(R.id.welcome_page_read_text);
        readText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
        readText.setTypeface(FontLoader.getBookFont());
        readText.setText(getContext().getString(R.string.welcome_screen_terms_read_message));
        readText.setLineSpacing(0, lineSpacing);
        readText.setPadding(termsHorizontalPadding, 0, 0, 0);

        hasReadTab = (ImageView) findViewById(R.id.welcome_page_has_read_tab);
        hasReadTab.getLayoutParams().height = termsSelectionIconLength;
        hasReadTab.getLayoutParams().width = termsSelectionIconLength;
        // Both tick images are loaded once here, and the tab starts with the unmarked one.
        checkDrawable = ContextCompat.getDrawable(getContext(), R.drawable.welcome_tab_check);
        checkMarkedDrawable = ContextCompat.getDrawable(getContext(), R.drawable.welcome_tab_check_marked);
        hasReadTab.setImageDrawable(checkDrawable);
        // The listener is given this view, through which it can reach hasReadTab and both tick
        // drawables.
        hasReadTab.setOnClickListener(new WelcomeToggleClickListener(this));

        findMyShadeText = (TextView) findViewById(R.id.welcome_page_hair_canvas_text);
        findMyShadeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
        findMyShadeText.setTypeface(FontLoader.getBookFont());
        findMyShadeText.setText(getContext().getString(R.string.welcome_screen_find_my_shade_text));
        findMyShadeText.setLineSpacing(0, lineSpacing);

        agreeButton = (MyShadeUIDisableButton) findViewById(R.id.welcome_page_agree_button);
        agreeButton.setText(getContext().getString(R.string.welcome_screen_terms_agree_button));
        agreeButton.setOnClickListener(new WelcomeAgreeClickListener(this));

        findMyShadeButton = (MyShadeUIButton) findViewById(R.id.welcome_page_find_my_shade_button);
        findMyShadeButton.setupButtonForSize(MyShadeUIButton.ButtonSize.LARGE);
        findMyShadeButton.setText(getContext().getString(R.string.welcome_screen_find_my_shade_button));
        findMyShadeButton.setOnClickListener(new WelcomeContinueClickListener(this));

        // Initialization ends in animated stage one, so stage one fades in every time the view is
        // created.
        showStage(Stage.STAGE_ONE,true);

    }

    /**
     * These are assigned in initViews; being package-private, they are reachable from the listener
     * classes in this package.
     */
    Drawable checkDrawable;
    Drawable checkMarkedDrawable;

    /**
     * Stage values other than the two constants fall to default and change nothing. Stage two
     * looks the same in both paths: the find button is gone and the agree button is shown
     * disabled, so each entry into stage two resets it.
     */
    public final void showStage(int stage, boolean animated) {
        if (animated) {
            switch (stage) {
            case Stage.STAGE_ONE:
                agreeButton.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps stage two's space in the layout while it is
                // hidden.
                stageTwoContainer.setVisibility(View.INVISIBLE);
                
                stageOneContainer.setVisibility(View.VISIBLE);
                // Alpha is reset to 0 before animating, so each call fades from fully transparent
                // to opaque over 1000 ms.
                stageOneContainer.setAlpha(0f);
                stageOneContainer.setVisibility(View.VISIBLE);
                stageOneContainer.animate().setDuration(1000).alpha(1);
                
                findMyShadeButton.setVisibility(View.VISIBLE);
                findMyShadeButton.setAlpha(0f);
                findMyShadeButton.setVisibility(View.VISIBLE);
                findMyShadeButton.animate().setDuration(1000).alpha(1);
                break;
            case Stage.STAGE_TWO:
                findMyShadeButton.setVisibility(View.GONE);
                agreeButton.setDisabled(true);
                agreeButton.setVisibility(View.VISIBLE);

                stageOneContainer.setVisibility(View.GONE);
                stageTwoContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        } 
        else {
            switch (stage) {
            case Stage.STAGE_ONE:
                findMyShadeButton.setVisibility(View.VISIBLE);
                agreeButton.setVisibility(View.GONE);

                stageOneContainer.setVisibility(View.VISIBLE);
                stageTwoContainer.setVisibility(View.INVISIBLE);
                break;
            case Stage.STAGE_TWO:
                findMyShadeButton.setVisibility(View.GONE);
                agreeButton.setDisabled(true);
                agreeButton.setVisibility(View.VISIBLE);

                stageOneContainer.setVisibility(View.GONE);
                stageTwoContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }   
        }
    }

    /**
     * Sets the stage of the welcome screen.
     * Valid values are viable values in the range from {@link Stage#STAGE_ONE} to {@link Stage#STAGE_TWO}
     */
    public void setStage(int stage) {
        // Switches at once with no fade, e.g. setStage(Stage.STAGE_TWO) hides stage one
        // immediately.
        showStage(stage,false);
    }

    /**
     * Holds int constants in place of an enum; values() returns a copy of the table, so a caller
     * changing that array does not affect later calls.
     */
    public static final class Stage {
        /**
         * Initial view
         */
        public static final int STAGE_ONE = 1;
        
        /**
         * Terms view with the agree button
         */
        public static final int STAGE_TWO = 2;
        
        private static final int[] __stageValueTable = new int[] {STAGE_ONE, STAGE_TWO,};

        public static int[] values() {
            return __stageValueTable.clone();
        }

        protected Stage() {
        }
    }

    /**
     * The clickable string must occur inside the instruction string: indexOf returns -1 otherwise,
     * and the span range would start at -1. Only its first occurrence is linked and styled.
     */
    public void setupOpenStringForColor(int color){
        String instruction = getContext().getString(R.string.welcome_screen_terms_instruction);
        String clickable = getContext().getString(R.string.welcome_screen_terms_instruction_clickable);

        TypedValue value = new TypedValue();
        getContext().getResources().getValue(R.dimen.generic_text_line_spacing, value, true);
        float lineSpacing = value.getFloat();

        SpannableString _styledText = new SpannableString(instruction);
        // The span is given this view and the color argument.
        WelcomeTermsSpan clickableSpan = new WelcomeTermsSpan(this, color);
        int linkLocation = instruction.indexOf(clickable);
        _styledText.setSpan(clickableSpan, linkLocation, linkLocation + clickable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The StyleSpan takes the style flags of the bold typeface and covers the same range as
        // the link.
        _styledText.setSpan(new StyleSpan(FontLoader.getBoldFont().getStyle()), linkLocation, linkLocation + clickable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsOfUseText.setText(_styledText);
        // LinkMovementMethod routes taps on the text to the clickable span; without it the span
        // would not receive clicks.
        termsOfUseText.setMovementMethod(LinkMovementMethod.getInstance());
        // A fully transparent highlight hides the tap highlight on the linked phrase.
        termsOfUseText.setHighlightColor(0x00000000);
        termsOfUseText.setLineSpacing(0, lineSpacing);
    }
}
