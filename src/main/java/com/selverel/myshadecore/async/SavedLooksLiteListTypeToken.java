package com.selverel.myshadecore.async;

import com.google.gson.reflect.TypeToken;
import com.selverel.myshadecore.data.ProfileSaveDataLite;

import java.util.ArrayList;

/**
 * Because Gson does not have the benefit of Java's reified generics,
 * this `TypeToken` trick is necessary to prevent type erasure
 */
public final class SavedLooksLiteListTypeToken extends TypeToken<ArrayList<ProfileSaveDataLite>> {}
