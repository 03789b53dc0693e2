package cz.syrerio.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Object helpers.
 */
public final class ObjectHelper {

  private ObjectHelper() {
  }

  /**
   * @return the size in bytes of the object's Java serialization (about what it takes in an
   * intent's extras), or -1 when it cannot be serialized
   */
  public static long getObjectSize(Object object) {
    CountingOutputStream counter = new CountingOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(counter)) {
      out.writeObject(object);
    } catch (IOException e) {
      Timber.e(e);
      return -1;
    }
    return counter.count;
  }

  /**
   * Counts the bytes written to it and keeps none.
   */
  private static final class CountingOutputStream extends OutputStream {
    private long count;

    @Override
    public void write(int b) {
      count++;
    }

    @Override
    public void write(byte[] b, int off, int len) {
      count += len;
    }
  }
}
