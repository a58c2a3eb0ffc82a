/*
 * Creates, loads and edits project files whose header is written by JsonFiles with type "project"
 * and version 4. A new project is built in the app cache under a fixed file name and returned for
 * the caller to move. Loading parses a recognised file into a ProjectInfo. A file that parses as
 * JSON but fails the header check is overwritten with a new empty project named after its parent
 * folder. The setters reread the file, replace one part of the "project" section, and write the
 * whole document back.
 */
package ru.zalritia.android.geocam.storage;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.coords.FileUtils;

public final class ProjectFiles {

    /**
     * Создает пустой проект в кэше приложения.
     * @return файл проекта или null.
     */
    public static File createCachedProject(Context context, String name) {
        String data = null;  
        // The author defaults to an empty string when no "author" preference is stored.
        String author = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("author", "");
        try {
            JSONStringer json = JsonFiles.beginDocument(context, "project", 4)
                    .key("name").value(name)
                    .key("author").value(author)
                    .key("desc").value("GeoCam Project")
                    .key("geodomains").array().endArray()
                    .key("tags").object().endObject()
                    .key("maps").array().endArray()
                    .key("geophotos").array().endArray()
                    .key("reports").array().endArray();
            JsonFiles.endDocument(json);
            data = json.toString();
        } catch (JSONException e) {
            // ignored
        }
        if (data != null) {
            // Every call writes to the same cache file, so a later call overwrites the file
            // returned by an earlier one unless the caller has already moved it.
            File temp = new File(context.getCacheDir(), "_cached.gprj");
            if (FileUtils.writeText(temp, data)) return temp;
            else {
                temp.delete();
            }
        }
        return null;
    }
    
    /**
     * Returns null when the file cannot be read or parsed, when the header is not recognised
     * (after the file is replaced), or when parseProject fails before it sets a name.
     */
    public static ProjectInfo loadProject(File filePrj) {
        JSONObject json = JsonFiles.readJsonObject(filePrj);
        ProjectInfo info = null;
        if (json != null) {
            if (isProjectJson(json)) {
                info = parseProject(json);
            } else {
                // файл не распознан: заменяем его пустым проектом с именем папки
                String[] paths = filePrj.getPath().split("/");
                if (paths != null && paths.length > 1) {
                    // The second-to-last path segment is the folder holding the file, e.g.
                    // "/sdcard/GeoCam/Survey/x.gprj" gives "Survey".
                    String dirName = paths[paths.length - 2];
                    // Uses the application context because no context is passed in. The new empty
                    // project is moved over the unrecognised file, and info stays null for this
                    // call.
                    File temp =  createCachedProject(App.getContext(), dirName);
                    FileUtils.moveFile(temp, filePrj);
                }
            }
        }
        
        return info;
    }
    
    /**
     * Replaces the whole "tags" object with one that holds only "group", so any other tags are
     * dropped. If the "project" section is missing, the file is rewritten unchanged.
     */
    public static boolean setProjectGroup(File file, String group) {
        String data = FileUtils.readText(file);
        if (data != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(data);
                JSONObject project = json.getJSONObject("project");
                JSONObject tags = new JSONObject();
                tags.put("group", group);
                project.put("tags", tags);
            } catch (JSONException e) {
                // ignored
            }
            if (json != null) {
                return FileUtils.writeText(file, json.toString());
            }
        }
        
        return false;
    }
    
    /**
     * Empty strings are skipped and the remaining names are packed without gaps, e.g. ("a", "",
     * "b") is stored as ["a","b"]. The "maps" array is replaced, not merged.
     */
    public static boolean setProjectMaps(File file, String ...maps) {
        String data = FileUtils.readText(file);
        if (data != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(data);
                JSONObject project = json.getJSONObject("project");
                JSONArray jMaps = new JSONArray();
                int index = 0;
                for(String map : maps) {
                    if(map.length() > 0){
                        jMaps.put(index, map);
                        index++;
                    }
                }
                project.put("maps", jMaps);
            } catch (JSONException e) {
                // ignored
            }
            if (json != null) {
                return FileUtils.writeText(file, json.toString());
            }
        }
        
        return false;
    }
    
    /**
     * Matches only the header that createCachedProject writes: type "project", version 4, and a
     * "project" section.
     */
    private static boolean isProjectJson(JSONObject json) {
        try {
            return json.getString("type").equals("project") &&
                    json.getInt("version") == 4 &&
                    json.has("project");
        } catch (JSONException e) {
            return false;
        }
    }
    
    /**
     * A missing "name" gives null. An error after construction returns the partly filled
     * ProjectInfo; for example, a bad map entry leaves later smapNames slots null.
     */
    private static ProjectInfo parseProject(JSONObject json) {
        ProjectInfo project = null;
        try {
            JSONObject jProj = json.getJSONObject("project");
            project = new ProjectInfo(jProj.getString("name"));
            if (jProj.has("tags")) {
                JSONObject jTags = jProj.getJSONObject("tags");
                if (jTags.has("group")) {
                    project.tagName = jTags.getString("group");
                }
            }
            if (jProj.has("maps")) {
                // smapNames keeps the stored order and length, so it matches what setProjectMaps
                // wrote.
                JSONArray jMaps = jProj.getJSONArray("maps");
                int count = jMaps.length();
                project.smapNames = new String[count];
                for (int i = 0; i < count; i++) {
                    project.smapNames[i] = jMaps.getString(i);
                }
            }
        } catch (JSONException e) {
            // ignored
        }

        return project;
    }
}
