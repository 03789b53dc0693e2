package cz.syrerio.app.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads any JSON value into a {@link JsonString}: a JSON string gives its text, JSON null gives
 * null, and any other value gives its JSON text.
 */
public class JsonStringDeserializer implements JsonDeserializer<JsonString> {

  @Override
  public JsonString deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    if (json == null || json.isJsonNull()) {
      return null;
    }
    if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
      return new JsonString(json.getAsString());
    }
    return new JsonString(json.toString());
  }
}
