/*
 * Gson type token for ArrayList<ProfileSaveDataLite>, with the same type argument as
 * SavedLooksLiteListTypeToken.
 */
package com.selverel.myshadecore.async;

import com.google.gson.reflect.TypeToken;
import com.selverel.myshadecore.data.ProfileSaveDataLite;

import java.util.ArrayList;

public final class SavedLooksLiteListTypeTokenCopy extends TypeToken<ArrayList<ProfileSaveDataLite>> {}
