package cz.syrerio.app.utils;

/**
 * Location helpers.
 */

public final class LocationHelper {

  private static final double EARTH_RADIUS_M = 6371000.0;

  /**
   * Distance of two points by the haversine formula, with the height difference added by
   * Pythagoras. Note the argument order: both latitudes, then both longitudes, then both heights.
   *
   * @param lat1 latitude of the first point in degrees
   * @param lat2 latitude of the second point in degrees
   * @param lon1 longitude of the first point in degrees
   * @param lon2 longitude of the second point in degrees
   * @param el1  height of the first point in meters
   * @param el2  height of the second point in meters
   * @return distance in meters
   */
  public static double distance(double lat1, double lat2, double lon1, double lon2, double el1, double el2) {
    final double latDistance = Math.toRadians(lat2 - lat1);
    final double lonDistance = Math.toRadians(lon2 - lon1);
    final double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
        * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
    final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    final double flat = EARTH_RADIUS_M * c;
    final double height = el1 - el2;
    return Math.sqrt(flat * flat + height * height);
  }
}
