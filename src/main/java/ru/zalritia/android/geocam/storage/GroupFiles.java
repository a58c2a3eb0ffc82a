package ru.zalritia.android.geocam.storage;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.zalritia.android.geocam.attribute.TagFileData;
import ru.zalritia.android.geocam.attribute.TagInfo;
import ru.zalritia.android.geocam.coords.FileUtils;

/**
 * Read/write tag groups in JSON format.
 */
public final class GroupFiles {

	/**
	 * Root key and version of group JSON file.
	 */
	private static final String sGroup = "group";
	/**
	 * Bumping this version makes readGroup reject every existing group file, since the header is
	 * checked against it.
	 */
	private static final int sVersion = 1;
	
	/**
	 * Create minimal temporal group file.
	 * @param context application context
	 * @param name name of the group
	 * @param image the file name of the group image
	 * @return the created temporal group file or null in case of failure
	 */
	public static File createGroupFile(Context context, String name, String image) {
		// Create json contents for the group
		String json = null;
		try {
			JSONStringer writer = JsonFiles.beginDocument(context, sGroup, sVersion)
					.key("name").value(name)
					.key("image").value(image);
			// The tags array is written empty so that parseGroup can read the file, as it requires
			// the "tags" key.
			writer.key("tags").array();
			writer.endArray();
			JsonFiles.endDocument(writer);
			json = writer.toString();
		} catch (JSONException e) {
		}
		
		// Write contents to the file
		File file = null;
		if (json != null) {
			// The name is fixed, so each call overwrites the previous temporal group file in the
			// cache directory.
			File cached = new File(context.getCacheDir(), "_cached.gtag");
			if (FileUtils.writeText(cached, json)) {
				file = cached;
			} else {
				// A partly written file is removed so no broken cached file is left behind.
				cached.delete();
			}
		}
		
		// Finished
		return file;
	}
	
	/**
	 * Read group file.
	 * @param file group file
	 * @return the group with all its tags or null in case of failure.
	 */
	public static TagFileData readGroup(File file) {
		// Read root object
		JSONObject root = JsonFiles.readJsonObject(file);
		
		// Finished
		return (root != null && JsonFiles.isValidHeader(root, sGroup, sVersion)) ?
				parseGroup(root) : null;
	}
	
	/**
	 * Parse group file.
	 * @param root root JSON object (which should be validated before)
	 * @return the group with all its tags or null in case of failure.
	 */
	private static TagFileData parseGroup(JSONObject root) {
		TagFileData group = new TagFileData();
		try {
			// Read group data
			JSONObject jgroup = root.getJSONObject(sGroup);
			// The group name goes into label and the group image into comment; saveTags never
			// rewrites these two keys.
			group.label = jgroup.getString("name");
			group.tags = new ArrayList<TagInfo>();
			group.comment = jgroup.getString("image");
			
			// Read tags
			JSONArray jtags = jgroup.getJSONArray("tags");
			int tagsCount = jtags.length();
			for (int tagi = 0; tagi < tagsCount; tagi++) {
				// Read tag data
				JSONObject jtag = jtags.getJSONObject(tagi);
				TagInfo tag = new TagInfo();
				tag.name = jtag.getString("name");
				tag.iconPath = jtag.getString("image");
				tag.sortIndex= jtag.getInt("default");
				// Older files may lack "type values"; such tags fall back to 3.
				if (jtag.has("type values")) {
					tag.labelIndex = jtag.getInt("type values");
				} else {
					tag.labelIndex = 3;
				}
				
				// Read tag values
				JSONArray jvalues = jtag.getJSONArray("values");
				int valuesCount = jvalues.length();
				// Count, values, labels and ids always have the same length, which saveTags relies
				// on when indexing ids and labels.
				tag.count = valuesCount;
				tag.values = new String[valuesCount];
				tag.labels = new String[valuesCount];
				tag.ids = new String[valuesCount];

				// Store values
				for (int vali = 0; vali < valuesCount; vali++) {
					JSONObject jvalue = jvalues.getJSONObject(vali);
					tag.values[vali] = jvalue.getString("name");
					tag.labels[vali] = jvalue.getString("image");
					// A missing description becomes an empty string rather than null.
					if (jvalue.has("description")) {
						tag.ids[vali] = jvalue.getString("description");
					} else {
						tag.ids[vali] = "";
					}
				}
				
				// Store tag
				group.tags.add(tag);
			}
			
		// Fail in case of any error
		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing key or wrong type drops the whole group instead of returning a partly
			// filled one.
			group = null;
		}
		
		// Finished
		return group;
	}

	/**
	 * Update group file by storing group data.
	 * The data are written to a file named after the new name; the original
	 * file is removed if it differs from that file.
	 * @param file group file which should be updated
	 * @param groupKey key of the JSON object whose fields will be updated
	 * @param name name of the group/tag
	 * @param image the file name of the group/tag image
	 * @return true in case of success or false in case of failure.
	 */
	public static boolean updateGroup(File file, String groupKey, String name, String image) {
		boolean res = false;
		
		// Open file for reading/writing
		String text = FileUtils.readText(file);
		if (text != null) {

			// Parse file contents
			JSONObject root = null;
	 		try {
				root = new JSONObject(text);
				JSONObject jgroup = root.getJSONObject(groupKey);
				// Only name and image are replaced; all other keys of the object keep their stored
				// values.
				jgroup.put("name", name)
				   	  .put("image", image);
			} catch (JSONException e) {
			}
			
			// Update file contents
			if (root != null) {
		 		String json = root.toString();
		 		// The new file name comes from the group name, e.g. "Trees" gives "Trees.gtag"
		 		// next to the old file.
		 		File updated = new File(file.getParent(), name+".gtag");
		 		res = FileUtils.writeText(updated, json);
		 		if (res) {
		 			// The old file is deleted only after the new one was written, so a failed
		 			// write keeps the original.
		 			if (!updated.equals(file)) {
		 				file.delete();
		 			}
		 		}
			}
		}
		
		// Finished
		return res;
	}
	
	/**
	 * Save tags to the group file.
	 * @param file group file which should be updated
	 * @param tags the array of tags to store
	 * @return true in case of success or false in case of failure.
	 */
	public static boolean saveTags(File file, ArrayList<TagInfo> tags) {
		boolean res = false;

		// Open file for reading/writing
		String text = FileUtils.readText(file);
		if (text != null) {

			// Parse file contents
			JSONObject root = null;
	 		try {
				root = new JSONObject(text);
				// Tags are always stored under the group root key, regardless of any key passed to
				// updateGroup.
				JSONObject jgroup = root.getJSONObject(sGroup);

				// Create array of tags
				JSONArray atags = new JSONArray();
				int tagsCount = tags.size();
				for (int tagi = 0; tagi < tagsCount; tagi++) {
					JSONObject jtag = new JSONObject();
					TagInfo tag = tags.get(tagi);
					jtag.put("name", tag.name);
					jtag.put("image", tag.iconPath);
					jtag.put("default", tag.sortIndex);
					jtag.put("type values", tag.labelIndex);
					
					// Create array of values
					JSONArray avalues = new JSONArray();
					String[] values = tag.values;
					// A tag with null values is stored with an empty values array.
					if (values != null) {
						int valuesCount = values.length;
						for (int vali = 0; vali < valuesCount; vali++) {
							JSONObject jvalue = new JSONObject();
							jvalue.put("name", values[vali]);
							// Ids and labels are indexed by the values length, so they must be at
							// least as long as values.
							jvalue.put("description", tag.ids[vali]);
							jvalue.put("image", tag.labels[vali]);
							avalues.put(jvalue);
						}
					}
					jtag.put("values", avalues);
					
					// Store tag data
					atags.put(jtag);
				}
			
				// Store array of tags
				jgroup.put("tags", atags);

			} catch (JSONException e) {
			}
			
			// Update file contents
			if (root != null) {
		 		String json = root.toString();
		 		res = FileUtils.writeText(file, json);
			}
		}
		
		// Finished
		return res;
	}

}
