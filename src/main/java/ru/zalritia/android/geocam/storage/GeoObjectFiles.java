/*
 * Reads and writes geo-object records stored as JSON text, with the record fields inside a
 * "geoobject" object and the header added and checked by JsonFiles. createFile writes a new record
 * whose extra fields depend on the type number. load turns a file into a GeoobjectData through
 * parseGeoObject; in full mode it also unpacks the embedded Base64 model, texture and material
 * into the models directory, then writes the updated URIs back and blanks the embedded data. Every
 * setter reads the whole file, changes keys under "geoobject" and rewrites the whole text,
 * returning whether that final write succeeded. setModel embeds a model file and its companion
 * files into the record.
 */
package ru.zalritia.android.geocam.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.StreamUtils;
import ru.zalritia.android.geocam.geoobjects.GeoObjectLoader;
import ru.zalritia.android.geocam.geoobjects.GeoPoint2;
import ru.zalritia.android.geocam.geoobjects.GeoobjectData;

/**
 * Static helpers only; no state is kept between calls, so each call rereads the file it is given.
 */
public final class GeoObjectFiles {

    /**
     * Builds the whole document in one JSONStringer and writes it to objEvents. The id argument
     * goes into "name"; "id" gets the device serial, the letter D and today's date as ddMMyyyy.
     * Returns objEvents on success. If the write fails, the file is deleted and null is returned.
     * If building the JSON throws, nothing is written but objEvents is still returned.
     */
    public static File createFile(final Context ctx, final File objEvents, final String id, String desc, final int nGeoType, final String address) {
        String data = null;
        try {
            JSONStringer js = JsonFiles.beginDocument(ctx, "geoobject", 1);

            // Types below 3 get only the fields shared by all three branches.
            if (nGeoType < 3) {
                js.key("id").value(getDeviceSerial() + "D" + currentDate())
                        .key("type").value(nGeoType)
                        .key("name").value(id)
                        .key("tags").array().endArray()
                        .key("desc").value(desc)
                        .key("height").value(1)	// отметка высоты
						.key("property").array().endArray()
                        .key("address").value(address)
                        .key("uri_2d").value("")
                        .key("uri_3d").value("")
                        .key("location").array().endArray();
            }
            else if (nGeoType > 3) {
                // Types above 3 also get five empty strings for an embedded model. setModel fills
                // them, and parseGeoObject reads them with getString, which throws when a key is
                // absent.
                js.key("id").value(getDeviceSerial() + "D" + currentDate())
                        .key("type").value(nGeoType)
                        .key("name").value(id)
                        .key("tags").array().endArray()
                        .key("desc").value(desc)
                        .key("height").value(1)	// отметка высоты
						.key("property").array().endArray()
                        .key("address").value(address)
                        .key("uri_2d").value("")
                        .key("uri_3d").value("")
                        .key("model object").value("")
                        .key("texture name").value("")
                        .key("texture").value("")
                        .key("material name").value("")
                        .key("material").value("")
                        .key("location").array().endArray();
            }
            else {
                // Type 3 gets an empty point list and a zero count. parseGeoObject reads "points
                // data" without a has() check for this type, so the key must exist.
                js.key("id").value(getDeviceSerial() + "D" + currentDate())
                        .key("type").value(nGeoType)
                        .key("name").value(id)
                        .key("tags").array().endArray()
                        .key("desc").value(desc)
                        .key("height").value(1)	// отметка высоты
						.key("property").array().endArray()
                        .key("address").value(address)
                        .key("uri_2d").value("")
                        .key("uri_3d").value("")
                        .key("points count").value(0)
                        .key("points data").array().endArray()
                        .key("location").array().endArray();
            }
            // Closes the document opened by beginDocument; it must come after the last key.
            JsonFiles.endDocument(js);

            data = js.toString();
        }
        catch (JSONException e) { }

        // A null data means JSON building failed, and the write is skipped.
        if (data != null && !FileUtils.writeText(objEvents, data)) {
            objEvents.delete();
            return null;
        }
        return objEvents;
    }

    /**
     * Reads the system property "ro.serialno" through reflection on android.os.SystemProperties,
     * which is not part of the public SDK. Any reflection failure, and any null or empty value,
     * yields "emulator".
     */
    public static String getDeviceSerial()
    {
        String serialnr = null;
        try
        {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            serialnr = (String)get.invoke(c, "ro.serialno");
        }
        catch (Exception ignored) { }
        return TextUtils.isEmpty(serialnr)? "emulator" : serialnr;
    }

    /**
     * Returns null if the file cannot be read, the header is not "geoobject" version 1, or parsing
     * fails. In full mode, parseGeoObject may rename the model or move the thumbnail. setUris
     * therefore stores the updated uri_2d and uri_3d first. setModel with an empty path then
     * blanks all five model fields, so the embedded data is unpacked only once. The format
     * argument is unused on that path.
     */
    public static GeoobjectData load(final File objEvents, final boolean fullData) {

        GeoobjectData ev = null;
        JSONObject jo = JsonFiles.readJsonObject(objEvents);
        if (jo != null && JsonFiles.isValidHeader(jo, "geoobject", 1)) {
            ev = parseGeoObject(jo, fullData);	// разбор геообъекта

            if (fullData && ev != null) {

                setUris(objEvents, ev.sourceUrl, ev.sourcePath);
                // чистим сами данные модели в json
                setModel(objEvents, "", 4);
            }
        }
        return ev;
    }

    /**
     * Maps JSON keys onto GeoobjectData fields: id→name, name→description, type→version,
     * desc→notes, tags→labels, location→weights, property→indices, height→scale, uri_2d→sourceUrl,
     * uri_3d→sourcePath, address→tag, and points data→normals. Missing name, desc and URIs become
     * empty strings. Any exception, including I/O while unpacking a model, makes the result null.
     * Files written before the failure are kept.
     */
    private static GeoobjectData parseGeoObject(JSONObject jo, boolean fullData) {

        GeoobjectData my_ev = new GeoobjectData();
        JSONObject ev;
        try {
            ev = jo.getJSONObject("geoobject");
            if (ev.has("id")) my_ev.name = ev.getString("id");
            if (ev.has("name")) my_ev.description = ev.getString("name");
            else my_ev.description = "";
            if (ev.has("type")) my_ev.version = ev.getInt("type");
            if (ev.has("desc")) my_ev.notes = ev.getString("desc");
            else my_ev.notes = "";

            if (ev.has("tags")) {

                JSONArray JSARR_OBJEV = ev.getJSONArray("tags");
                int n = JSARR_OBJEV.length();
                String[] tags = new String[n];
                for (int i=0; i<n; i++) {
                    tags[i] = JSARR_OBJEV.getString(i);
                }
                my_ev.labels = tags;
            }


            if (ev.has("location")) {

                JSONArray JSARR_OBJEV = ev.getJSONArray("location");
                // Flattens each location record into six floats: latitude, latitude accuracy,
                // longitude, longitude accuracy, altitude, altitude accuracy. For example, two
                // records give 12 floats, and slot i/6 picks the record. An empty array gives
                // length 0. A missing key gives one all-zero record.
                int n = JSARR_OBJEV.length()*6;
                float[] arr_fl = new float[n];
                for (int i=0; i<n; i+=6)
                {
                    JSONObject JSOBJ_OBJEV = JSARR_OBJEV.getJSONObject(i/6);
                    arr_fl[i] = (float) JSOBJ_OBJEV.getDouble("latitude");
                    arr_fl[i+1] = (float) JSOBJ_OBJEV.getDouble("latitude accuracy");
                    arr_fl[i+2] = (float) JSOBJ_OBJEV.getDouble("longitude");
                    arr_fl[i+3] = (float) JSOBJ_OBJEV.getDouble("longitude accuracy");
                    arr_fl[i+4] = (float) JSOBJ_OBJEV.getDouble("altitude");
                    arr_fl[i+5] = (float) JSOBJ_OBJEV.getDouble("altitude accuracy");
                }
                my_ev.weights = arr_fl;
            }
            else {
                // пустой массив координат
                my_ev.weights = new float[6];
            }


            // The property array becomes indices. If the key is missing, the default is {128, 128,
            // 128}.
            if (ev.has("property")) {

                JSONArray JSARR_OBJEV = ev.getJSONArray("property");
                int[] arr_property;

                if (JSARR_OBJEV != null) {
                    int n = JSARR_OBJEV.length();
                    arr_property = new int[n];
                    for (int i=0; i<n; i++) {
                        arr_property[i] = JSARR_OBJEV.getInt(i);
                    }
                } else arr_property = new int[]{128, 128, 128};
                my_ev.indices = arr_property;
            } else my_ev.indices = new int[]{128, 128, 128};


            if (ev.has("height")) my_ev.scale = (float)ev.getDouble("height");
            if (ev.has("uri_2d")) my_ev.sourceUrl = ev.getString("uri_2d");
            else my_ev.sourceUrl = "";
            if (ev.has("uri_3d")) my_ev.sourcePath = ev.getString("uri_3d");
            else my_ev.sourcePath = "";
            if (ev.has("address")) my_ev.tag = ev.getString("address");

            // Type 3 records carry named points, eight keys each, with i/8 as the point index. An
            // unnamed point takes its 1-based position, so the third one is named "3". A missing
            // height becomes 0. Other missing coordinates keep GeoPoint2's defaults.
            if (my_ev.version == 3) {
                JSONArray JSARR_OBJEV = ev.getJSONArray("points data");
                int n = JSARR_OBJEV.length()*8;
                ArrayList<GeoPoint2> locations = new ArrayList<GeoPoint2>();
                for (int i=0; i<n; i+=8) {
                    JSONObject JSOBJ_OBJEV = JSARR_OBJEV.getJSONObject(i/8);
                    GeoPoint2 pt = new GeoPoint2();
                    if (JSOBJ_OBJEV.has("name")) pt.name = JSOBJ_OBJEV.getString("name");
                    else pt.name = Integer.toString(i/8+1);
                    if (JSOBJ_OBJEV.has("height")) pt.height = (float)JSOBJ_OBJEV.getDouble("height");
                    else pt.height = 0.0f;
                    if (JSOBJ_OBJEV.has("latitude")) pt.latitude = (float)JSOBJ_OBJEV.getDouble("latitude");
                    if (JSOBJ_OBJEV.has("latitude accuracy")) pt.latitudeAccuracy = (float)JSOBJ_OBJEV.getDouble("latitude accuracy");
                    if (JSOBJ_OBJEV.has("longitude")) pt.longitude = (float)JSOBJ_OBJEV.getDouble("longitude");
                    if (JSOBJ_OBJEV.has("longitude accuracy")) pt.longitudeAccuracy = (float)JSOBJ_OBJEV.getDouble("longitude accuracy");
                    if (JSOBJ_OBJEV.has("altitude")) pt.altitude = (float)JSOBJ_OBJEV.getDouble("altitude");
                    if (JSOBJ_OBJEV.has("altitude accuracy")) pt.altitudeAccuracy = (float)JSOBJ_OBJEV.getDouble("altitude accuracy");
                    locations.add(pt);
                }
                my_ev.normals = locations;
            }

            // In summary mode, for model types whose uri_3d contains a slash, cached points are
            // read under the name taken from the last "/" onward. For "/a/b/house.obj" that is
            // "/house.obj". A thumbnail is rendered to uri_2d only if that file does not exist
            // yet.
            if (!fullData && (my_ev.version > 3) && (my_ev.sourcePath.contains("/"))) {
                my_ev.vertices = GeoObjectLoader.readPoints(my_ev.sourcePath.substring(my_ev.sourcePath.lastIndexOf("/")));
                File thumb = new File(my_ev.sourceUrl);
                if (!thumb.exists()) GeoObjectLoader.renderThumbnail(new File(my_ev.sourcePath), thumb);
            }

            // Full mode for model types. The key "model object" must be present, or getString
            // throws and the whole parse returns null.
            if (fullData && (my_ev.version > 3)) {
                // далее имеем дело только с 3д-моделью

                String filedata = ev.getString("model object");
                // если в json файле содержится модель, то ...
                if ((filedata != null) && (filedata.length() > 0)) {

                    // The target file is the last path segment of uri_3d, placed in the models
                    // directory.
                    String my_name = new File(my_ev.sourcePath).getName();
                    String my_dir = App.getModelsDir();
                    File file = new File(my_dir, my_name);

                    // If that name is already taken, the description and an underscore are
                    // prefixed. A model "house.obj" named "Tower" becomes "Tower_house.obj".
                    // sourcePath becomes the models directory string joined directly to that name.
                    // checkedChild throws if the result resolves outside base, which aborts the
                    // parse.
                    if (file.exists()) {
                        File base = new File(my_dir + my_name).getAbsoluteFile().getParentFile();
                        StringBuilder sb = new StringBuilder();
                        sb.append(my_ev.description).append("_").append(my_name);
                        my_name = sb.toString();
                        sb.insert(0, my_dir);
                        my_ev.sourcePath = sb.toString();
                        file = checkedChild(base, new File(my_ev.sourcePath));
                    }

                    FileOutputStream fos = new FileOutputStream(file);
                    // The embedded text is Base64 with default flags, the same flags setModel uses
                    // to encode it.
                    byte[] byte_from_str = Base64.decode(filedata.getBytes(), Base64.DEFAULT);
                    fos.write(byte_from_str);

                    // If a thumbnail already exists at uri_2d, a new one is made in the top temp
                    // directory, named after the model without its extension. "Tower_house.obj"
                    // gives "Tower_house.png", and sourceUrl is updated to it. Otherwise the
                    // thumbnail is rendered to the stored path.
                    File thumb = new File(my_ev.sourceUrl);
                    if (thumb.exists()) {
                        thumb = new File(App.getTopTempDir(), FileUtils.stripExtension(my_name) + ".png");
                        my_ev.sourceUrl = thumb.getPath();
                    }
                    GeoObjectLoader.renderThumbnail(file, thumb);
                    // The point cache is keyed by the possibly renamed model name, rebuilt from
                    // the file just written.
                    GeoObjectLoader.writePoints(my_name, GeoObjectLoader.loadPoints(file, false));

                    // Texture and material are written into the models directory. checkedChild
                    // rejects names such as "../x" that resolve outside it. The name keys must
                    // exist or getString throws. With an empty data string the file is still
                    // created, with zero bytes.
                    String texture_name = ev.getString("texture name");
                    if ((texture_name != null) && (texture_name.length() > 0)) {
                        file = checkedChild(new File(my_dir, "."), new File(my_dir, texture_name));
                        String texture_data = ev.getString("texture");
                        fos = new FileOutputStream(file);
                        if ((texture_data != null) && (texture_data.length() > 0)) {
                            byte_from_str = Base64.decode(texture_data.getBytes(), Base64.DEFAULT);
                            fos.write(byte_from_str);
                        }
                    }

                    String material_name = ev.getString("material name");
                    if ((material_name != null) && (material_name.length() > 0)) {
                        file = checkedChild(new File(my_dir, "."), new File(my_dir, material_name));
                        String material_data = ev.getString("material");
                        fos = new FileOutputStream(file);
                        if ((material_data != null) && (material_data.length() > 0)) {
                            byte_from_str = Base64.decode(material_data.getBytes(), Base64.DEFAULT);
                            fos.write(byte_from_str);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Returning null here makes load skip its URI update and data clearing.
            ex.printStackTrace();
            my_ev = null;
        }
        return my_ev;
    }

    /**
     * Compares canonical paths so that "..", "." and symbolic links are resolved before the check.
     * The separator is appended so that, for base "/m", a file under "/m2" does not pass the
     * prefix test. Throws IOException on failure; otherwise returns file unchanged.
     */
    private static File checkedChild(final File base, final File file) throws IOException {
        String dir = base.getCanonicalPath();
        if (!dir.endsWith(File.separator)) dir += File.separator;
        if (!file.getCanonicalPath().startsWith(dir)) {
            throw new IOException("Invalid file name: " + file.getName());
        }
        return file;
    }

    // функция записи передаваемых данных модели в json файл - сбросим их на пустые поля
    public static boolean clearModelData(final File objEvents) {
        // Blanks the three data fields but keeps the texture and material names. setModel with an
        // empty path blanks the names too.
        boolean result = false;

        String data = FileUtils.readText(objEvents);
        if (data != null) {

            JSONObject jo = null;
            try {

                jo = new JSONObject(data);
                JSONObject ev = jo.getJSONObject("geoobject");

                ev.put("model object", "");
                ev.put("texture", "");
                ev.put("material", "");
            }
            catch (Exception ignored) {}

            // jo is set as soon as the text parses. If the update then throws, the file is still
            // rewritten, with whatever keys were already changed, in re-serialized form. The same
            // pattern holds in every setter below.
            if (jo != null) {
                result = FileUtils.writeText(objEvents, jo.toString());
            }
        }
        return result;
    }

    /**
     * Stores the height as a JSON number. parseGeoObject reads it back with getDouble into scale.
     */
    public static boolean setHeight(final File objEvents, float height) {
        boolean result = false;

        String data = FileUtils.readText(objEvents);
        if (data != null) {

            JSONObject jo = null;
            try {

                jo = new JSONObject(data);
                JSONObject ev = jo.getJSONObject("geoobject");

                ev.put("height", height);
            }
            catch (JSONException ignored) {}

            if (jo != null) {
                result = FileUtils.writeText(objEvents, jo.toString());
            }
        }
        return result;
    }

    /**
     * Replaces "desc", which parseGeoObject loads into notes.
     */
    public static boolean setDescription(final File objEvents, String descr) {
        boolean result = false;

        String data = FileUtils.readText(objEvents);
        if (data != null) {

            JSONObject jo = null;
            try {

                jo = new JSONObject(data);
                JSONObject ev = jo.getJSONObject("geoobject");

                ev.put("desc", descr);
            }
            catch (JSONException ignored) {}

            if (jo != null) {
                result = FileUtils.writeText(objEvents, jo.toString());
            }
        }
        return result;
    }

    /**
     * A non-empty path embeds the model at path as Base64, reading file.length() bytes cast to
     * int. openStreams fills names[0] with the texture and names[1] with the material, each read
     * from its stream using the length of the same-named file in the models directory. An
     * exception or OutOfMemoryError midway leaves the keys already set, and those are still
     * written.
     */
    public static boolean setModel(final File objEvents, String path, int format) {
        boolean result = false;

        String data = FileUtils.readText(objEvents);
        if (data != null) {

            JSONObject jo = null;
            try {

                jo = new JSONObject(data);
                JSONObject ev = jo.getJSONObject("geoobject");

                // An empty path resets all five model keys to empty strings. load relies on this
                // to drop unpacked data.
                if (path.length() > 0) {

                    File file = new File(path);

                    long[] sizes = { 0, 0 };
                    String[] names = { null, null };

                    InputStream[] streams = GeoObjectLoader.openStreams(format, file, sizes, names);

                    FileInputStream fis = new FileInputStream(file);
                    ev.put("model object", new String(Base64.encode(StreamUtils.readBytes(fis, (int)file.length()), Base64.DEFAULT)));

                    if (names[0] != null) {

                        ev.put("texture name", names[0]);
                        byte[] content = StreamUtils.readBytes(streams[0], (int)(new File(App.getModelsDir(), names[0]).length()));
                        ev.put("texture", new String(Base64.encode(content, Base64.DEFAULT)));
                    }

                    if (names[1] != null) {

                        ev.put("material name", names[1]);
                        byte[] content = StreamUtils.readBytes(streams[1], (int)(new File(App.getModelsDir(), names[1]).length()));
                        ev.put("material", new String(Base64.encode(content, Base64.DEFAULT)));
                    }
                } else {
                    ev.put("model object", "");
                    ev.put("texture name", "");
                    ev.put("texture", "");
                    ev.put("material name", "");
                    ev.put("material", "");
                }
            }
            catch (Exception | OutOfMemoryError ignored) {}

            if (jo != null) {
                result = FileUtils.writeText(objEvents, jo.toString());
            }
        }
        return result;
    }


    /**
     * Reads objEvents but writes the renamed record to objEventsNew; the source file is not
     * changed unless both are the same file.
     */
    public static boolean setName(final File objEvents, String name, final File objEventsNew) {
        boolean result = false;

        String data = FileUtils.readText(objEvents);
        if (data != null) {

            JSONObject jo = null;
            try {

                jo = new JSONObject(data);
                JSONObject ev = jo.getJSONObject("geoobject");

                ev.put("name", name);
            }
            catch (JSONException ignored) {}

            if (jo != null) {
                result = FileUtils.writeText(objEventsNew, jo.toString());
            }
        }
        return result;
    }


    /**
     * Both URIs are always written together; load uses this to store paths changed while unpacking
     * a model.
     */
    public static boolean setUris(final File objEvents, String uri2d, String uri3d) {
        boolean result = false;

        String data = FileUtils.readText(objEvents);
        if (data != null) {

            JSONObject jo = null;
            try {

                jo = new JSONObject(data);
                JSONObject ev = jo.getJSONObject("geoobject");

                ev.put("uri_2d", uri2d);
                ev.put("uri_3d", uri3d);
            }
            catch (JSONException ignored) {}

            if (jo != null) {
                result = FileUtils.writeText(objEvents, jo.toString());
            }
        }
        return result;
    }

    /**
     * Replaces the whole point list in list order and sets "points count" to its size, so the two
     * stay equal. Returns false if the file cannot be read or parsed.
     */
    public static boolean setPoints(final File objEvents, ArrayList<GeoPoint2> nrm) {
        int n = nrm.size();
        String data = FileUtils.readText(objEvents);
        if (data != null) {

            JSONObject jo = null;
            try {

                jo = new JSONObject(data);
                JSONObject ev = jo.getJSONObject("geoobject");

                // данные точек
                JSONArray points = new JSONArray();
                for (int i=0; i<n; i++) {

                    JSONObject point = new JSONObject();
                    GeoPoint2 pt = nrm.get(i);
                    point.put("height", pt.height);
                    point.put("name", pt.name);
                    point.put("latitude", pt.latitude);
                    point.put("latitude accuracy", pt.latitudeAccuracy);
                    point.put("longitude", pt.longitude);
                    point.put("longitude accuracy", pt.longitudeAccuracy);
                    point.put("altitude", pt.altitude);
                    point.put("altitude accuracy", pt.altitudeAccuracy);
                    points.put(i, point);
                }
                ev.put("points data", points);

                //кол-во точек и данных о точках
                ev.put("points count", n);
            }
            catch (JSONException ignored) {}

            if (jo == null) return false;

            return FileUtils.writeText(objEvents, jo.toString());

        } else
            return false;
    }


    /**
     * Inverse of the location parsing: loc must hold six floats per record, in the same order. For
     * example, 12 floats give two records, at indices 0 and 1 from i/6.
     */
    public static boolean setLocation(final File objEvents, float[] loc) {
        boolean result = false;

        String data = FileUtils.readText(objEvents);
        if (data != null) {

            JSONObject jo = null;
            try {

                jo = new JSONObject(data);
                JSONObject ev = jo.getJSONObject("geoobject");

                JSONArray location = new JSONArray();
                for (int i=0; i<loc.length; i+=6) {

                    JSONObject locrec = new JSONObject();
                    locrec.put("latitude", loc[i]);
                    locrec.put("latitude accuracy", loc[i+1]);
                    locrec.put("longitude", loc[i+2]);
                    locrec.put("longitude accuracy", loc[i+3]);
                    locrec.put("altitude", loc[i+4]);
                    locrec.put("altitude accuracy", loc[i+5]);
                    location.put(i/6, locrec);
                }
                ev.put("location", location);
            }
            catch (JSONException ignored) {}

            if (jo != null) {
                result = FileUtils.writeText(objEvents, jo.toString());
            }
        }
        return result;
    }


    /**
     * Stores property as a JSON array. When stickpin is below 3, the URIs are built from the first
     * three values: stickpin 2 with {255, 0, 0} gives "res:drawable/pin25500.png" and ".obj"; any
     * other value uses "stick". property then needs at least three entries. A stickpin of 3 or
     * more leaves the URIs unchanged.
     */
    public static boolean setProperties(final File objEvents, int[] property, int stickpin) {
        boolean result = false;

        String data = FileUtils.readText(objEvents);
        if (data != null) {

            JSONObject jo = null;
            try {

                jo = new JSONObject(data);
                JSONObject ev = jo.getJSONObject("geoobject");

                JSONArray arr_property = new JSONArray();
                for (int i=0; i<property.length; i++) arr_property.put(i, property[i]);
                ev.put("property", arr_property);

                if (stickpin < 3) {
                    ev.put("uri_2d", "res:drawable/"+(stickpin == 2? "pin" : "stick")
                            +property[0]+property[1]+property[2]+".png");
                    ev.put("uri_3d", "res:drawable/"+(stickpin == 2? "pin" : "stick")
                            +property[0]+property[1]+property[2]+".obj");
                }
            }
            catch (JSONException ignored) {}

            if (jo != null) {
                result = FileUtils.writeText(objEvents, jo.toString());
            }
        }
        return result;
    }

    /**
     * Day, month and four-digit year with no separators, in the default time zone; used to build
     * record ids.
     */
    public static String currentDate() {

        SimpleDateFormat frmtDate = new SimpleDateFormat("ddMMyyyy");
        return frmtDate.format(new Date());
    }


    /**
     * Replaces "address", which parseGeoObject loads into tag.
     */
    public static boolean setAddress(final File objEvents, String address) {
        boolean result = false;

        String data = FileUtils.readText(objEvents);
        if (data != null) {

            JSONObject jo = null;
            try {

                jo = new JSONObject(data);
                JSONObject ev = jo.getJSONObject("geoobject");

                ev.put("address", address);
            }
            catch (JSONException ignored) {}

            if (jo != null) {
                result = FileUtils.writeText(objEvents, jo.toString());
            }
        }
        return result;
    }
}
