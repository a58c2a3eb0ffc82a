/*
 * Reads a map description XML file into a MapInfo: parseDocument builds the DOM, and parse copies
 * element text and attributes into fields. Required elements are read without checks, so a missing
 * one throws inside the try and parse returns null, as it does for any I/O or parse error.
 * Optional elements fall back to defaults, and a missing level offset is derived from the base
 * tile size with countHalvings.
 */
package ru.zalritia.android.geocam.maps;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.maps.MapInfo;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class MapXmlParser {
    
    public static MapInfo parse(String path) {
        MapInfo result = new MapInfo();
        // basePath is the folder holding the XML, for example /maps/city for /maps/city/map.xml.
        result.basePath = new File(path).getParent();
        try {
            Document document = parseDocument(path);
            
            // The value is discarded, but without a Map element item(0) returns null and this call
            // throws, so such a file yields null.
            document.getElementsByTagName("Map").item(0).getChildNodes();
            
            Node n = document.getElementsByTagName("Name").item(0);
            result.title = n.getTextContent();
            
            n = document.getElementsByTagName("DateTimeCreate").item(0);
            result.creationDate = n.getTextContent();
            
            n = document.getElementsByTagName("DateTimeModify").item(0);
            result.modificationDate = n.getTextContent();
            
            n = document.getElementsByTagName("DatingMap").item(0);
            result.viewDate = n.getTextContent();
            
            n = document.getElementsByTagName("Description").item(0);
            result.description = n.getTextContent();
            
            n = document.getElementsByTagName("Author").item(0);
            result.author = n.getTextContent();
            
            n = document.getElementsByTagName("CountChildInParentCol").item(0);
            result.width = Integer.parseInt(n.getTextContent());
            
            n = document.getElementsByTagName("CountChildInParentRow").item(0);
            result.height = Integer.parseInt(n.getTextContent());
            
            n = document.getElementsByTagName("Projection").item(0);
            result.units = n.getTextContent();
            
            // With a TileSystem element the map is tiled using that scheme; without one it is flat
            // and the scheme is "smap".
            NodeList tiles = document.getElementsByTagName("TileSystem");
            if ((tiles != null) && (tiles.getLength() > 0)) {
                n = tiles.item(0);
                result.flat = false;
                result.tileScheme = n.getTextContent();
            } else {
                result.flat = true;
                result.tileScheme = "smap";
            }
            
            result.indexedTileNames = false;
            // Only the exact text Indexes sets indexedTileNames; any other value, or no element at
            // all, leaves it false.
            tiles = document.getElementsByTagName("TileNameMode");
            if ((tiles != null) && (tiles.getLength() > 0)) {
                n = tiles.item(0);
                if (n.getTextContent().equals("Indexes")) {
                    result.indexedTileNames = true;
                }
            }
            
            // An Ellips element supplies altitude with isEllips true; otherwise EarthRadius is
            // required and its text is stored instead.
            tiles = document.getElementsByTagName("Ellips");
            if ((tiles != null) && (tiles.getLength() > 0)) {
                n = tiles.item(0);
                result.altitude = n.getTextContent();
                result.isEllips = true;
            } else {
                n = document.getElementsByTagName("EarthRadius").item(0);
                result.altitude = n.getTextContent();
                result.isEllips = false;
            }
            
            // Starting at 0 means that a missing LevelDelta, or one written as 0, falls through to
            // the computed offset below.
            result.levelOffset = 0;
            tiles = document.getElementsByTagName("LevelDelta");
            if ((tiles != null) && (tiles.getLength() > 0)) {
                n = tiles.item(0);
                result.levelOffset = Integer.parseInt(n.getTextContent());
            }
            
            n = document.getElementsByTagName("LevelsCount").item(0);
            result.levelCount = Integer.parseInt(n.getTextContent());
            
            // Tile width and height come from TileSizePixels attributes. BaseTile then gives the
            // center point and, in origin, the base tile's width and height.
            n = document.getElementsByTagName("TileSizePixels").item(0);
            NamedNodeMap attributes = n.getAttributes();
            n = attributes.getNamedItem("width");
            result.scale = new int[2];
            result.scale[0] = Integer.parseInt(n.getNodeValue().toString());
            n = attributes.getNamedItem("height");
            result.scale[1] = Integer.parseInt(n.getNodeValue().toString());
            
            n = document.getElementsByTagName("BaseTile").item(0);
            attributes = n.getAttributes();
            n = attributes.getNamedItem("center_latitude");
            result.centerLat = Double.parseDouble(n.getNodeValue().toString());
            n = attributes.getNamedItem("center_longitude");
            result.centerLon = Double.parseDouble(n.getNodeValue().toString());
            n = attributes.getNamedItem("width");
            result.origin = new double[2];
            result.origin[0] = Double.parseDouble(n.getNodeValue().toString());
            n = attributes.getNamedItem("height");
            result.origin[1] = Double.parseDouble(n.getNodeValue().toString());
            
            n = document.getElementsByTagName("TilesPath").item(0);
            result.tileDir = n.getTextContent();
            
            n = document.getElementsByTagName("TileImageType").item(0);
            // The dot is added here, so TileImageType text png gives the suffix .png.
            result.tileSuffix = "." + n.getTextContent();
            
            // BoundingBox is optional; without it the four corner fields keep MapInfo's defaults.
            NodeList bb = document.getElementsByTagName("BoundingBox");
            if (bb.getLength() > 0) {
                n = bb.item(0);
                attributes = n.getAttributes();
                n = attributes.getNamedItem("topleft_latitude");
                result.topLeftLatitude = Double.parseDouble(n.getNodeValue().toString());
                n = attributes.getNamedItem("topleft_longitude");
                result.topLeftLongitude = Double.parseDouble(n.getNodeValue().toString());
                n = attributes.getNamedItem("bottomright_latitude");
                result.bottomRightLatitude = Double.parseDouble(n.getNodeValue().toString());
                n = attributes.getNamedItem("bottomright_longitude");
                result.bottomRightLongitude = Double.parseDouble(n.getNodeValue().toString());
            }
            
            //set levelDelta for map if its value was not found in xml
            if (result.levelOffset == 0) {
                // Takes the larger halving count over both base tile dimensions. For example, a
                // width of 40041472.015 gives a ratio of 1 and 0 halvings, while half that width
                // gives a ratio of 2 and 1 halving.
                int z = countHalvings(4.0041472015E7 / result.origin[0]);
                int value = countHalvings(4.0041472015E7 / result.origin[1]);
                z = Math.max(z, value);
                result.levelOffset = z;
            }
            
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result = null;
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } catch (Exception e) {
            // This catch also covers NullPointerException from a missing required element or
            // attribute and NumberFormatException from a bad number, so callers only ever see
            // null.
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Switches off external general and parameter entities where the parser supports those
     * features and leaves entity references unexpanded. The stream is closed in finally even when
     * parsing throws.
     */
    private static Document parseDocument(String path) throws IOException, ParserConfigurationException, SAXException {
        InputStream stream = null;
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // keep external entities of imported map files unresolved where the parser allows it
            try {
                // Each feature is set in its own try, so an unsupported one does not stop the
                // other from being applied.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            } catch (ParserConfigurationException e) {
                // parser does not support this feature
            }
            try {
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // parser does not support this feature
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            stream = new FileInputStream(new File(path));
            document = builder.parse(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return document;
    }
    
    /**
     * Counts how many halvings bring value to at most 1, so values of 1 or less give 0. For
     * example, 5 gives 3, through 2.5, 1.25 and 0.625.
     */
    public static int countHalvings(double value) {
        int halvings = 0;
        while (value > 1.0) {
            value /= 2.0;
            ++halvings;
        }
        return halvings;
    }

}
