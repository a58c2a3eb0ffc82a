// Stand-in for the offline-map part of the osmdroid fork the app was built on: the description of
// one .smap tile map, as MapXmlParser fills it from the .smap XML.
package org.maps;

public class MapInfo {
    /** Folder of the .smap file; a tileDir without '/' is relative to it. */
    public String basePath;
    public String title;
    public String creationDate;
    public String modificationDate;
    public String viewDate;
    public String description;
    public String author;
    /** Child tiles per parent tile, across and down. */
    public int width;
    public int height;
    public String units;
    /** True when the file names no TileSystem: tiles lie flat in level folders. */
    public boolean flat;
    /** "smap", "osm" or "tms" (rows counted from the bottom). */
    public String tileScheme;
    /** Flat tiles named "x-y" rather than by position. */
    public boolean indexedTileNames;
    public boolean isEllips;
    public String altitude;
    /** Levels between the map's level 0 and zoom level 0; the view's level plus this is the tiles' level. */
    public int levelOffset;
    public int levelCount;
    /** Tile size in pixels, width and height. */
    public int[] scale;
    public double centerLat;
    public double centerLon;
    /** Size of the level-0 tile in metres, width and height. */
    public double[] origin;
    public String tileDir;
    /** Tile file ending with its dot, e.g. ".png". */
    public String tileSuffix;
    public double topLeftLatitude;
    public double topLeftLongitude;
    public double bottomRightLatitude;
    public double bottomRightLongitude;
    /** Set by a map source that shows each level at half scale; .smap maps do not. */
    public boolean halfZoom;
}
