/*
 * Drives the consultation through the real UI, starting from a launch that restores a makeover
 * saved to files. It opens the consultation from the swatch bar's panel, answers each question by
 * tapping, and checks the stored answers, the "my shades" ahead of the swatch bar and the panel's
 * expert picks. It then edits one answer on the profile and checks that both lists change and the
 * screen stays the profile. Helpers find answers in the adapter, scroll to them and tap them.
 * After each step they idle the main looper so the UI is laid out before its views are read.
 */
package com.selverel.myshadecore;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selverel.myshadecore.async.BottomMenu;
import com.selverel.myshadecore.data.ConsultationData;
import com.selverel.myshadecore.data.ConsultationData.ConsultationAnswer;
import com.selverel.myshadecore.data.ConsultationData.ConsultationQuestion;
import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.data.ProductSwatchMasterData;
import com.selverel.myshadecore.layout.VirtualMakeoverLayout;
import com.selverel.myshadecore.widget.profile.ProfileView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.selverel.myshadecore.ProductPanelTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The consultation from the program's start: asked from the sliding product panel, answered by
 * taps, it returns to the try-on and fills "my shades" and the panel's expert picks; an answer
 * changed on the profile refreshes them and stays on the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultationTest {

    @Test
    public void answersFillMyShadesAndExpertPicks() throws IOException {
        writeSavedMakeover();
        MainActivity activity = Start.launch();
        assertEquals(ScreenType.VIRTUAL_MAKEOVER, activity.currentScreen);
        // Tapping the first swatch brings up the panel that holds the consultation button tapped
        // next.
        tap(activity.bottomMenu.swatchRecycler.getChildAt(0));
        tap(activity.findViewById(R.id.panel_consultation));
        assertEquals(ScreenType.CONSULTATION, activity.currentScreen);

        // Answer counts per question along this path: 4, then 13, then 6 for the follow-up, then
        // 5.
        assertQuestion(activity, R.string.consultation_q1_text, 4);
        answer(activity, ConsultationAnswer.COLOR_PRIORITY_RICH_AND_VIBRANT);
        assertQuestion(activity, R.string.consultation_q2_text, 13);
        answer(activity, ConsultationAnswer.LAST_SHADE_UNICORN_HENNA_OTHER);
        // The henna answer opens a dialog instead of moving on; once it is closed, the same
        // question is answered again.
        Dialog henna = ShadowDialog.getLatestDialog();
        assertTrue(henna.isShowing());
        tap(henna.findViewById(R.id.henna_close));
        answer(activity, ConsultationAnswer.LAST_SHADE_COLOR_VIRGIN);
        // A colour-virgin last shade brings the follow-up question on original hair, saved below
        // as msq2b.
        assertQuestion(activity, R.string.consultation_q2b_text, 6);
        answer(activity, ConsultationAnswer.ORIGINAL_HAIR_BLONDE);
        assertQuestion(activity, R.string.consultation_q3_text, 5);
        answer(activity, ConsultationAnswer.GRAY_ROOTS_HALF_50);

        // back on the try-on it came from, the answers saved, shades of the light level
        assertEquals(ScreenType.VIRTUAL_MAKEOVER, activity.currentScreen);
        assertEquals(VirtualMakeoverLayout.MakeoverState.HAIR_COLORING, activity.virtualMakeover.getCurState());
        // An exact string compare, so key order and the completed flag are part of what is
        // checked.
        assertEquals("{\"msq1\":\"COLOR_PRIORITY_RICH_AND_VIBRANT\",\"msq2\":\"LAST_SHADE_COLOR_VIRGIN\","
                        + "\"msq2b\":\"ORIGINAL_HAIR_BLONDE\",\"msq3\":\"GRAY_ROOTS_HALF_50\",\"completed\":true}",
                activity.getSharedPreferences(activity.getString(R.string.shared_preference_data), Context.MODE_PRIVATE)
                        .getString("my_shade_consultation_user_data_key", null));
        assertEquals(Arrays.asList("00070000000010", "00070000000027"), myShades(activity));
        // The expert picks come from the sliding panel's product list, in its adapter order.
        assertEquals(Arrays.asList("00070000000010", "00070000000096"), expertPicks(activity));

        // on the profile the natural colour becomes dark brown: other shades, and it stays there
        tap(activity.bottomMenu.swatchTabButtons.get(BottomMenu.BottomMenuTab.PROFILE.ordinal()));
        tap(activity.profileView.categoryButtons.get(ProfileView.ProfileTab.CONSULTATION.ordinal()));
        // The question row is found by its tag, and inside it the answer is found by the answer's
        // tag.
        View originalHair = activity.profileView.findViewWithTag(ConsultationQuestion.ORIGINAL_HAIR_COLOR);
        tap(originalHair.findViewById(R.id.profile_consultation_edit));
        tap(originalHair.findViewWithTag(ConsultationAnswer.ORIGINAL_HAIR_DARK_BROWN));

        assertEquals(ScreenType.PROFILE, activity.currentScreen);
        assertEquals(Arrays.asList("00070000000041", "00070000000089"), myShades(activity));
        // With dark brown as the natural colour, the panel holds no expert picks.
        assertEquals(Arrays.asList(), expertPicks(activity));
    }

    /** The picture, hair mask and crop source the try-on saves for the next start. */
    static void writeSavedMakeover() throws IOException {
        File dir = RuntimeEnvironment.getApplication().getDir("makeover_data", Context.MODE_PRIVATE);
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff806040);
        Bitmap mask = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        // An all-white mask.
        mask.eraseColor(0xffffffff);
        String[] names = {"MakeoverPreCropImage2.png", "MakeoverRefImage2.png", "MakeoverMaskImage2.png"};
        // The same photo serves as both the pre-crop source and the reference image.
        Bitmap[] images = {photo, photo, mask};
        for (int i = 0; i < names.length; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, names[i]))) {
                // PNG is lossless, so the quality argument does not change the pixels.
                images[i].compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** The question shown, with its number of answers, each drawn with its picture. */
    static void assertQuestion(MainActivity activity, int questionId, int answers) {
        assertEquals(activity.getString(questionId), activity.consultationView.questionText.getText().toString());
        assertEquals(answers, activity.consultationView.adapter.getItemCount());
        RecyclerView list = activity.consultationView.optionsList;
        // Only the children laid out now are checked, not every answer of the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.consultation_choice_image);
            assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        }
    }

    /** Scrolls the answer into view and taps it. */
    static void answer(MainActivity activity, ConsultationAnswer answer) {
        List<ConsultationData> items = activity.consultationView.adapter.items;
        int position = 0;
        // A linear search; an answer the adapter lacks runs past the end, and get then throws.
        while (items.get(position).answer != answer) {
            position++;
        }
        RecyclerView list = activity.consultationView.optionsList;
        list.scrollToPosition(position);
        // Idling lets the list lay out after the scroll; without it the view holder for that
        // position may not exist yet.
        idle();
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The gtins ahead of the catalog's eight colour shades in the swatch bar, when "my shades" shows. */
    static List<String> myShades(MainActivity activity) {
        List<String> gtins = new ArrayList<>();
        // The first category button shows only when "my shades" is offered; otherwise the result
        // is empty.
        if (activity.bottomMenu.categoryButtons.get(0).getVisibility() == View.VISIBLE) {
            List<ProductSwatchMasterData> swatches = activity.bottomMenu.swatchAdapter.swatches;
            // Everything except the last eight swatches counts; for example, ten swatches give the
            // first two gtins.
            for (ProductSwatchMasterData swatch : swatches.subList(0, swatches.size() - 8)) {
                gtins.add(swatch.swatchData.gtin);
            }
        }
        return gtins;
    }

    static List<String> expertPicks(MainActivity activity) {
        List<String> gtins = new ArrayList<>();
        for (ProductMasterData product : activity.slidingPanelController.productListView.adapter.products) {
            gtins.add(product.gtin);
        }
        return gtins;
    }

    static void idle() {
        // Runs the main looper for half a second of looper time, so posted layout and click work
        // finishes.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}
