package cz.syrerio.app.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects too big for an intent's extras to the next screen. It keeps references in the
 * process's memory, so its entries are gone after the process ends.
 */
public final class ExtendedDataHolder {

  private static final ExtendedDataHolder sInstance = new ExtendedDataHolder();

  private final Map<String, Object> mExtras = new HashMap<>();

  private ExtendedDataHolder() {
  }

  public static ExtendedDataHolder getInstance() {
    return sInstance;
  }

  public synchronized void putExtra(String name, Object object) {
    mExtras.put(name, object);
  }

  public synchronized Object getExtra(String name) {
    return mExtras.get(name);
  }

  public synchronized boolean hasExtra(String name) {
    return mExtras.containsKey(name);
  }

  /**
   * @return the removed object, null when there was none
   */
  public synchronized Object removeExtra(String name) {
    return mExtras.remove(name);
  }
}
