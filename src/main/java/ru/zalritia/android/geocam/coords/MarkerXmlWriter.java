/*
 * Writes the four DrawStyle entries back to XML in the layout MarkerParser reads. The marker root
 * holds default, sensor, user and accuracy children, each with sections whose property elements
 * carry a type attribute and text. saveMarkers builds a DOM with the helper methods, serialises it
 * with indentation and writes it to marker.xml in the app's external cache directory. The checked
 * XML and I/O exceptions it catches are printed and give false; true means the file was written.
 */
package ru.zalritia.android.geocam.coords;

import android.graphics.Color;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.marker.DrawStyle;

public final class MarkerXmlWriter
{
  /**
   * Components go out as decimal a, r, g and b children, the depth-5 elements MarkerParser joins
   * back into one ARGB value.
   */
  private static void appendColor(Document document, Element element, int color)
  {
    Element colorElement = document.createElement("color");
    element.appendChild(colorElement);

    appendElement(document, colorElement, "a", "int", Integer.toString(Color.alpha(color)));
    appendElement(document, colorElement, "r", "int", Integer.toString(Color.red(color)));
    appendElement(document, colorElement, "g", "int", Integer.toString(Color.green(color)));
    appendElement(document, colorElement, "b", "int", Integer.toString(Color.blue(color)));
  }

  /**
   * Every property gets a type attribute, but MarkerParser reads no attributes and goes only by
   * element name.
   */
  private static void appendElement(Document document, Element parent, String name, String type,
    String text)
  {
    Element element = document.createElement(name);
    element.setAttribute("type", type);

    parent.appendChild(element);

    Node node = document.createTextNode(text);

    element.appendChild(node);
  }

  /**
   * styles[styleIdx] and each paint it uses must be non-null; a null throws NullPointerException,
   * which saveMarkers does not catch.
   */
  private static void appendMarkerSection(Document document, Element element,
    DrawStyle[] styles, int styleIdx,
    String name)
  {
    Element newElement = document.createElement(name);
    element.appendChild(newElement);

    {
      Element sectionElement = document.createElement("angle");
      newElement.appendChild(sectionElement);
      {
        // offset comes from lengths and length from angles, matching where MarkerParser stores
        // them.
        appendElement(document, sectionElement, "offset", "float",
          Float.toString(styles[styleIdx].lengths[0]));
        appendElement(document, sectionElement, "length", "float",
          Float.toString(styles[styleIdx].angles[0]));
        // Stroke width is cut to an int, so 2.5 is written as 2.
        appendElement(document, sectionElement, "width", "int",
          Integer.toString((int) styles[styleIdx].paints[0].getStrokeWidth()));
        appendColor(document, sectionElement, styles[styleIdx].paints[0].getColor());
        // Always written as solid, so a reloaded paint here gets no dash effect.
        appendElement(document, sectionElement, "style", "string", "solid");
      }
    }

    // The accuracy style (index 3) gets angle and background only; every other style gets
    // direction, point and scale instead of background.
    if (styleIdx != 3)
    {
      Element sectionElement = document.createElement("direction");
      newElement.appendChild(sectionElement);
      {
        appendElement(document, sectionElement, "offset", "float",
          Float.toString(styles[styleIdx].lengths[1]));
        appendElement(document, sectionElement, "length", "float",
          Float.toString(styles[styleIdx].angles[1]));
        appendElement(document, sectionElement, "width", "int",
          Integer.toString((int) styles[styleIdx].paints[1].getStrokeWidth()));
        appendColor(document, sectionElement, styles[styleIdx].paints[1].getColor());
        appendElement(document, sectionElement, "style", "string", "solid");
      }

      sectionElement = document.createElement("point");
      newElement.appendChild(sectionElement);
      {
        // The radius comes from scale, the field MarkerParser fills from radius.
        appendElement(document, sectionElement, "radius", "float",
          Float.toString(styles[styleIdx].scale));
        appendElement(document, sectionElement, "width", "int",
          Integer.toString((int) styles[styleIdx].paints[2].getStrokeWidth()));
        appendColor(document, sectionElement, styles[styleIdx].paints[2].getColor());
        appendElement(document, sectionElement, "style", "string", "solid");
      }

      sectionElement = document.createElement("scale");
      newElement.appendChild(sectionElement);
      {
        // MarkerParser reads count and spacing back only inside a scale section; spacing is taken
        // from offset.
        appendElement(document, sectionElement, "count", "int",
          Integer.toString(styles[styleIdx].count));
        appendElement(document, sectionElement, "offset", "float",
          Float.toString(styles[styleIdx].lengths[3]));
        appendElement(document, sectionElement, "spacing", "float",
          Float.toString(styles[styleIdx].offset));
        appendElement(document, sectionElement, "width", "int",
          Integer.toString((int) styles[styleIdx].paints[3].getStrokeWidth()));
        appendColor(document, sectionElement, styles[styleIdx].paints[3].getColor());
        appendElement(document, sectionElement, "style", "string", "solid");
      }
    }
    else
    {
      {
        Element sectionElement = document.createElement("background");
        newElement.appendChild(sectionElement);

        appendElement(document, sectionElement, "length", "float",
          Float.toString(styles[styleIdx].angles[4]));

        // Warning - stroke width was float
        appendElement(document, sectionElement, "width", "int",
          Integer.toString((int) styles[styleIdx].paints[4].getStrokeWidth()));

        appendColor(document, sectionElement, styles[styleIdx].paints[4].getColor());

        // Always written as dash, so MarkerParser gives the background stroke a dash of twice the
        // width on and once off.
        appendElement(document, sectionElement, "style", "string", "dash");

        // The fill colour comes from basePaint, which the parser builds from a fill element in the
        // background section.
        int baseColor = styles[styleIdx].basePaint.getColor();

        Element elm = document.createElement("fill");
        sectionElement.appendChild(elm);
        {
          appendElement(document, elm, "a", "int", Integer.toString(Color.alpha(baseColor)));
          appendElement(document, elm, "r", "int", Integer.toString(Color.red(baseColor)));
          appendElement(document, elm, "g", "int", Integer.toString(Color.green(baseColor)));
          appendElement(document, elm, "b", "int", Integer.toString(Color.blue(baseColor)));
        }
      }
    }
  }

  public static boolean saveMarkers(DrawStyle[] styles)
  {
    try
    {
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
      Document document = documentBuilder.newDocument();

      {
        Element rootElement = document.createElement("marker");
        document.appendChild(rootElement);

        {
          appendMarkerSection(document, rootElement, styles, 0, "default");
          appendMarkerSection(document, rootElement, styles, 1, "sensor");
          appendMarkerSection(document, rootElement, styles, 2, "user");
          appendMarkerSection(document, rootElement, styles, 3, "accuracy");
        }
      }
      // The property keys are the standard transformer output keys: indented XML with a
      // declaration, version 1.0 and UTF-8.
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      Properties outFormat = new Properties();

      outFormat.setProperty("indent", "yes");
      outFormat.setProperty("method", "xml");
      outFormat.setProperty("omit-xml-declaration", "no");
      outFormat.setProperty("version", "1.0");
      outFormat.setProperty("encoding", "UTF-8");
      transformer.setOutputProperties(outFormat);

      StringWriter strWriter = new StringWriter();
      StreamResult result = new StreamResult(strWriter);
      DOMSource domSource = new DOMSource(document);
      transformer.transform(domSource, result);

      String XmlString = strWriter.toString();

      // The file name is fixed and FileOutputStream truncates, so each save replaces the previous
      // marker.xml.
      File markerFile = new File(App.getContext().getExternalCacheDir(), "marker.xml");
      FileOutputStream markerStream = new FileOutputStream(markerFile);

      markerStream.write(XmlString.getBytes());
      markerStream.close();
    }
    catch (ParserConfigurationException e)
    {
      e.printStackTrace();
      return false;
    }
    catch (TransformerConfigurationException e)
    {
      e.printStackTrace();
      return false;
    }
    catch (TransformerException e)
    {
      e.printStackTrace();
      return false;
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      return false;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }

    return true;
  }
}
