/*
 * Reads a marker style XML document with SAX into four DrawStyle slots: default, sensor, user and
 * accuracy. Meaning is set by nesting depth, kept in tagStack: depth 1 is the marker root, 2 a
 * style, 3 a section such as angle or point, 4 a property such as width or color, and 5 one colour
 * component. Start events reset per-section fields, end events at depth 4 and 5 parse text into
 * them, and the end of a section copies them into currentStyle, which is stored in its slot when
 * the style ends. Sensor, user and accuracy begin as clones of default, so default must come first
 * for them to inherit its values.
 */
package ru.zalritia.android.geocam.coords;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.DefaultHandler;

import ru.zalritia.android.geocam.marker.DrawStyle;

public final class MarkerParser extends DefaultHandler
{
  public MarkerParser()
  {
  }

  /**
   * Slots 0 to 3 hold default, sensor, user and accuracy; a slot whose element never ends stays
   * null in the returned array.
   */
  private DrawStyle styles[] = new DrawStyle[4];
  private DrawStyle currentStyle;

  private StringBuilder text;
  private ArrayList tagStack;

  /**
   * Per-section values, reset to -1 at each section start; any value not above zero leaves the
   * matching DrawStyle entry unchanged.
   */
  float offset, length, radius, spacing;

  int width;
  int count;
  Integer color;
  Integer fillColor;
  /**
   * Colour components read so far, -1 meaning not yet read; a colour is built only once all four
   * are at least 0.
   */
  int alpha, red, green, blue;
  String style;

  public final DrawStyle[] parse(InputStream stream)
  {
    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    // Element names are read from localName, which a parser fills only when namespace aware.
    parserFactory.setNamespaceAware(true);

    try
    {
      // The == comparisons on element names below rely on the parser returning interned strings;
      // if this feature is rejected the error is only printed and parsing goes ahead.
      parserFactory.setFeature("http://xml.org/sax/features/string-interning", true);
    }
    catch (SAXNotRecognizedException e)
    {
      e.printStackTrace();
    }
    catch (SAXNotSupportedException e)
    {
      e.printStackTrace();
    }
    catch (ParserConfigurationException e)
    {
      e.printStackTrace();
    }

    SAXParser parser = null;

    try
    {
      parser = parserFactory.newSAXParser();
    }
    catch (ParserConfigurationException e)
    {
      e.printStackTrace();
    }
    catch (SAXException e)
    {
      e.printStackTrace();
    }

    if (parser != null)
    {
      try
      {
        // Any SAXException, including those this handler throws for bad structure, stops parsing
        // and is only printed; styles stored before that point are still returned.
        parser.parse(stream, this);
      }
      catch (SAXException e)
      {
        e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }

    return styles;
  }

  public final void characters(char[] ac, int start, int length)
  {
    // Text is kept only inside depth 4 and 5 elements, so whitespace between structural elements
    // is ignored.
    if (tagStack.size() <= 3)
    {
      return;
    }

    text.append(ac, start, length);
  }

  public final void endElement(String s, String localName, String s2) throws SAXException
  {
    // Depth of the ending element, taken before it is popped.
    int index = tagStack.size();

    String localTag = (String) tagStack.remove(index - 1);

    // Names are compared by identity, relying on interning; a start and end name that differ abort
    // the parse.
    if (localTag != localName)
    {
      throw new SAXException();
    }

    String value = text.toString().trim();

    switch (index)
    {

      case 2: // ending a style type, like deafult, or sensor, and so on...

        // startElement rejects any other name at depth 2, so one of these four indices is always
        // chosen.
        int styleIndex = -1;
        if (localTag == "default")
        {
          styleIndex = 0;
        }
        else if (localTag == "sensor")
        {
          styleIndex = 1;
        }
        else if (localTag == "user")
        {
          styleIndex = 2;
        }
        else if (localTag == "accuracy")
        {
          styleIndex = 3;
        }

        styles[styleIndex] = currentStyle;
        break;
      case 3: // ending a style part, like angle, or direction, and so on...

        Paint strokePaint = null;

        // A stroke paint is built only if a complete color element was read in this section; color
        // is cleared afterwards so the next section does not reuse it.
        if (color != null)
        {
          strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

          strokePaint.setStyle(Paint.Style.STROKE);

          strokePaint.setColor(color);

          if ("dash".equals(style))
          {
            // Dash pattern is twice the width on and once the width off: width 3 gives {6, 3}.
            strokePaint.setPathEffect(new DashPathEffect(new float[]{width * 2, width}, 0.0f));
          }

          color = null;
        }

        int sectionIndex = -1;
        if (localTag == "angle")
        {
          sectionIndex = 0;
        }
        else if (localTag == "direction")
        {
          sectionIndex = 1;
        }
        else if (localTag == "point")
        {
          sectionIndex = 2;
        }
        else if (localTag == "scale")
        {
          sectionIndex = 3;
        }
        else if (localTag == "background")
        {
          sectionIndex = 4;
        }
        // Unknown section names keep -1 and their values are dropped.
        if (sectionIndex >= 0)
        {

          // Values go to the DrawStyle fields as named: length into angles, offset into lengths,
          // width into colors, radius into scale and, for scale, spacing into offset.
          // MarkerXmlWriter reads offset from lengths and length from angles, the same pairing.
          if (length > 0)
            currentStyle.angles[sectionIndex] = length;
          if (offset > 0)
            currentStyle.lengths[sectionIndex] = offset;

          if (width > 0)
            currentStyle.colors[sectionIndex] = width;
          if (strokePaint != null)
            currentStyle.paints[sectionIndex] = strokePaint;
          if (sectionIndex == 2 && radius > 0)
            currentStyle.scale = radius;
          if (sectionIndex == 3)
          {
            if (count > 0)
              currentStyle.count = count;
            if (spacing > 0)
              currentStyle.offset = spacing;
          }
          // Only the background section turns a fill colour into basePaint.
          if (sectionIndex == 4 && fillColor != null)
          {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            currentStyle.basePaint = paint;
            fillColor = null;
          }
        }
        break;
      case 4: // ending an element

        if (localTag == "offset") // offset
        {
          // Text that is not a number is ignored here and in the branches below, leaving the field
          // at -1 from the section start.
          Float addres = null;
          try
          {
            addres = Float.valueOf(value);
          }
          catch (NumberFormatException e)
          {
          }

          if (addres != null)
            offset = addres;
        }
        else if (localTag == "length")
        {
          Float sres = null;
          try
          {
            sres = Float.valueOf(value);
          }
          catch (NumberFormatException e)
          {
          }

          if (sres != null)
            length = sres;
        }
        else if (localTag == "width")
        {
          Integer i = null;
          try
          {
            i = Integer.valueOf(value);
          }
          catch (NumberFormatException e)
          {
          }

          if (i != null)
            width = i;
        }
        else if (localTag == "radius")
        {
          Float f = null;
          try
          {
            f = Float.valueOf(value);
          }
          catch (NumberFormatException e)
          {
          }

          if (f != null)
            radius = f;
        }
        else if (localTag == "count")
        {
          Integer i = null;
          try
          {
            i = Integer.valueOf(value);
          }
          catch (NumberFormatException e)
          {
          }

          if (i != null)
            count = i;
        }
        else if (localTag == "spacing")
        {
          Float f = null;
          try
          {
            f = Float.valueOf(value);
          }
          catch (NumberFormatException e)
          {
          }

          if (f != null)
            spacing = f;
        }
        else if (localTag == "color")
        {
          // Example: a color with a, r and g but no b leaves blue at -1, so no colour is made;
          // after a complete one all four reset to -1, so the next colour needs four new values.
          if (alpha >= 0 && red >= 0 && green >= 0 && blue >= 0)
          {
            color = Color.argb(alpha, red, green, blue);
            alpha = red = green = blue = -1;
          }
        }
        else if (localTag == "fill")
        {
          if (alpha >= 0 && red >= 0 && green >= 0 && blue >= 0)
          {
            fillColor = Color.argb(alpha, red, green, blue);
            alpha = red = green = blue = -1;
          }
        }
        else if (localTag == "style")
        {
          style = value;
        }
        break;

      case 5: // endding a color component

        Integer ci = null;
        try
        {
          ci = Integer.valueOf(value);
        }
        catch (NumberFormatException e)
        {
        }

        if (ci != null)
        {
          int c = ci;

          if (localTag == "a")
          {
            alpha = c;
          }
          else if (localTag == "r")
          {
            red = c;
          }
          else if (localTag == "g")
          {
            green = c;
          }
          else if (localTag == "b")
          {
            blue = c;
          }
        }

        break;
    }
  }

  public final void startDocument()
  {
    // Fresh stack and text buffer for each document; colour state starts as unread.
    tagStack = new ArrayList();
    text = new StringBuilder();

    color = null;
    fillColor = null;
    alpha = red = green = blue = -1;
  }

  public final void startElement(String s, String localName, String s2, Attributes attributes)
    throws SAXException
  {
    // The name is pushed before the switch, so the size is the depth of this element.
    tagStack.add(localName);

    switch (tagStack.size())
    {
      case 1: // start marker
        if (localName != "marker")
        {
          throw new SAXException();
        }
        break;
      case 2: // start of new style ( like sensor, or default)

        if (localName == "default")
        {
          currentStyle = new DrawStyle();
        }
        else if (localName == "sensor")
        {
          // If no default has ended yet a new DrawStyle is used; if clone throws, currentStyle
          // stays the default object itself.
          currentStyle = styles[0];
          if (currentStyle == null)
          {
            currentStyle = new DrawStyle();
          }
          else
          {
            try
            {
              currentStyle = (DrawStyle) currentStyle.clone();
            }
            catch (CloneNotSupportedException e)
            {
            }
          }
        }
        else if (localName == "user")
        {
          currentStyle = styles[0];
          if (currentStyle == null)
          {
            currentStyle = new DrawStyle();
          }
          else
          {
            try
            {
              currentStyle = (DrawStyle) currentStyle.clone();
            }
            catch (CloneNotSupportedException e)
            {
            }
          }
        }
        else if (localName == "accuracy")
        {
          currentStyle = styles[0];
          if (currentStyle == null)
          {
            currentStyle = new DrawStyle();
          }
          else
          {
            try
            {
              currentStyle = (DrawStyle) currentStyle.clone();
            }
            catch (CloneNotSupportedException e)
            {
            }
          }
        }
        else
        {
          throw new SAXException();
        }
        break;

      case 3: // start of part (like angle, or direction, ...)

        // Every value starts as unset for this section, and the line style starts as solid.
        offset = length = radius = spacing = -1;
        width = count = -1;
        style = "solid";
        break;

      case 4: // start of element

        // delete with an end past the length clears the whole buffer, so each property or
        // component starts with empty text.
        text.delete(0, text.capacity());
        break;
      case 5: // start of component

        // Index 3 is the depth-4 parent; components are accepted only under color or fill.
        String parentNode = (String) tagStack.get(3);

        if (parentNode != "color" && parentNode != "fill")
        {
          throw new SAXException();
        }

        text.delete(0, text.capacity());
        break;
    }
  }
}
