package cz.syrerio.app.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the server's dates.
 * <p>
 * The server sends every date as a JSON string in the pattern {@value #DATE_FORMAT}
 * ({@link SimpleDateFormat}, ISO 8601 with the zone offset), e.g. {@code "2026-12-31T23:59:59+01:00"}
 * or {@code "2026-12-31T22:59:59Z"}. A JSON number is taken as milliseconds since the epoch.
 * JSON null or an empty string gives null; any other text fails the parse.
 */
public class JsonDateDeserializer implements JsonDeserializer<Date> {

  /**
   * The date pattern of the server's JSON. Writers that must be read back by this class (the
   * stored preferences) format dates with it too.
   */
  public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

  @Override
  public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    if (json == null || json.isJsonNull()) {
      return null;
    }
    if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
      return new Date(json.getAsLong());
    }
    String text = json.getAsString();
    if (text.isEmpty()) {
      return null;
    }
    try {
      // SimpleDateFormat is not thread-safe, so each call gets its own.
      return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
    } catch (ParseException e) {
      throw new JsonParseException("Unparseable date: " + text, e);
    }
  }
}
