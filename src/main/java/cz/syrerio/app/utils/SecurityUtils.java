package cz.syrerio.app.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Security helpers.
 */
public final class SecurityUtils {

  private SecurityUtils() {
  }

  /**
   * Hash of a PIN code as the server stores app and section PIN codes: SHA-256 of the PIN's UTF-8
   * bytes, written as 64 lower-case hexadecimal digits (e.g. "1234" gives
   * "03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4").
   *
   * @return the hash, or null for a null PIN
   */
  public static String getPinCodeHash(String pinCode) {
    if (pinCode == null) {
      return null;
    }
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256")
          .digest(pinCode.getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder(digest.length * 2);
      for (byte b : digest) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform has SHA-256.
      throw new IllegalStateException(e);
    }
  }
}
