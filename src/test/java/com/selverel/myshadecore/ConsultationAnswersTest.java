package com.selverel.myshadecore;

import com.selverel.myshadecore.async.ConsultationAnswers;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.async.ProductLookup;
import com.selverel.myshadecore.data.ConsultationData;
import com.selverel.myshadecore.data.ConsultationData.ConsultationAnswer;
import com.selverel.myshadecore.data.ConsultationData.ConsultationQuestion;
import com.selverel.myshadecore.data.ConsultationUserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Answers saved by an earlier run, and the rules that turn answers into shades and pick the
 * questions (a class of its own: the answers are cached in a static field).
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultationAnswersTest {

    /** What an earlier run left: its region, the US, and the answers it saved (natural looking, medium blonde, few gray roots). */
    static void answeredEarlier() {
        TutorialTest.prefs(RuntimeEnvironment.getApplication()).edit()
                .putString("prev_locale_key", "US")
                .putString("my_shade_consultation_user_data_key", "{\"msq1\":\"COLOR_PRIORITY_NATURAL_LOOKING\","
                        + "\"msq2\":\"LAST_SHADE_MEDIUM_BLONDE\",\"msq3\":\"GRAY_ROOTS_NONE_FEW\",\"completed\":true}")
                .commit();
    }

    @Test
    public void savedAnswersSurviveARestartAndMapToShadeLevels() {
        // what an earlier run left: its region and the answers it saved
        answeredEarlier();
        MainActivity activity = Start.launch();

        // a medium blonde last shade maps to the light and medium levels, whose shades are joined
        assertEquals(Arrays.asList("00070000000010", "00070000000027", "00070000000034"), ConsultationTest.myShades(activity));
        assertEquals("00070000000027+00070000000034", ProductLookup.settings.getShadeProperty("recommended_gtins"));

        // the other brand asks two priorities and fifteen last shades; its priority answer takes
        // the gray roots into account: up to a quarter keeps the natural shades, half or more the
        // advanced gray ones
        LocaleManager.Brand brand = LocaleManager.brand;
        for (LocaleManager.Brand other : LocaleManager.Brand.values()) {
            if (other != brand) {
                LocaleManager.brand = other;
            }
        }
        List<ConsultationAnswer> priorities = answers(ConsultationQuestion.COLOR_PRIORITY);
        List<ConsultationAnswer> grayRoots = answers(ConsultationQuestion.GRAY_ROOTS);
        assertEquals(2, priorities.size());
        assertEquals(15, answers(ConsultationQuestion.LAST_SHADE_USED).size());
        ConsultationUserData userData = ConsultationUserData.getUserData();
        userData.q1Answer = priorities.get(0);
        userData.q2Answer = answers(ConsultationQuestion.LAST_SHADE_USED).get(3);
        userData.q3Answer = grayRoots.get(1);
        assertEquals("00070000000027+00070000000010", ProductLookup.settings.getShadeProperty("try_on_gtins"));
        userData.q3Answer = grayRoots.get(2);
        assertEquals("00070000000027", ProductLookup.settings.getShadeProperty("try_on_gtins"));
        LocaleManager.brand = brand;

        // Australia and New Zealand are not offered the low-commitment priority
        LocaleManager.region = LocaleManager.Region.AUSTRALIA;
        assertEquals(Arrays.asList(ConsultationAnswer.COLOR_PRIORITY_RICH_AND_VIBRANT, ConsultationAnswer.COLOR_PRIORITY_NATURAL_LOOKING,
                ConsultationAnswer.COLOR_PRIORITY_ADVANCED_GRAY_COVERAGE), answers(ConsultationQuestion.COLOR_PRIORITY));
        LocaleManager.region = LocaleManager.Region.US;

        // answers saved in another region are not used
        LocaleManager.previousRegion = LocaleManager.Region.UK;
        ConsultationUserData.resetUserData();
        assertFalse(ConsultationUserData.getUserData().completed);
        assertEquals("", ProductLookup.settings.getShadeProperty("try_on_gtins"));
    }

    static List<ConsultationAnswer> answers(ConsultationQuestion question) {
        List<ConsultationAnswer> answers = new ArrayList<>();
        for (ConsultationData data : ConsultationAnswers.getAnswers(question)) {
            answers.add(data.answer);
        }
        return answers;
    }
}
