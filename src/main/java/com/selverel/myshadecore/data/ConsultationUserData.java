package com.selverel.myshadecore.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selverel.myshadecore.R;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.data.ConsultationData.ConsultationAnswer;

/*
 * Holds the answers the user gave in the consultation; contains no product data.
 */
public class ConsultationUserData
{
    static final String USER_DATA_KEY = "my_shade_consultation_user_data_key";

    // serialized with Gson; keep the serialized names short
    @SerializedName("msq1") public ConsultationAnswer q1Answer;
    /**
     * Changing these keys leaves answers saved under the old keys unread.
     */
    @SerializedName("msq2") public ConsultationAnswer q2Answer;
    @SerializedName("msq2b") public ConsultationAnswer q2bAnswer;
    @SerializedName("msq3") public ConsultationAnswer q3Answer;

    public boolean completed = false;

    /**
     * setContext must run before the first getUserData or save, since both dereference this
     * context.
     */
    static Context context = null;

    static ConsultationUserData userData = null;

    public static void setContext(Context context)
    {
        ConsultationUserData.context = context;
    }

    public static ConsultationUserData getUserData()
    {
        // Loaded once and cached; every caller then shares and edits the same instance.
        if (ConsultationUserData.userData == null)
        {
            ConsultationUserData.userData = load();
        }

        return ConsultationUserData.userData;
    }

    public static void resetUserData()
    {
        // Dropping the cache forces a fresh read from preferences, discarding unsaved in-memory
        // changes and reapplying the region check.
        ConsultationUserData.userData = null;
        ConsultationUserData.userData = getUserData();
    }
    
    /**
     * use to determine if the original hair color answer can be used
     * @return true - an original hair color is set and the last shade is for color virgin hair
     */
    public boolean canUseOriginalHair()
    {
        // use original hair color if previous hair color is for colored virgin
        return q2bAnswer != null && (q2Answer == ConsultationAnswer.LAST_SHADE_COLOR_VIRGIN || q2Answer == ConsultationAnswer.LAST_SHADE_WELLA_COLOR_VIRGIN);
    }

    /**
     * use to determine if a user can edit their original hair color
     * @return true - current inputs can edit their original hair color
     */
    public boolean canEditOriginalHair()
    {
        // edit original hair color if previous hair is for colored virgin
        return q2Answer == ConsultationAnswer.LAST_SHADE_COLOR_VIRGIN || q2Answer == ConsultationAnswer.LAST_SHADE_WELLA_COLOR_VIRGIN;
    }
    
    /**
     * use to determine if the user has low commitment
     * @return true - user has low commitment
     */
    public boolean isLowCommitment()
    {
        // low commitment answer
        return q1Answer == ConsultationAnswer.COLOR_PRIORITY_LOW_COMMITMENT;
    }

    /**
     * use to determine if a user has a henna or other hair color
     * @return true - current inputs indicate henna or other hair color
     */
    public boolean isHenna()
    {
        return q2Answer == ConsultationAnswer.LAST_SHADE_UNICORN_HENNA_OTHER;
    }

    public void save()
    {
        SharedPreferences.Editor editor = ConsultationUserData.context.getSharedPreferences(ConsultationUserData.context.getString(R.string.shared_preference_data), Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        editor.putString(USER_DATA_KEY, gson.toJson(ConsultationUserData.userData));
        // commit writes synchronously, unlike apply, so the data is stored when save returns.
        editor.commit();
    }

    static ConsultationUserData load()
    {
        SharedPreferences prefs = ConsultationUserData.context.getSharedPreferences(ConsultationUserData.context.getString(R.string.shared_preference_data), Context.MODE_PRIVATE);
        String serializedData = prefs.getString(USER_DATA_KEY, "");
        Gson gson = new Gson();
        // With no stored entry the default is the empty string, which Gson parses to null. That
        // case and a changed region both yield a new, empty record; the stored entry stays until
        // the next save.
        ConsultationUserData savedData = gson.fromJson(serializedData, ConsultationUserData.class);

        // verify the data is in the correct locale
        if (savedData == null || !LocaleManager.isSameRegion(LocaleManager.previousRegion, LocaleManager.region))
        {
            savedData = new ConsultationUserData();
        }
        
        return savedData;
    }
}
