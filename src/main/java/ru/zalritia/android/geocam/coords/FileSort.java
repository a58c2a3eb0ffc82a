/*
 * Two fixed sort directions, each a sign, 1 or -1, that NameComparator multiplies its comparison
 * result by.
 */
package ru.zalritia.android.geocam.coords;

public final class FileSort
{
  public static final FileSort BY_NAME = new FileSort(1);
  public static final FileSort DESCENDING = new FileSort(-1);

  public int sign;

  private FileSort(int _sign)
  {
    sign = _sign;
  }
}
