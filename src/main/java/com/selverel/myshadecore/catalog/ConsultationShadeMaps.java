/*
 * Turns catalog plist rows into JSON lookup tables and, once the consultation is completed,
 * combines the user's answers with those tables to build a shade property string. The static
 * parsers each return a new object keyed by one column of every row. getShadeProperty reads the
 * public shade-map fields, which must be filled before it is called. It first maps the hair answer
 * to a comma-separated list of levels, then picks one shade map by the color-priority answer and
 * reads the requested property for each level.
 */
package com.selverel.myshadecore.catalog;

import com.selverel.libs.file.PlistParser;
import com.selverel.myshadecore.data.ConsultationData;
import com.selverel.myshadecore.data.ConsultationUserData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the shade mapping tables of the product catalog and
 * looks up shade properties for the consultation answers.
 */
public final class ConsultationShadeMaps
{
	public JSONObject lowCommitmentShades;
	public JSONObject advancedGrayShades;
	public JSONObject q2Shades;
	public JSONObject originalHairShades;
	public JSONObject naturalShades;
	public JSONObject richVibrantShades;

	// property keys for gtin lists
	final String recommendedGtinsKey = "recommended_gtins";
	final String tryOnGtinsKey = "try_on_gtins";

	// provide shade name and levels keys
	final String shadeLevelKey = "shade_level";
	final String shadeChoiceKey = "shade_choice";
	final String associatedShadesKey = "associated_shades";

	/**
	 * Builds one entry per row, mapping the shade_choice value to the associated_shades value; a
	 * row lacking either stores an empty string for it, and a later row with the same shade_choice
	 * replaces the earlier one.
	 */
	public static JSONObject parseAssociatedShades(String dataPath)
	{
		final JSONObject values = new JSONObject();

		final ArrayList<Object> rows = PlistParser.parsePlist(dataPath);

		for (Object row : rows)
		{
			final ArrayList<Object> dictionary = (ArrayList<Object>)row;
			String key, value;
			String gtinKey="", shadeName="";
			int count = dictionary.size();

			// keys and values alternate in each row
			for (int i = 0; i < count; i+=2)
			{
				key = dictionary.get(i).toString();
				value = dictionary.get(i+1).toString();

				if (key.equals("shade_choice"))
				{
					gtinKey = value;
				}
				else if (key.equals("associated_shades"))
				{
					shadeName = value;
				}
			}

			try
			{
				values.put(gtinKey, shadeName);
			}
			catch (JSONException e)
			{
			}
		}
		return values;
	}

	/**
	 * Builds one entry per row, keyed by its shade_level value and holding every other key/value
	 * pair of that row; e.g. a row with shade_level=5 and a=x gives {"5":{"a":"x"}}.
	 */
	public static JSONObject parseShadeLevels(String dataPath)
	{
		final JSONObject values = new JSONObject();

		final ArrayList<Object> rows = PlistParser.parsePlist(dataPath);

		for (Object row : rows)
		{
			final ArrayList<Object> dictionary = (ArrayList<Object>)row;
			String key, value;
			String gtinKey="";
			JSONObject colorMap = new JSONObject();
			int count = dictionary.size();

			// keys and values alternate in each row
			for (int i = 0; i < count; i+=2)
			{
				key = dictionary.get(i).toString();
				value = dictionary.get(i+1).toString();

				if (key.equals("shade_level"))
				{
					gtinKey = value;
				}
				else
				{
					try
					{
						colorMap.put(key, value);
					}
					catch (JSONException e)
					{
					}
				}
			}
			try
			{
				values.put(gtinKey, colorMap);
			}
			catch (JSONException e)
			{
			}
		}
		return values;
	}

	public final String getShadeProperty(String propertyKey)
	{
		String value = "";

		final ConsultationUserData userData = ConsultationUserData.getUserData();

		// verify that the consultation is completed
		if (!userData.completed)
		{
			return value;
		}

		// Any level, map key or property missing from the tables raises JSONException and makes
		// the whole result empty instead of partial.
		try
		{
			String shadeLevels = "";
			// The q2b answer takes precedence when canUseOriginalHair allows it; either way the
			// answer's auxData keys a string of levels such as "5,6".
			if (userData.canUseOriginalHair())
			{
				shadeLevels = originalHairShades.getString(userData.q2bAnswer.auxData);
			}
			else
			{
				shadeLevels = q2Shades.getString(userData.q2Answer.auxData);
			}
			String[] levels = shadeLevels.split(",");

			JSONObject workingMap = null;

			// pick the shade map for the chosen color priority
			switch (userData.q1Answer)
			{
				case COLOR_PRIORITY_LOW_COMMITMENT:
					workingMap = lowCommitmentShades;
					break;

				case COLOR_PRIORITY_ADVANCED_GRAY_COVERAGE:
					workingMap = advancedGrayShades;
					break;

				case COLOR_PRIORITY_NATURAL_LOOKING:
					workingMap = naturalShades;
					break;

				case COLOR_PRIORITY_RICH_AND_VIBRANT:
					workingMap = richVibrantShades;
					break;

				case COLOR_PRIORITY_WELLA_NATURAL_COLOR:
					// For these two priorities, a gray-roots answer of none/few or a quarter keeps
					// the non-gray map; any other q3 answer switches to advancedGrayShades.
					if (userData.q3Answer == ConsultationData.ConsultationAnswer.GRAY_ROOTS_WELLA_NONE_FEW ||
						userData.q3Answer == ConsultationData.ConsultationAnswer.GRAY_ROOTS_WELLA_QUARTER_25 )
					{
						workingMap = naturalShades;
					}
					else
					{
						workingMap = advancedGrayShades;
					}
					break;

				case COLOR_PRIORITY_WELLA_INTENSE_VIBRANT_COLOR:
					if (userData.q3Answer == ConsultationData.ConsultationAnswer.GRAY_ROOTS_WELLA_NONE_FEW ||
						userData.q3Answer == ConsultationData.ConsultationAnswer.GRAY_ROOTS_WELLA_QUARTER_25 )
					{
						workingMap = richVibrantShades;
					}
					else
					{
						workingMap = advancedGrayShades;
					}
					break;

				default:
					break;
			}

			// Levels whose property is empty are dropped; with values "A", "" and "B" the string
			// becomes "A+B+", and the trailing plus is then trimmed to give "A+B".
			for (int i =0; i < levels.length; i++)
			{
				JSONObject shadeProperties = workingMap.getJSONObject(levels[i]);
				String retval = shadeProperties.getString(propertyKey);

				if(!retval.isEmpty())
					value+= retval+ "+";
			}

			if(!value.isEmpty()){ value = value.substring(0, value.length()-1);}
		}
		catch (JSONException e)
		{
			// if anything goes wrong, just ignore and return empty string
			value = "";
		}
		return value;
	}
}
