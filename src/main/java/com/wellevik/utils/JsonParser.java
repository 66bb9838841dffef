/*
 * Wraps Gson with one shared configuration for reading and writing JSON. Strings are trimmed on
 * input and booleans are read from integers. Dates go through the UTC text form of DateTimeUtils,
 * and HTML escaping is off. Each parse and toJson call builds a new Gson through getGson, which
 * plugs in the static adapter instances declared as nested classes. The parse methods log and
 * return null on null arguments, syntax errors and IO errors, while toJson throws
 * NullPointerException for a null source.
 */
package com.wellevik.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Date;

public class JsonParser {
    private static final Tag TAG = Tag.NETWORK;
    /**
     * The adapters keep no fields, so one instance of each can serve every Gson built by getGson.
     */
    private static JsonBooleanDeserializer sBooleanDeserializer = new JsonBooleanDeserializer();
    private static JsonStringDeserializer sStringDeserializer = new JsonStringDeserializer();
    private static JsonDateSerializer sDateSerializer = new JsonDateSerializer();
    private static JsonDateDeserializer sDateDeserializer = new JsonDateDeserializer();

    private JsonParser() {
    }

    /**
     * Decodes the stream as UTF-8. A null stream is turned into a thrown and caught exception, so
     * it is logged and yields null. The stream is not closed here.
     */
    public static <T> T parse(InputStream inputStream, Type typeOfT) {
        InputStreamReader reader;
        try {
            if (inputStream == null)
                throw new NullPointerException("Argument [inputStream] cannot be NULL.");
            reader = new InputStreamReader(inputStream, "UTF-8");
        } catch (Exception e) {
            Logger.log(TAG, e);
            return null;
        }
        return parse(reader, typeOfT);
    }

    public static Gson getGson() {
        return getGson(false);
    }

    public static Gson getGson(boolean prettyPrinting) {
        GsonBuilder builder = new GsonBuilder()
                .disableHtmlEscaping()
                .registerTypeAdapter(Boolean.class, sBooleanDeserializer)
                .registerTypeAdapter(Date.class, sDateSerializer)
                .registerTypeAdapter(Date.class, sDateDeserializer)
                .registerTypeAdapter(String.class, sStringDeserializer);
        if (prettyPrinting) {
            builder.setPrettyPrinting();
        }
        return builder.create();

    }

    /**
     * Returns null for a null reader, for JsonSyntaxException (which Gson also uses when the JSON
     * does not fit typeOfT) and for JsonIOException. Gson itself returns null for an empty
     * document.
     */
    public static <T> T parse(InputStreamReader reader, Type typeOfT) {
        if (reader == null) {
            Logger.e(TAG, "parse() called with a NULL InputStreamReader.");
            return null;
        }
        try {

            //noinspection UnnecessaryLocalVariable
            T object = getGson().fromJson(new JsonReader(reader), typeOfT);
            return object;
        } catch (com.google.gson.JsonSyntaxException e) {
            Logger.log(TAG, "InputStreamReader has invalid Json syntax.", e);
        } catch (com.google.gson.JsonIOException e) {
            Logger.log(TAG, "Failed parsing Json InputStreamReader.", e);
        }
        return null;

    }

    /**
     * Both arguments are checked up front, so a null string or type is logged and gives null
     * before Gson is touched.
     */
    public static <T> T parse(String inputString, Type typeOfT) {
        if (inputString == null) {
            Logger.e(TAG, "Argument [inputString] cannot be NULL.");
            return null;
        }
        if (typeOfT == null) {
            Logger.e(TAG, "Argument [typeOfT] cannot be NULL.");
            return null;
        }
        try {
            //noinspection UnnecessaryLocalVariable
            T object = getGson().fromJson(inputString, typeOfT);
            return object;
        } catch (JsonSyntaxException e) {
            Logger.log(TAG, "String has invalid Json syntax.", e);
        } catch (JsonIOException e) {
            Logger.log(TAG, "Failed parsing Json String.", e);
        }
        return null;
    }

    /**
     * Compact output; the null check in toJson(Object, boolean) applies here too.
     */
    public static String toJson(Object src) {
        //noinspection UnnecessaryLocalVariable,UnnecessaryBoxing
        Boolean isPrettyPrinting = false;
        return toJson(src, isPrettyPrinting);
    }

    /**
     * Re-indents the text of a JSON object. Null or empty input and text that fails to parse both
     * give an empty string, never null.
     */
    public static String toPrettyJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return "";
        }
        com.google.gson.JsonParser jsonParser = new com.google.gson.JsonParser();
        try {
            JsonObject json = jsonParser.parse(jsonString).getAsJsonObject();
            //noinspection UnnecessaryBoxing
            return toJson(json, Boolean.valueOf(true));
        } catch (JsonParseException e) {
            Logger.log(TAG, "Could not parse [" + jsonString + "] as JSON Object.", e);
            return "";
        }
    }

    /**
     * A null source throws NullPointerException, whose message calls it jsonObject. A
     * JsonIOException is logged and gives null.
     */
    public static String toJson(Object src, boolean prettyPrint) {
        if (src == null) {
            throw new NullPointerException("Argument [jsonObject] cannot be NULL.");
        }
        try {
            //noinspection UnnecessaryLocalVariable
            String jsonString = JsonParser.getGson(prettyPrint).toJson(src);
            return jsonString;
        } catch (JsonIOException e) {
            Logger.log(TAG, "Failed to stringify JSON Object.", e);
        }
        return null;
    }

    /**
     * Trims surrounding whitespace, so "  abc " becomes "abc". getAsString also gives the text of
     * a number, so 12 becomes "12".
     */
    public static class JsonStringDeserializer implements JsonDeserializer<String> {

        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) {
                return null;
            }
            String string = json.getAsString();
            if (string != null) {
                string = string.trim();
            }
            return string;
        }
    }

    /**
     * Writes null and "" alike as JSON null; every other string is written as a JSON string.
     */
    public static class JsonStringSerializer implements JsonSerializer<String> {

        @Override
        public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
            JsonElement result;
            if (src == null || src.isEmpty()) {
                result = JsonNull.INSTANCE;
            } else {
                result = new JsonPrimitive(src);
            }
            return result;
        }
    }

    /**
     * Only the value 1 maps to true, so 0 and 2 both give false. A string "1" gives true as well,
     * because getAsInt parses string primitives.
     */
    public static class JsonBooleanDeserializer implements JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) {
                return null;
            }
            return json.getAsInt() == 1;
        }
    }

    /**
     * Writes the Date as its UTC text from DateTimeUtils.format.
     */
    public static class JsonDateSerializer implements JsonSerializer<Date> {

        @Override
        public JsonElement serialize(Date date, Type typeOfT, JsonSerializationContext context) {
            if (date == null) {
                return null;
            }
            String dateTime = DateTimeUtils.format(date);
            return new JsonPrimitive(dateTime);
        }
    }

    /**
     * Text that does not match the date pattern becomes a null Date rather than an exception,
     * because DateTimeUtils.parse logs the failure and returns null.
     */
    public static class JsonDateDeserializer implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) {
                return null;
            }
            String string = json.getAsString();
            return DateTimeUtils.parse(string);
        }
    }

}
