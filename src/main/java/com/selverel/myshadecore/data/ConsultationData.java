/*
 * Defines the fixed catalog of consultation questions and answers, plus a small record that ties
 * one answer to one question. Each question constant carries two string resource ids, and each
 * answer constant carries aux data, a display string resource id and an asset image URI built
 * through AssetPaths.toAssetUri. Answers come in two parallel sets: the first set and a later
 * alternate set with its own images. The two static checks at the end accept the matching constant
 * from either set. A ConsultationData instance only stores what its constructor is given and looks
 * nothing up from the answer constant.
 */
package com.selverel.myshadecore.data;

import com.selverel.myshadecore.R;
import com.selverel.myshadecore.helper.AssetPaths;
import com.selverel.myshadecore.async.LocaleManager;

public class ConsultationData
{
    static final String IMAGE_EXTENSION = ".jpg";

    /**
     * Image URI for this record, stored as the constructor receives it. It is not read from
     * answer.imagePath, so the two can differ if a caller passes something else.
     */
    public String imagePath;

    // these Ids point to entries in strings.xml
    public int stringId;

    // the consultation questions with their question and display string Ids
    public enum ConsultationQuestion
    {
        /**
         * Each constant passes its question text id first and its consultation display id second,
         * matching the constructor's parameter order.
         */
        COLOR_PRIORITY(
                R.string.consultation_q1_text,
                R.string.consultation_q1_consultation
        ),
        LAST_SHADE_USED (
                R.string.consultation_q2_text,
                R.string.consultation_q2_consultation
        ),
        /**
         * The ORIGINAL_HAIR_ answers belong here. ConsultationUserData.canUseOriginalHair only
         * uses this answer when the previous question was answered with one of the two
         * color-virgin constants.
         */
        ORIGINAL_HAIR_COLOR(
                R.string.consultation_q2b_text,
                R.string.consultation_q2b_consultation
        ),
        GRAY_ROOTS(
                R.string.consultation_q3_text,
                R.string.consultation_q3_consultation
        )
        ;

        /**
         * Both ids are R.string resource ids, not indexes. Enum constants are single shared
         * instances, so any assignment to these public fields is seen by every user of the
         * constant.
         */
        public int questionId;
        public int consultationDisplayId;

        /**
         * Runs once per constant, when the enum class is first initialized.
         */
        private ConsultationQuestion(int stringQuestionId, int stringDisplayId)
        {
            this.questionId = stringQuestionId;
            this.consultationDisplayId = stringDisplayId;
        }
    };

    /**
     * Holds the question constant itself rather than a resource id; the strings come from that
     * constant's questionId and consultationDisplayId.
     */
    public ConsultationQuestion questionId;

    // the possible answers with their aux data, display string Id and image path
    public enum ConsultationAnswer
    {
        // q1 response
        COLOR_PRIORITY_RICH_AND_VIBRANT(
                AssetPaths.toAssetUri("products/" + LocaleManager.region.localeFolder + "/data/consultation_plists/rich_vibrant.plist"),
                R.string.consultation_q1_rich_vibrant,
                AssetPaths.toAssetUri("consultation/q1/q1_rich_and_vibrant.jpg")
        ),
        /**
         * The plist path is built from LocaleManager.region.localeFolder when this enum class
         * first initializes. Because enum constants are created only once, changing the region
         * afterwards does not change this path. LocaleManager.region must already be set at that
         * moment, or initializing the enum fails.
         */
        COLOR_PRIORITY_NATURAL_LOOKING(
                AssetPaths.toAssetUri("products/" + LocaleManager.region.localeFolder + "/data/consultation_plists/natural_looking.plist"),
                R.string.consultation_q1_natural_looking,
                AssetPaths.toAssetUri("consultation/q1/q1_natural_looking.jpg")
        ),
        /**
         * This is the answer that ConsultationUserData.isLowCommitment checks; the alternate q1
         * set has no counterpart to it.
         */
        COLOR_PRIORITY_LOW_COMMITMENT(
                AssetPaths.toAssetUri("products/" + LocaleManager.region.localeFolder + "/data/consultation_plists/low_commit.plist"),
                R.string.consultation_q1_low_commitment,
                AssetPaths.toAssetUri("consultation/q1/q1_low_commitment.jpg")
        ),
        /**
         * Each of the four first-set q1 answers names a different plist, while the alternate q1
         * answers reuse two of these same files.
         */
        COLOR_PRIORITY_ADVANCED_GRAY_COVERAGE(
                AssetPaths.toAssetUri("products/" + LocaleManager.region.localeFolder + "/data/consultation_plists/advanced_gray.plist"),
                R.string.consultation_q1_advanced_gray,
                AssetPaths.toAssetUri("consultation/q1/q1_advanced_gray.jpg")
        ),

        // q2 response
        LAST_SHADE_COLOR_VIRGIN(
                "",
                R.string.consultation_q2_color_virgin,
                AssetPaths.toAssetUri("consultation/q2/q2_color_virgin.jpg")
        ),
        LAST_SHADE_ULTRA_LIGHT_BLONDE(
                "ULTRA LIGHT BLONDE",
                R.string.consultation_q2_ultra_light_blonde,
                AssetPaths.toAssetUri("consultation/q2/q2_ultra_light_blonde.jpg")
        ),
        LAST_SHADE_LIGHT_BLONDE(
                "LIGHT BLONDE",
                R.string.consultation_q2_light_blonde,
                AssetPaths.toAssetUri("consultation/q2/q2_light_blonde.jpg")
        ),
        /**
         * MED BROWN is also the label of ORIGINAL_HAIR_MEDIUM_BROWN, so a last shade and an
         * original hair color can map to the same shade name.
         */
        LAST_SHADE_MEDIUM_BLONDE(
                "MED BLONDE",
                R.string.consultation_q2_medium_blonde,
                AssetPaths.toAssetUri("consultation/q2/q2_medium_blonde.jpg")
        ),
        LAST_SHADE_DARK_BLONDE(
                "DARK BLONDE",
                R.string.consultation_q2_dark_blonde,
                AssetPaths.toAssetUri("consultation/q2/q2_dark_blonde.jpg")
        ),
        LAST_SHADE_BLONDE_HIGHLIGHTS(
                "BLONDE HIGHLIGHTS",
                R.string.consultation_q2_blonde_highlights,
                AssetPaths.toAssetUri("consultation/q2/q2_blonde_highlights.jpg")
        ),
        LAST_SHADE_LIGHT_BROWN(
                "LIGHT BROWN/RED",
                R.string.consultation_q2_light_brown,
                AssetPaths.toAssetUri("consultation/q2/q2_light_brown.jpg")
        ),
        LAST_SHADE_MEDIUM_BROWN(
                "MED BROWN",
                R.string.consultation_q2_medium_brown,
                AssetPaths.toAssetUri("consultation/q2/q2_medium_brown.jpg")
        ),
        LAST_SHADE_DARK_BROWN(
                "DARK BROWN",
                R.string.consultation_q2_dark_brown,
                AssetPaths.toAssetUri("consultation/q2/q2_dark_brown.jpg")
        ),
        LAST_SHADE_BLACK(
                "BLACK",
                R.string.consultation_q2_black,
                AssetPaths.toAssetUri("consultation/q2/q2_black.jpg")
        ),
        /**
         * The label BRUNETTE HIGHLIGHTS appears again on LAST_SHADE_WELLA_BROWN_HIGHLIGHTS in the
         * alternate set.
         */
        LAST_SHADE_BRUNETTE_HIGHLIGHTS(
                "BRUNETTE HIGHLIGHTS",
                R.string.consultation_q2_brunette_highlight,
                AssetPaths.toAssetUri("consultation/q2/q2_brunette_highlights.jpg")
        ),
        /**
         * Labels are not unique: LAST_SHADE_LIGHT_BROWN and this answer both carry LIGHT
         * BROWN/RED. Code that matches on auxData treats them as one shade, and only
         * displayOptionId and imagePath tell them apart.
         */
        LAST_SHADE_RED(
                "LIGHT BROWN/RED",
                R.string.consultation_q2_red,
                AssetPaths.toAssetUri("consultation/q2/q2_red.jpg")
        ),
        /**
         * One of the two constants isHenna accepts. Like LAST_SHADE_COLOR_VIRGIN, it carries no
         * shade label.
         */
        LAST_SHADE_UNICORN_HENNA_OTHER(
                "",
                R.string.consultation_q2_unicorn_henna_other,
                AssetPaths.toAssetUri("consultation/q2/q2_unicorn.jpg")
        ),

        // q2b response
        ORIGINAL_HAIR_BLONDE(
                "BLONDE",
                R.string.consultation_q2b_blonde,
                AssetPaths.toAssetUri("consultation/q2b/q2b_blonde.jpg")
        ),
        /**
         * Original hair answers carry shade labels just like the last-shade answers.
         * ConsultationUserData uses them only when canUseOriginalHair is true.
         */
        ORIGINAL_HAIR_LIGHT_BROWN(
                "LIGHT BROWN",
                R.string.consultation_q2b_light_brown,
                AssetPaths.toAssetUri("consultation/q2b/q2b_light_brown.jpg")
        ),
        ORIGINAL_HAIR_MEDIUM_BROWN(
                "MED BROWN",
                R.string.consultation_q2b_medium_brown,
                AssetPaths.toAssetUri("consultation/q2b/q2b_medium_brown.jpg")
        ),
        ORIGINAL_HAIR_DARK_BROWN(
                "DARK BROWN",
                R.string.consultation_q2b_dark_brown,
                AssetPaths.toAssetUri("consultation/q2b/q2b_dark_brown.jpg")
        ),
        /**
         * Shares LIGHT BROWN/RED with ORIGINAL_HAIR_WELLA_RED and with the first-set light brown
         * and red last-shade answers.
         */
        ORIGINAL_HAIR_RED(
                "LIGHT BROWN/RED",
                R.string.consultation_q2b_red,
                AssetPaths.toAssetUri("consultation/q2b/q2b_red.jpg")
        ),
        ORIGINAL_HAIR_BLACK(
                "BLACK",
                R.string.consultation_q2b_black,
                AssetPaths.toAssetUri("consultation/q2b/q2b_black.jpg")
        ),

        // q3 response
        GRAY_ROOTS_NONE_FEW(
                "",
                R.string.consultation_q3_none,
                AssetPaths.toAssetUri("consultation/q3/q3_none_few.jpg")
        ),
        /**
         * Gray root answers have no aux data, so they differ from one another only by display id
         * and image.
         */
        GRAY_ROOTS_QUARTER_25(
                "",
                R.string.consultation_q3_quarter,
                AssetPaths.toAssetUri("consultation/q3/q3_quarter.jpg")
        ),
        GRAY_ROOTS_HALF_50(
                "",
                R.string.consultation_q3_half,
                AssetPaths.toAssetUri("consultation/q3/q3_half.jpg")
        ),
        GRAY_ROOTS_MORE_THAN_HALF(
                "",
                R.string.consultation_q3_more_than_half,
                AssetPaths.toAssetUri("consultation/q3/q3_more_than_half.jpg")
        ),
        GRAY_ROOTS_ALL(
                "",
                R.string.consultation_q3_all,
                AssetPaths.toAssetUri("consultation/q3/q3_all.jpg")
        ),

        // q1 response (alternate set)
        COLOR_PRIORITY_WELLA_NATURAL_COLOR(
                AssetPaths.toAssetUri("products/" + LocaleManager.region.localeFolder + "/data/consultation_plists/natural_looking.plist"),
                R.string.consultation_q1_natural_looking_color,
                AssetPaths.toAssetUri("consultation/q1/q1_0_natural_color.jpg")
        ),
        /**
         * The alternate q1 answers name the same plist paths as COLOR_PRIORITY_RICH_AND_VIBRANT
         * and COLOR_PRIORITY_NATURAL_LOOKING. Their paths are fixed in the same way when the class
         * initializes.
         */
        COLOR_PRIORITY_WELLA_INTENSE_VIBRANT_COLOR(
                AssetPaths.toAssetUri("products/" + LocaleManager.region.localeFolder + "/data/consultation_plists/rich_vibrant.plist"),
                R.string.consultation_q1_intense_vibrant_color,
                AssetPaths.toAssetUri("consultation/q1/q1_1_intense_vibrant_color.jpg")
        ),

        // q2 response (alternate set)
        LAST_SHADE_WELLA_COLOR_VIRGIN(
                "",
                R.string.consultation_q2_color_virgin,
                AssetPaths.toAssetUri("consultation/q2/q2_0_color_virgin.jpg")
        ),
        /**
         * Alternate q2 answers reuse many first-set display ids (color virgin, light, medium and
         * dark blonde, the browns, black, unicorn/henna/other) but have their own images. Most of
         * their labels differ from the first set, for example LIGHT BLONDES here against LIGHT
         * BLONDE there, although BLACK and BRUNETTE HIGHLIGHTS appear in both sets.
         */
        LAST_SHADE_WELLA_EXTRA_ULTRA_LIGHT_BLONDE(
                "EXTRA LIGHT & ULTRA LIGHT BLONDES",
                R.string.consultation_q2_extra_ultra_light_blonde,
                AssetPaths.toAssetUri("consultation/q2/q2_1_ultra_light_blonde.jpg")
        ),
        LAST_SHADE_WELLA_LIGHTEST_BLONDE(
                "LIGHTEST BLONDES",
                R.string.consultation_q2_lightest_blonde,
                AssetPaths.toAssetUri("consultation/q2/q2_2_lightest_blonde.jpg")
        ),
        LAST_SHADE_WELLA_LIGHT_BLONDE(
                "LIGHT BLONDES",
                R.string.consultation_q2_light_blonde,
                AssetPaths.toAssetUri("consultation/q2/q2_3_light_blonde.jpg")
        ),
        LAST_SHADE_WELLA_MEDIUM_BLONDE(
                "MEDIUM BLONDES",
                R.string.consultation_q2_medium_blonde,
                AssetPaths.toAssetUri("consultation/q2/q2_4_medium_blonde.jpg")
        ),
        LAST_SHADE_WELLA_DARK_BLONDE(
                "DARK BLONDES + LIGHTER REDS",
                R.string.consultation_q2_dark_blonde,
                AssetPaths.toAssetUri("consultation/q2/q2_5_dark_blonde.jpg")
        ),
        LAST_SHADE_WELLA_BLONDE_HIGHLIGHTS_BLEACH(
                "BLONDE HIGHLIGHTS/BLEACHED HAIR ",
                R.string.consultation_q2_blonde_highlights_bleach,
                AssetPaths.toAssetUri("consultation/q2/q2_6_blonde_highlights.jpg")
        ),
        LAST_SHADE_WELLA_BROWN_HIGHLIGHTS(
                "BRUNETTE HIGHLIGHTS",
                R.string.consultation_q2_brown_highlights,
                AssetPaths.toAssetUri("consultation/q2/q2_7_brown_highlights.jpg")
        ),
        LAST_SHADE_WELLA_LIGHT_BROWN(
                "LIGHT BROWNS",
                R.string.consultation_q2_light_brown,
                AssetPaths.toAssetUri("consultation/q2/q2_8_light_brown.jpg")
        ),
        LAST_SHADE_WELLA_MEDIUM_BROWN(
                "MEDIUM BROWNS + DARKER REDS",
                R.string.consultation_q2_medium_brown,
                AssetPaths.toAssetUri("consultation/q2/q2_9_medium_brown.jpg")
        ),
        LAST_SHADE_WELLA_DARK_BROWN(
                "DARK BROWNS",
                R.string.consultation_q2_dark_brown,
                AssetPaths.toAssetUri("consultation/q2/q2_a_dark_brown.jpg")
        ),
        LAST_SHADE_WELLA_BLACK(
                "BLACK",
                R.string.consultation_q2_black,
                AssetPaths.toAssetUri("consultation/q2/q2_b_black.jpg")
        ),
        /**
         * Same label as LAST_SHADE_WELLA_DARK_BLONDE, so both answers map to one shade name.
         */
        LAST_SHADE_WELLA_LIGHTER_RED(
                "DARK BLONDES + LIGHTER REDS",
                R.string.consultation_q2_lighter_red,
                AssetPaths.toAssetUri("consultation/q2/q2_d_lighter_red.jpg")
        ),
        /**
         * Same label as LAST_SHADE_WELLA_MEDIUM_BROWN, so both answers map to one shade name.
         */
        LAST_SHADE_WELLA_DARKER_RED(
                "MEDIUM BROWNS + DARKER REDS",
                R.string.consultation_q2_darker_red,
                AssetPaths.toAssetUri("consultation/q2/q2_e_darker_red.jpg")
        ),
        /**
         * The alternate-set constant that isHenna matches alongside
         * LAST_SHADE_UNICORN_HENNA_OTHER.
         */
        LAST_SHADE_WELLA_UNICORN_HENNA_OTHER(
                "",
                R.string.consultation_q2_unicorn_henna_other,
                AssetPaths.toAssetUri("consultation/q2/q2_f_unicorn_henna_other.jpg")
        ),

        // q2b response (alternate set)
        ORIGINAL_HAIR_WELLA_BLONDE(
                "BLONDE",
                R.string.consultation_q2b_blonde,
                AssetPaths.toAssetUri("consultation/q2b/q2b_0_blonde.jpg")
        ),
        /**
         * Alternate original hair answers repeat the first set's labels and display ids exactly;
         * only the image paths differ.
         */
        ORIGINAL_HAIR_WELLA_LIGHT_BROWN(
                "LIGHT BROWN",
                R.string.consultation_q2b_light_brown,
                AssetPaths.toAssetUri("consultation/q2b/q2b_1_light_brown.jpg")
        ),
        ORIGINAL_HAIR_WELLA_MEDIUM_BROWN(
                "MED BROWN",
                R.string.consultation_q2b_medium_brown,
                AssetPaths.toAssetUri("consultation/q2b/q2b_2_medium_brown.jpg")
        ),
        ORIGINAL_HAIR_WELLA_DARK_BROWN(
                "DARK BROWN",
                R.string.consultation_q2b_dark_brown,
                AssetPaths.toAssetUri("consultation/q2b/q2b_3_dark_brown.jpg")
        ),
        ORIGINAL_HAIR_WELLA_RED(
                "LIGHT BROWN/RED",
                R.string.consultation_q2b_red,
                AssetPaths.toAssetUri("consultation/q2b/q2b_4_red.jpg")
        ),
        ORIGINAL_HAIR_WELLA_BLACK(
                "BLACK",
                R.string.consultation_q2b_black,
                AssetPaths.toAssetUri("consultation/q2b/q2b_5_black.jpg")
        ),

        // q3 response (alternate set)
        GRAY_ROOTS_WELLA_NONE_FEW(
                "",
                R.string.consultation_q3_none,
                AssetPaths.toAssetUri("consultation/q3/q3_0_none.jpg")
        ),
        /**
         * Alternate gray root answers likewise repeat the first set's display ids, with new
         * images.
         */
        GRAY_ROOTS_WELLA_QUARTER_25(
                "",
                R.string.consultation_q3_quarter,
                AssetPaths.toAssetUri("consultation/q3/q3_1_quarter.jpg")
        ),
        GRAY_ROOTS_WELLA_HALF_50(
                "",
                R.string.consultation_q3_half,
                AssetPaths.toAssetUri("consultation/q3/q3_2_half.jpg")
        ),
        GRAY_ROOTS_WELLA_MORE_THAN_HALF(
                "",
                R.string.consultation_q3_more_than_half,
                AssetPaths.toAssetUri("consultation/q3/q3_3_more_than_half.jpg")
        ),
        GRAY_ROOTS_WELLA_ALL(
                "",
                R.string.consultation_q3_all,
                AssetPaths.toAssetUri("consultation/q3/q3_4_all.jpg")
        ),
        /**
         * Gson in ConsultationUserData writes and reads these constants by name. Renaming or
         * removing a constant stops saved answers with that name from mapping back to it, while
         * adding constants leaves saved data readable.
         */
        ;

        // question specific data:
        // 1st question: asset path of the plist that contains possible colors
        // 2nd and 2b question: shade name, empty where none applies
        // 3rd question: empty
        public String auxData;

        /**
         * R.string id of the answer's label; answers in the two sets often share one.
         */
        public int displayOptionId;
        /**
         * Asset URI of the answer's picture, built once from a path under consultation/ when the
         * class initializes.
         */
        public String imagePath;

        /**
         * Stores the arguments without any checks, so a wrong path or label only shows up where
         * the value is later used.
         */
        private ConsultationAnswer(String shadeInfo, int stringDisplayId, String stringImagePath)
        {
            this.auxData = shadeInfo;
            this.displayOptionId = stringDisplayId;
            this.imagePath = stringImagePath;
        }
    };

    /**
     * The chosen answer constant; isColorVirgin and isHenna read only this field.
     */
    public ConsultationAnswer answer;

    /**
     * Nothing checks that answerData belongs to questionId, or that answerStringId and imagePath
     * match the answer constant's own displayOptionId and imagePath.
     */
    public ConsultationData(ConsultationQuestion questionId, ConsultationAnswer answerData, int answerStringId, String imagePath)
    {
        this.questionId = questionId;
        this.answer = answerData;
        this.stringId = answerStringId;
        this.imagePath = imagePath;
    }

    /**
     * use to determine if the answer is for color virgin hair
     * @return true - answer is for color virgin hair
     */
    public static boolean isColorVirgin(ConsultationData data)
    {
        // Compares by identity, which is exact for enum constants. A null data argument throws
        // NullPointerException, while a null answer gives false. For example,
        // LAST_SHADE_WELLA_COLOR_VIRGIN returns true and LAST_SHADE_BLACK returns false.
        return data.answer == ConsultationAnswer.LAST_SHADE_COLOR_VIRGIN || data.answer == ConsultationAnswer.LAST_SHADE_WELLA_COLOR_VIRGIN;
    }

    /**
     * use to determine if a shade is henna or other hair color
     * @return true - shade is henna or other hair color
     */
    public static boolean isHenna(ConsultationData data)
    {
        // The same identity check as isColorVirgin, over the two unicorn/henna/other constants,
        // one from each set. A null argument throws here too.
        return data.answer == ConsultationAnswer.LAST_SHADE_UNICORN_HENNA_OTHER || data.answer == ConsultationAnswer.LAST_SHADE_WELLA_UNICORN_HENNA_OTHER;
    }
}
