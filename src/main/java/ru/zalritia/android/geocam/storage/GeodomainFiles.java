package ru.zalritia.android.geocam.storage;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.zalritia.android.geocam.coords.FileUtils;

/**
 * Read/write geodomains in JSON format.
 */
public final class GeodomainFiles {

	/**
	 * Root key and version of geodomain JSON file.
	 */
	private static final String sGeodomain = "geodomain";
	/**
	 * Files whose header carries another version are rejected by readGeodomain.
	 */
	private static final int sVersion = 2;

	/**
	 * Read geodomain file.
	 * @param file geodomain file
	 * @return the contents of the geodomain file or null in case of failure.
	 */
	public static ContentValues readGeodomain(File file) {
		// Read root object
		JSONObject root = JsonFiles.readJsonObject(file);
		
		// Finished
		return (root != null && JsonFiles.isValidHeader(root, sGeodomain, sVersion)) ?
				parseGeodomain(root) : null;
	}
	
	/**
	 * Parse geodomain file.
	 * @param root root JSON object (which should be validated before)
	 * @return the contents of the geodomain file or null in case of failure.
	 */
	private static ContentValues parseGeodomain(JSONObject root) {
		ContentValues values = new ContentValues();
		try {
			// Read geodomain data
			JSONObject jgeo = root.getJSONObject(sGeodomain);
			values.put("name", jgeo.getString("name"));
			
			// Read location
			JSONObject jloc = jgeo.getJSONObject("location");
			// States is a bit set: bit 1 means location enabled, bit 2 means time enabled; e.g.
			// both enabled gives 3.
			int states = jloc.getBoolean("enabled") ? 1 : 0;
			// Only the "span" type fills coordinates; other types leave lat, lon and spans absent.
			if ("span".equals(jloc.getString("type"))) {
				JSONArray center = jloc.getJSONArray("center");
				values.put("lat", center.getInt(0));
				values.put("lon", center.getInt(1));
				JSONArray span = jloc.getJSONArray("span");
				values.put("lat_span", span.getInt(0));
				values.put("lon_span", span.getInt(1));
			}
			
			// Read time
			JSONObject jtime = jgeo.getJSONObject("time");
			states |= jtime.getBoolean("enabled") ? 2 : 0;
			JSONArray range = jtime.getJSONArray("range");
			// The date parts are separated by colons, not dashes; createGeodomainFile writes with
			// the same pattern so both sides must change together.
			SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd'T'HH:mm:ssZ");
			// An unparsable start or end is skipped, leaving that key absent while the rest is
			// still returned.
			try {
				values.put("start", format.parse(range.getString(0)).getTime());
			} catch (ParseException e) {
			}
			try {
				values.put("end", format.parse(range.getString(1)).getTime());
			} catch (ParseException e) {
			}
			values.put("states", states);
			
		// Fail in case of any error
		} catch (JSONException e) {
			e.printStackTrace();
			values = null;
		}
		
		// Finished
		return values;
	}

	/**
	 * Create geodomain file.
	 * @param context application context
	 * @param values geodomain content
	 * @return the file with stored geodomain content or null in case of failure.
	 */
	public static File createGeodomainFile(Context context, ContentValues values) {
		// Create json contents for the geodomain
		String json = null;
		try {
			JSONStringer writer = JsonFiles.beginDocument(context, sGeodomain, sVersion)
					.key("name");
			String name = values.getAsString("name");
			writer.value((name == null) ? "" : name);
			writer.key("location").object();
			// States must be present, or unboxing null throws outside the JSON handler. A missing
			// start or end (the filters columns default to NULL) is written as "", which
			// parseGeodomain skips.
			int states = values.getAsInteger("states");
			boolean enabled = (states & 1) > 0;
			writer.key("enabled").value(enabled).key("type").value("span");
			writer.key("center").array()
					.value(values.getAsInteger("lat"))
					.value(values.getAsInteger("lon"))
					.endArray();
			writer.key("span").array()
					.value(values.getAsInteger("lat_span"))
					.value(values.getAsInteger("lon_span"))
					.endArray();
			writer.endObject();
			writer.key("time").object();
			enabled = (states & 2) > 0;
			writer.key("enabled").value(enabled).key("range").array();
			SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd'T'HH:mm:ssZ");
			Long start = values.getAsLong("start");
			Long end = values.getAsLong("end");
			writer.value(start == null ? "" : format.format(new Date(start)));
			writer.value(end == null ? "" : format.format(new Date(end)));
			writer.endArray();
			writer.endObject();
			JsonFiles.endDocument(writer);
			
			// Prepare to write result to a file
			json = writer.toString();
		} catch (JSONException e) {
		}
		
		// Write contents to the file
		File file = null;
		if (json != null) {
			// The fixed name means each call replaces the previous cached geodomain file.
			File cached = new File(context.getCacheDir(), "_cached.gdom");
			if (FileUtils.writeText(cached, json)) {
				file = cached;
			} else {
				cached.delete();
			}
		}
		
		// Finished
		return file;
	}
}
