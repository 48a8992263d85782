/*
 * Runs a consultation of up to four questions inside one layout. setupForQuestion fills the
 * header, question text, answer list and progress bar for a question, and the adapter calls
 * onItemSelected when an answer is tapped. Each answer is sent to analytics and written into the
 * shared ConsultationUserData. The view then either shows the next question through
 * setupForQuestion or ends by setting completed and notifying the listener. After the last-shade
 * question, a color-virgin answer adds the original-hair-color step, a henna answer stops at a
 * HennaDialog, and any other answer goes straight to gray roots.
 */
package com.selverel.myshadecore.widget.consultation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.adapter.ConsultationAdapter;
import com.selverel.myshadecore.adapter.SelectableAdapter;
import com.selverel.myshadecore.async.ConsultationAnswers;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.data.ConsultationData;
import com.selverel.myshadecore.data.ConsultationUserData;
import com.selverel.myshadecore.dialog.HennaDialog;
import com.selverel.myshadecore.helper.AnalyticsTracker;
import com.selverel.myshadecore.widget.MyShadeTextView;

import java.util.List;

/**
 * Viewgroup for user consultation process
 */
public class ConsultationView extends RelativeLayout implements SelectableAdapter.OnItemSelectedListener {
    public MyShadeTextView headerText;
    public MyShadeTextView questionText;
    public GoldenProgressBar progressBar;
    public RecyclerView optionsList;
    public ConsultationAdapter adapter;
    public Context activity;
    /**
     * Package-private so CompleteClickListener can call it when the henna dialog is confirmed. It
     * may stay null, and both shown callers check for that.
     */
    ConsultationListener listener;
    /**
     * Holds the HennaDialog from the latest henna answer, which CompleteClickListener dismisses.
     * It is null until such an answer is chosen.
     */
    HennaDialog dialog;

    /**
     * Padding values handed to the adapter. The first question uses firstColumn and secondColumn,
     * and every later question uses firstColumn and thirdColumn. Each is 0 until a caller sets it.
     */
    public int firstColumn;
    public int secondColumn;
    public int thirdColumn;

    public interface ConsultationListener {
        void onConsultationCompleted();
    }

    public void setConsultationListener(ConsultationListener listener) {
        this.listener = listener;
    }

    public ConsultationView(Context context) {
        super(context);

    }

    public ConsultationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsultationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the heading, question text, answer set and progress step for one question.
     * headerText, questionText, adapter and progressBar must be assigned before this runs.
     * Progress indices run 0 to 3, so the progress bar needs at least four steps.
     */
    public void setupForQuestion(ConsultationData.ConsultationQuestion question) {

        // Stays empty for a question outside the four cases, so the header is blanked.
        String heading = "";
        switch (question) {
            case COLOR_PRIORITY:
                heading = ConsultationAnswers.appContext.getResources().getString(R.string.consultation_q1_heading);
                break;
            case LAST_SHADE_USED:
                heading = ConsultationAnswers.appContext.getResources().getString(R.string.consultation_q2_heading);
                break;
            case ORIGINAL_HAIR_COLOR:
                heading = ConsultationAnswers.appContext.getResources().getString(R.string.consultation_q2b_heading);
                break;
            case GRAY_ROOTS:
                heading = ConsultationAnswers.appContext.getResources().getString(R.string.consultation_q3_heading);
                break;
        }
        headerText.setText(heading);
        // The question's questionId is a string resource id, so its text is resolved from
        // resources and not chosen by the switch above.
        questionText.setText(ConsultationAnswers.appContext.getResources().getString(question.questionId));
        switch (question) {
            case COLOR_PRIORITY: {
                adapter.setPadding(firstColumn, secondColumn);
                List<ConsultationData> colorPriorityAnswers = ConsultationAnswers.getAnswers(ConsultationData.ConsultationQuestion.COLOR_PRIORITY);
                // The first question assigns adapter.items directly and calls notifyDataSetChanged
                // itself, where the other questions go through setConsultations.
                adapter.items = null;
                adapter.items = colorPriorityAnswers;
                adapter.notifyDataSetChanged();
                // Row counts per question are 2 or 4 here depending on brand, 5 for last shade, 6
                // for original color and 5 for gray roots.
                if (LocaleManager.brand == LocaleManager.Brand.WELLA) {
                    adapter.setRowCount(2);
                } else {
                    adapter.setRowCount(4);
                }
                // Steps are 0 here, 1 for last shade, 2 for original color and 3 for gray roots. A
                // user who skips original color jumps from 1 to 3.
                progressBar.setProgress(0);
                break;
            }
            case LAST_SHADE_USED:
                adapter.setPadding(firstColumn, thirdColumn);
                adapter.setConsultations(ConsultationAnswers.getAnswers(ConsultationData.ConsultationQuestion.LAST_SHADE_USED));
                adapter.setRowCount(5);
                progressBar.setProgress(1);
                break;
            case ORIGINAL_HAIR_COLOR:
                adapter.setPadding(firstColumn, thirdColumn);
                adapter.setConsultations(ConsultationAnswers.getAnswers(ConsultationData.ConsultationQuestion.ORIGINAL_HAIR_COLOR));
                adapter.setRowCount(6);
                progressBar.setProgress(2);
                break;
            case GRAY_ROOTS:
                adapter.setPadding(firstColumn, thirdColumn);
                adapter.setConsultations(ConsultationAnswers.getAnswers(ConsultationData.ConsultationQuestion.GRAY_ROOTS));
                adapter.setRowCount(5);
                progressBar.setProgress(3);
                break;
        }
        // Makes the RecyclerView query its item decorations again, since padding and row count may
        // have just changed.
        optionsList.invalidateItemDecorations();
    }

    /**
     * Stores the tapped answer, reports it to analytics, then moves to the next question or
     * finishes. position must index into adapter.items.
     */
    @Override
    public final void onItemSelected(int position) {
        // The tapped item carries both its question and its answer, so handling does not depend on
        // which question was set up last.
        ConsultationData consultation = adapter.items.get(position);
        ConsultationUserData userData = ConsultationUserData.getUserData();
        String trackingAnswer = "";
        String trackingQuestion = "";
        switch (consultation.questionId) {
            case COLOR_PRIORITY:
                trackingQuestion = "Top Color Priority";
                // Analytics gets the localized display text of the answer, resolved through its
                // displayOptionId. For an unmatched question both labels stay empty but are still
                // sent.
                trackingAnswer = getContext().getString(consultation.answer.displayOptionId);
                break;
            case LAST_SHADE_USED:
                trackingQuestion = "Last Shade Used";
                trackingAnswer = getContext().getString(consultation.answer.displayOptionId);
                break;
            case ORIGINAL_HAIR_COLOR:
                trackingQuestion = "Natural Hair Color";
                trackingAnswer = getContext().getString(consultation.answer.displayOptionId);
                break;
            case GRAY_ROOTS:
                trackingQuestion = "Notice Gray Roots";
                trackingAnswer = getContext().getString(consultation.answer.displayOptionId);
                break;
            default:
                break;
        }
        AnalyticsTracker.trackConsultation(trackingQuestion, trackingAnswer);
        switch (consultation.questionId) {
            case COLOR_PRIORITY:
                // Each question's answer goes into its own field of the shared user data: q1, q2,
                // q2b and q3.
                userData.q1Answer = consultation.answer;
                setupForQuestion(ConsultationData.ConsultationQuestion.LAST_SHADE_USED);
                break;
            case LAST_SHADE_USED:
                userData.q2Answer = consultation.answer;
                // The color-virgin check runs before the henna check, so an answer matching both
                // leads to the original-hair-color question.
                if (ConsultationData.isColorVirgin(consultation)) {
                    setupForQuestion(ConsultationData.ConsultationQuestion.ORIGINAL_HAIR_COLOR);
                } else if(ConsultationData.isHenna(consultation)) {
                    // A new dialog replaces the field each time. The view shows no further
                    // question, and completion comes from the dialog's button through
                    // CompleteClickListener.
                    dialog = new HennaDialog(getContext());
                    dialog.setHennaButtonListener(new CompleteClickListener(this));
                    dialog.show();
                } else {
                    setupForQuestion(ConsultationData.ConsultationQuestion.GRAY_ROOTS);
                }
                break;
            case ORIGINAL_HAIR_COLOR:
                userData.q2bAnswer = consultation.answer;
                setupForQuestion(ConsultationData.ConsultationQuestion.GRAY_ROOTS);
                break;
            case GRAY_ROOTS:
                // No further setupForQuestion call is made: the last question stays on screen and
                // the listener decides what happens next.
                userData.q3Answer = consultation.answer;
                userData.completed = true;
                if (listener!=null) {
                    listener.onConsultationCompleted();
                }
                break;
            default:
                break;
        }
    }

}
