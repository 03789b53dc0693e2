package cz.syrerio.app.utils.timber;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import timber.log.Timber;

/**
 * Timber tree of the released app: only warnings, errors and asserts reach the system log.
 */
public class ReleaseTree extends Timber.Tree {

  private static final String DEFAULT_TAG = "Syrerio";

  @Override
  protected boolean isLoggable(@Nullable String tag, int priority) {
    return priority >= Log.WARN;
  }

  @Override
  protected void log(int priority, @Nullable String tag, @NonNull String message, @Nullable Throwable t) {
    if (!isLoggable(tag, priority)) {
      return;
    }
    Log.println(priority, tag == null ? DEFAULT_TAG : tag, message);
  }
}
