/*
 * Reads, writes and patches small JSON documents on disk that share one header layout: a "type"
 * string, an integer "version", an "app" object with the application name and version code, and a
 * section object keyed by the same type string. beginDocument writes that header and leaves the
 * root and section objects open, so callers add their own keys and then must call endDocument.
 * readJsonObject, setNameInSection and isValidHeader work on files that use this layout.
 */
package ru.zalritia.android.geocam.storage;

import android.content.Context;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.FileUtils;

public final class JsonFiles {
    
    /**
     * Returns null both when FileUtils.readText gives null and when the text does not parse as a
     * JSON object; the parse error itself is discarded.
     */
    public static JSONObject readJsonObject(File file) {
        String json = FileUtils.readText(file);
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                // ignore
            }
        }
        return null;
    }
    
    /**
     * Начальные данные для используемых файлов.
     */
    public static JSONStringer beginDocument(Context context, String type, int version)
            throws JSONException {
        JSONStringer document = new JSONStringer();
        // After this chain two objects are still open, the root and the section named by type, so
        // the result looks like {"type":t,"version":v,"app":{...},t:{ with the caller's keys to
        // follow.
        document
                .object()
                .key("type").value(type)
                .key("version").value(version)
                .key("app").object()
                        .key("name").value(context.getString(StringIds.app_name))
                        .key("version").value(App.getVersionCode(context))
                        .endObject()
                .key(type).object();

        return document;
    }
    
    /**
     * Закрытие после {@link #beginDocument(Context, String, int)}
     */
    public static void endDocument(JSONStringer document) throws JSONException {
        document
                .endObject()  // type
                .endObject(); // root
    }
    
    
    /**
     * Sets "name" inside the given section and rewrites the whole file. If the text parses but the
     * section is missing, the exception is swallowed while json stays non-null, so the file is
     * still rewritten with its content unchanged.
     */
    public static boolean setNameInSection(File file, String section, String name) {
        String data = FileUtils.readText(file);
        if (data != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(data);
                JSONObject jProj = json.getJSONObject(section);
                jProj.put("name", name);
            } catch (JSONException e) {
                // ignore
            }
            // json is null only when the text itself failed to parse; in that case nothing is
            // written and false is returned.
            if (json != null) {
                return FileUtils.writeText(file, json.toString());
            }
        }
        
        return false;
    }
    
    /**
     * Any missing or mistyped "type" or "version" field raises JSONException, which ends in false.
     */
    public static boolean isValidHeader(JSONObject json, String type, int version) {
        try {
            String strType = json.getString("type");
            int intVer = json.getInt("version");
            
            // For reports, a stored version of 1 is accepted alongside the requested one, so
            // loadReport with version 3 accepts files of version 1 or 3.
            if (type == "report") {
                return type.equals(strType)
                        && (intVer == version || intVer == 1)
                        && json.has(type);
            } else {
                return type.equals(strType)
                        && version == intVer
                        && json.has(type);
            }
        } catch (JSONException e) {
            // ignore
        }
        return false;
    }
}
