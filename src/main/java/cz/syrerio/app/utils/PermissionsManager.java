package cz.syrerio.app.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests a group of runtime permissions. The result of a request arrives in the
 * activity's (or its fragment's) onRequestPermissionsResult under the given request code and is
 * read back with {@link #processPermissionsResult(int, String[], int[])}.
 */

public class PermissionsManager {

  private final Activity mActivity;
  private final List<String> mPermissions;
  private final int mRequestCode;

  public PermissionsManager(Activity activity, List<String> permissions, int requestCode) {
    mActivity = activity;
    mPermissions = permissions;
    mRequestCode = requestCode;
  }

  /**
   * Returns true when every permission is held. Otherwise the missing ones are requested and
   * false is returned.
   */
  public boolean checkPermissions() {
    final List<String> missing = new ArrayList<>();
    for (String permission : mPermissions) {
      if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        missing.add(permission);
      }
    }
    if (missing.isEmpty()) {
      return true;
    }
    mActivity.requestPermissions(missing.toArray(new String[0]), mRequestCode);
    return false;
  }

  /**
   * True when the result belongs to this manager's request and every permission in it was
   * granted. An interrupted request (empty results) counts as refused.
   */
  public boolean processPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode != mRequestCode || grantResults == null || grantResults.length == 0) {
      return false;
    }
    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}
