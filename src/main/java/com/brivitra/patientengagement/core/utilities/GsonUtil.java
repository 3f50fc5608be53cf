package com.brivitra.patientengagement.core.utilities;

import android.graphics.Color;

import com.brivitra.patientengagement.core.model.AdjustedLocalDate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GsonUtil
{
    private static Date getDateFromJsonElement(JsonElement json)
    {
        return getDateFromJsonElement(json, false);
    }

    /**
     * Deserializes a Json element into a Date
     */
    private static Date getDateFromJsonElement(JsonElement json, boolean shouldIgnoreDaylightSavingsTime)
    {
        String elementString = json.getAsJsonPrimitive().getAsString();
        // Accepts the serialized form /Date(millis)/ or /Date(millis+HHMM)/, optionally with
        // escaped slashes. Group 1 is the signed milliseconds, group 4 is the signed offset hours
        // and group 5 is the offset minutes.
        Pattern microsoftDatePattern = Pattern.compile("\\\\?/Date\\((([+-])?\\d+)(([+-]\\d{2})(\\d{2}))?\\)\\\\?/");
        Matcher matcher = microsoftDatePattern.matcher(elementString);
        if (matcher.matches())
        {
            // The pattern matched the whole string, so replacing that match with a group reference
            // yields just that group's text.
            String millisecondsString = matcher.replaceAll("$1");
            String timezoneAdjustmentHoursString =  matcher.replaceAll("$4");
            String timezoneAdjustmentMinutesString =  matcher.replaceAll("$5");
            long datetimeInMilliseconds = Long.valueOf(millisecondsString);
            // Only the AdjustedLocalDate path applies the offset. Plain Dates keep the raw
            // instant, and any offset in the string is ignored.
            if (shouldIgnoreDaylightSavingsTime)
            {
                // An absent timezone group is replaced by an empty string
                if (timezoneAdjustmentHoursString == null || timezoneAdjustmentMinutesString == null
                        || timezoneAdjustmentHoursString.isEmpty() || timezoneAdjustmentMinutesString.isEmpty())
                {
                    return new Date(datetimeInMilliseconds);
                }
                // Hours carry the sign, for example "-07" parses to -7. Minutes are always
                // unsigned digits, such as "30".
                int hourAdjustment = Integer.parseInt(timezoneAdjustmentHoursString);
                int minuteAdjustment = Integer.parseInt(timezoneAdjustmentMinutesString);

                //If the time given for the date was -01:30 or -07 we need to subtract instead of add
                if (hourAdjustment < 0)
                {
                    minuteAdjustment *= -1;
                }

                Calendar calendar = Calendar.getInstance();
                //Millisecond time as stored in the ticks portion of the date, aligned with timezone UTC+00:00.
                long timezoneAdjustedMilliseconds = datetimeInMilliseconds+((hourAdjustment*3600)+(minuteAdjustment)*60)*1000 - calendar.getTimeZone().getOffset(datetimeInMilliseconds);
                return new Date(timezoneAdjustedMilliseconds);
            }
            else
            {
                return new Date(datetimeInMilliseconds);
            }
        }
        else
        {
            //Fall back to parsing a yyyy-MM-dd'T'HH:mm:ssZ formatted date.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            try
            {
                return format.parse(json.getAsString());
            }
            catch (ParseException e)
            {
                // Any string in neither format is surfaced to Gson as a JsonParseException.
                throw new JsonParseException(e);
            }
        }
    }
    /**
     * Returns an instance of Gson with custom serialization and deserialization of Dates.
     * Use this instance any place that involves converting between POJO and JSON objects that takes
     * Dates into account.
     * @return - An instance of Gson
     */
    public static Gson getGson()
    {

        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .registerTypeAdapter(Date.class, new DateSerializer())
                .registerTypeAdapter(AdjustedLocalDate.class, new AdjustedLocalDateDeserializer())
                .disableHtmlEscaping()
                .create();
    }

    /***
     * JSON Deserializer for a Date that is in Microsoft's encoded Date format.
     */
    private static class DateDeserializer implements JsonDeserializer<Date>
    {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            return getDateFromJsonElement(json);
        }
    }

    /***
     * JSON Deserializer for a date that is being parsed into the AdjustedLocalDate type.
     * This results in the date's timezone offset being removed to store the date in UTC.
     */
    private static class AdjustedLocalDateDeserializer implements JsonDeserializer<AdjustedLocalDate>
    {
        @Override
        public AdjustedLocalDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            return new AdjustedLocalDate(getDateFromJsonElement(json, true));
        }
    }
    /***
     * JSON Serializer for a Date to be written in Microsoft's encoded date format.
     */
    private static class DateSerializer implements JsonSerializer<Date>
    {

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context)
        {
            // For example, epoch 0 is written as "/Date(0)/". No offset is written, so
            // DateDeserializer reads back the same instant.
            String dateString = String.format("/Date(%s)/", src.getTime());
            return new JsonPrimitive(dateString);
        }

    }

    /***
     * Gson Serialization Adapter for converting a JsonArray that represents a Map into an actual Map object, and back.
     * For Deserialization, the objects are expected to be of a structure like:
     * <p>
     * {
     *      "Key":"key1",
     *      "Value":"value1"
     * }
     * <p>
     * 
     * where the key and value objects can either be parseable as Strings or any of the
     * other types/adapters known to a Gson object.
     *
     * For Serialization, the objects will be serialized to the same structure, where the
     * type of object is determined by determining the appropriate serializer from a Gson object.
     *
     * To register the serializer, add the follow to your basic GsonBuilder:
     * <p>
     * .registerTypeAdapter(Map.class, new ListToMapAdapter())
     * </p>
     *
     * @param <K> The key type of the map
     * @param <V> The value type of the map
     */
    public static class ListToMapAdapter<K,V> implements JsonDeserializer<Map<K,V>>, JsonSerializer<Map<K,V>>
    {

        @Override
        public Map<K, V> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            // Any non-array input, including JSON null, yields null rather than an empty map.
            if (!(json instanceof JsonArray))
            {
                return null;
            }

            Map<K,V> returnMap = new HashMap<>();

            JsonArray jsonArray = (JsonArray)json;
            for(JsonElement element :jsonArray)
            {
                if(element instanceof JsonObject)
                {
                    JsonObject object = (JsonObject) element;
                    JsonElement keyElement = object.get(getKeyName());
                    JsonElement valueElement = object.get(getValueName());
                    if(keyElement!=null && valueElement!=null)
                    {
                        // The registered type must be parameterized, such as Map<String, Integer>.
                        // A raw Map type cannot be cast to ParameterizedType here.
                        Type[] mapTypes = ((ParameterizedType) typeOfT).getActualTypeArguments();
                        // Keys and values are converted with getGson(), not the context. Only that
                        // instance's adapters apply, not other adapters registered on the caller's
                        // Gson.
                        K key = getGson().fromJson(keyElement, mapTypes[0]);
                        V value = getGson().fromJson(valueElement, mapTypes[1]);
                        // Entries that lack either name are skipped. For a duplicate key, the
                        // later entry wins.
                        returnMap.put(key, value);
                    }
                }
            }

            return returnMap;
        }

        @Override
        public JsonElement serialize(Map<K, V> src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray jsonArray = new JsonArray();
            // A null map serializes to an empty array, not JSON null.
            if (src != null) {
                for (K key : src.keySet()) {
                    V value = src.get(key);
                    JsonObject object = new JsonObject();
                    object.add(getKeyName(), getGson().toJsonTree(key));
                    object.add(getValueName(), getGson().toJsonTree(value));
                    jsonArray.add(object);
                }
            }

            return jsonArray;
        }

        /**
         * Allows subclasses to specify what key name to use when parsing the JsonArray to a map.
         * @return The key name to use
         */
        public String getKeyName()
        {
            return "Key";
        }

        /**
         * Allows subclasses to specify what value name to use when parsing the JsonArray to a map.
         * @return The value name to use
         */
        public String getValueName()
        {
            return "Value";
        }

    }

    /**
     * Utility class for custom parsing of color fields into color ints.
     */
    public static class ColorJsonAdapter implements JsonDeserializer<Integer>
    {
        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            return parseColorForUnitTest(json.getAsString());
        }

        // Returns 0 when the color string is null or whitespace
        public static int parseColorForUnitTest(String colorString)
        {
            if (StringUtils.isNullOrWhiteSpace(colorString))
            {
                return 0;
            }

            // Any RuntimeException from the platform parser falls through to the local #RRGGBB /
            // #AARRGGBB parser. Checked exceptions are rethrown.
            try
            {
                // try parsing the normal way
                return Color.parseColor(colorString);
            }
            catch (Exception e)
            {
                if (e instanceof RuntimeException)
                {
                    return copyOfColor_parseColor(colorString);
                }

                throw e;
            }
        }

        // Fallback copy of the #RRGGBB / #AARRGGBB parsing of android.graphics.Color
        private static int copyOfColor_parseColor(String colorString)
        {
            if (colorString.charAt(0) == '#')
            {
                // Use a long to avoid rollovers on #ffXXXXXX
                long color = Long.parseLong(colorString.substring(1), 16);
                if (colorString.length() == 7)
                {
                    // Set the alpha value
                    color |= 0x00000000ff000000;
                }
                else if (colorString.length() != 9)
                {
                    throw new IllegalArgumentException("Unknown color");
                }
                return (int)color;
            }
            throw new IllegalArgumentException("Unknown color");
        }
    }
}
