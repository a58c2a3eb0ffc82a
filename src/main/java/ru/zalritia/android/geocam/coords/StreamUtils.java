/*
 * Reads at most size bytes from a stream with a single read call and returns them as a new array,
 * which may be shorter than size, or empty at end of stream.
 */
package ru.zalritia.android.geocam.coords;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils
{
  public static byte[] readBytes(InputStream stream, int size) throws IOException
  {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    byte[] buffer = new byte[size];

    int len = stream.read(buffer, 0, size); // read into buffer, return actual read size or -1 if EOF
    if (len != -1)
      outputStream.write(buffer, 0, len);

    outputStream.close();

    return outputStream.toByteArray();
  }
}
