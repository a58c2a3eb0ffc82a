/*
 * Orders file names by a stripped key, with the extension and up to three leading non-digit
 * characters removed. Keys are compared as plain strings, and the FileSort sign keeps or reverses
 * the order; each key is cached per full name for the life of the comparator.
 */
package ru.zalritia.android.geocam.coords;

import java.util.Comparator;
import java.util.HashMap;

public final class NameComparator implements Comparator
{
  private FileSort order;
  private HashMap nameCache;

  public NameComparator(FileSort order)
  {
    this.order = order;
    this.nameCache = new HashMap();
  }

  // отбрасываем расширение и до трёх нецифровых символов в начале имени
  private String stripName(String name)
  {
    String stripName = (String) nameCache.get(name);

    if (stripName == null)
    {
      // Examples: "IMG123.jpg" drops three letters to give "123"; "DSC_0042.JPG" stops after three
      // to give "_0042"; a name with no dot or with the dot first, such as ".nomedia", is kept
      // whole.
      int posPoint = name.lastIndexOf('.');

      if (posPoint > 0)
      {
        int first = 0;

        // пропускаем не более трёх нецифровых символов в начале
        while (first < 3 && first < posPoint && !Character.isDigit(name.charAt(first)))
        {
          first++;
        }

        stripName = name.substring(first, posPoint);
      }
      else
      {
        stripName = name;
      }

      nameCache.put(name, stripName); // кэшируем
    }

    return stripName;
  }

  public int compareNames(String first, String second)
  {
    String firstStripName = stripName(first);
    String secondStripName = stripName(second);

      // Plain string order, so "10" sorts before "9".
      int result = firstStripName.compareTo(secondStripName);

    return result * order.sign;
  }

  public int compare(Object first, Object second)
  {
    // Only String elements can be compared; anything else fails the cast.
    return compareNames((String) first, (String) second);
  }
}
