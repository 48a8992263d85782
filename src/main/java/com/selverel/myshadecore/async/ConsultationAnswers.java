/*
 * Builds the answer choices for each consultation question, first as ConsultationData records and
 * then as option views. getAnswers picks a fixed, ordered array of answer constants. The choice
 * depends on the question, the current LocaleManager.brand and, for one question,
 * LocaleManager.region. Each constant is wrapped with its display string id and image path.
 * getAnswerViews calls getAnswers and turns each record into a ConsultationOptionView labelled
 * from resources. Both methods read shared static state, so LocaleManager must be initialized and
 * appContext set before they are called.
 */
package com.selverel.myshadecore.async;

import android.content.Context;

import com.selverel.myshadecore.data.ConsultationData;
import com.selverel.myshadecore.widget.profile.ConsultationOptionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only holder; the answer sets are rebuilt on every call rather than cached, so a brand or
 * region change takes effect on the next call.
 */
public final class ConsultationAnswers {

  /**
   * Context used by getAnswerViews both to construct option views and to resolve label strings; it
   * stays null until some caller assigns it.
   */
  public static Context appContext;

  /**
   * Returns one ConsultationData per answer constant, in the order the arrays below list them,
   * which getAnswerViews keeps. For example, GRAY_ROOTS with a brand other than the one tested
   * below yields five records, from GRAY_ROOTS_NONE_FEW to GRAY_ROOTS_ALL.
   */
  public static List<ConsultationData> getAnswers
      (ConsultationData.ConsultationQuestion question) {
    ConsultationData.ConsultationAnswer[] answerList;
    // Brand is read at call time; a null brand, as before LocaleManager.initialize has run, fails
    // this test and falls through to the second set of lists.
    if (LocaleManager.brand == LocaleManager.Brand.WELLA) {
      switch (question) {
        case COLOR_PRIORITY: {
          // Only two priorities for this brand, with no gray coverage option, whatever the region.
          answerList = new ConsultationData.ConsultationAnswer[]{
              ConsultationData.ConsultationAnswer
                  .COLOR_PRIORITY_WELLA_NATURAL_COLOR,
              ConsultationData.ConsultationAnswer
                  .COLOR_PRIORITY_WELLA_INTENSE_VIBRANT_COLOR};
          break;
        }
        case LAST_SHADE_USED: {
          // This brand's shade list has fifteen entries and splits red into lighter and darker,
          // unlike the thirteen-entry list used for other brands.
          answerList = new ConsultationData.ConsultationAnswer[]{
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_WELLA_COLOR_VIRGIN,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_WELLA_EXTRA_ULTRA_LIGHT_BLONDE,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_WELLA_LIGHTEST_BLONDE,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_WELLA_LIGHT_BLONDE,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_WELLA_MEDIUM_BLONDE,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_WELLA_DARK_BLONDE,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_WELLA_BLONDE_HIGHLIGHTS_BLEACH,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_WELLA_BROWN_HIGHLIGHTS,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_WELLA_LIGHT_BROWN,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_WELLA_MEDIUM_BROWN,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_WELLA_DARK_BROWN,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_WELLA_BLACK,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_WELLA_LIGHTER_RED,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_WELLA_DARKER_RED,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_WELLA_UNICORN_HENNA_OTHER};
          break;
        }
        case ORIGINAL_HAIR_COLOR: {
          // Original hair and gray root lists mirror the other brand's lists one for one, only
          // with brand-specific constants.
          answerList = new ConsultationData.ConsultationAnswer[]{
                  ConsultationData.ConsultationAnswer
                          .ORIGINAL_HAIR_WELLA_BLONDE,
                  ConsultationData.ConsultationAnswer
                          .ORIGINAL_HAIR_WELLA_LIGHT_BROWN,
                  ConsultationData.ConsultationAnswer
                          .ORIGINAL_HAIR_WELLA_MEDIUM_BROWN,
                  ConsultationData.ConsultationAnswer
                          .ORIGINAL_HAIR_WELLA_DARK_BROWN,
                  ConsultationData.ConsultationAnswer
                          .ORIGINAL_HAIR_WELLA_RED,
                  ConsultationData.ConsultationAnswer
                          .ORIGINAL_HAIR_WELLA_BLACK
          };
          break;
        }
        case GRAY_ROOTS: {
          answerList = new ConsultationData.ConsultationAnswer[]{
                  ConsultationData.ConsultationAnswer
                          .GRAY_ROOTS_WELLA_NONE_FEW,
                  ConsultationData.ConsultationAnswer
                          .GRAY_ROOTS_WELLA_QUARTER_25,
                  ConsultationData.ConsultationAnswer
                          .GRAY_ROOTS_WELLA_HALF_50,
                  ConsultationData.ConsultationAnswer
                          .GRAY_ROOTS_WELLA_MORE_THAN_HALF,
                  ConsultationData.ConsultationAnswer
                          .GRAY_ROOTS_WELLA_ALL
          };
          break;
        }
        // Questions without a list for this brand get an empty array, so the result is an empty
        // list, not null.
        default: {
          answerList = new ConsultationData.ConsultationAnswer[]{};
          break;
        }
      }
    } else {
      switch (question) {
        case COLOR_PRIORITY: {
          // Region only matters for this question: Australia and New Zealand get three options,
          // while every other region, including a null region, gets four, with
          // COLOR_PRIORITY_LOW_COMMITMENT third.
          if (LocaleManager.region == LocaleManager.Region.AUSTRALIA ||
              LocaleManager.region == LocaleManager.Region.NEW_ZEALAND) {
            answerList = new ConsultationData.ConsultationAnswer[]{
                ConsultationData.ConsultationAnswer
                    .COLOR_PRIORITY_RICH_AND_VIBRANT,
                ConsultationData.ConsultationAnswer
                    .COLOR_PRIORITY_NATURAL_LOOKING,
                ConsultationData.ConsultationAnswer
                    .COLOR_PRIORITY_ADVANCED_GRAY_COVERAGE};
          } else {
            answerList = new ConsultationData.ConsultationAnswer[]{
                ConsultationData.ConsultationAnswer
                    .COLOR_PRIORITY_RICH_AND_VIBRANT,
                ConsultationData.ConsultationAnswer
                    .COLOR_PRIORITY_NATURAL_LOOKING,
                ConsultationData.ConsultationAnswer
                    .COLOR_PRIORITY_LOW_COMMITMENT,
                ConsultationData.ConsultationAnswer
                    .COLOR_PRIORITY_ADVANCED_GRAY_COVERAGE};
          }
          break;
        }
        case LAST_SHADE_USED: {
          answerList = new ConsultationData.ConsultationAnswer[]{
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_COLOR_VIRGIN,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_ULTRA_LIGHT_BLONDE,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_LIGHT_BLONDE,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_MEDIUM_BLONDE,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_DARK_BLONDE,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_BLONDE_HIGHLIGHTS,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_LIGHT_BROWN,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_MEDIUM_BROWN,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_DARK_BROWN,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_BLACK,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_BRUNETTE_HIGHLIGHTS,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_RED,
              ConsultationData.ConsultationAnswer
                  .LAST_SHADE_UNICORN_HENNA_OTHER};
          break;
        }
        case ORIGINAL_HAIR_COLOR: {
          answerList = new ConsultationData.ConsultationAnswer[] {
                  ConsultationData.ConsultationAnswer
                          .ORIGINAL_HAIR_BLONDE,
                  ConsultationData.ConsultationAnswer
                          .ORIGINAL_HAIR_LIGHT_BROWN,
                  ConsultationData.ConsultationAnswer
                          .ORIGINAL_HAIR_MEDIUM_BROWN,
                  ConsultationData.ConsultationAnswer
                          .ORIGINAL_HAIR_DARK_BROWN,
                  ConsultationData.ConsultationAnswer
                          .ORIGINAL_HAIR_RED,
                  ConsultationData.ConsultationAnswer
                          .ORIGINAL_HAIR_BLACK
          };
          break;
        }
        case GRAY_ROOTS: {
          answerList = new ConsultationData.ConsultationAnswer[] {
                  ConsultationData.ConsultationAnswer
                          .GRAY_ROOTS_NONE_FEW,
                  ConsultationData.ConsultationAnswer
                          .GRAY_ROOTS_QUARTER_25,
                  ConsultationData.ConsultationAnswer
                          .GRAY_ROOTS_HALF_50,
                  ConsultationData.ConsultationAnswer
                          .GRAY_ROOTS_MORE_THAN_HALF,
                  ConsultationData.ConsultationAnswer
                          .GRAY_ROOTS_ALL
          };
          break;
        }
        // Same empty fallback as in the other brand branch.
        default: {
          answerList = new ConsultationData.ConsultationAnswer[]{};
          break;
        }
      }
    }


    List<ConsultationData> dataList = new ArrayList<ConsultationData>();
    // Each record repeats the question and carries the answer's displayOptionId and imagePath, so
    // callers need not look them up on the constant.
    for (int a=0; a < answerList.length; a++) {
      dataList.add(new ConsultationData(question, answerList[a],
              answerList[a].displayOptionId, answerList[a].imagePath));
    }
    return dataList;
  }

  /**
   * Creates new views on every call, so each call returns its own unattached set; requires
   * appContext to be non-null.
   */
  public static List<ConsultationOptionView> getAnswerViews
      (ConsultationData.ConsultationQuestion question) {
    List<ConsultationData> dataList = ConsultationAnswers.getAnswers(question);
    List<ConsultationOptionView> answerViews = new
            ArrayList<ConsultationOptionView>();

    for (ConsultationData data : dataList) {
      ConsultationOptionView optionView =
          new ConsultationOptionView(appContext);
      // Label comes from the answer's string resource id, resolved through appContext's resources,
      // so it follows whatever locale those resources currently carry.
      optionView.setText(appContext.getResources().getString(data.answer
          .displayOptionId));
      // The tag holds the answer constant rather than the localized label, giving a
      // locale-independent value on the view.
      optionView.setTag(data.answer);
      answerViews.add(optionView);
    }

    return answerViews;
  }
}
