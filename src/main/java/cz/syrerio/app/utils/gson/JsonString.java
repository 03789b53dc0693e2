package cz.syrerio.app.utils.gson;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A JSON value kept as its raw text. A model field of this type receives the text of a JSON string
 * as it is, or the JSON text of any other value (object, array, number), so nested data can be
 * handed on (for example to a WebView) without a model of its own.
 */
public class JsonString implements Serializable {

  private final String value;

  public JsonString(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @NonNull
  @Override
  public String toString() {
    return value == null ? "" : value;
  }
}
