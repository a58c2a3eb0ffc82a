/*
 * Writes and reads report files whose header is "type":"report" plus a version. createCachedReport
 * writes a version 3 document in which photos and maps are stored once in top-level arrays, and
 * each entry of "pages" refers to them by their position. loadReport checks the header and then
 * parseReport builds ReportData pages. Version 1 files are read by fixed photo slots per page.
 * Version 3 files are read by following each page's index lists. renameReport edits the name
 * fields in place.
 */
package ru.zalritia.android.geocam.storage;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.report.ReportData;
import ru.zalritia.android.geocam.report.ReportFile;
import ru.zalritia.android.geocam.report.ReportPage;

public final class ReportFiles {

    /**
     * @param dir директория-контейнер (где будет быть отчет.grpt)
     * @return файл отчета или null.
     */
    public static File createCachedReport(ReportData data, File dir) {
        String desc = null;
        try {
            JSONStringer rep = new JSONStringer();
            
            // A photos-per-page value of 0 is stored as 1, so "count_mode" is never zero.
            int pageSize = data.getPhotosPerPage();
            if (pageSize == 0) pageSize = 1;
            // The header is written by hand here, not through JsonFiles.beginDocument, so there is
            // no "app" object. Each key is filled from the ReportData getter on the same line, and
            // parseReport reads each key back into the matching setter.
            rep.object()
            .key("type").value("report")
            .key("version").value(3)
            .key("report").object()
            .key("name").value(data.getComment())
            .key("filename").value(data.getProjectName())
            .key("project").value(data.getTypeName())
            .key("author").value(data.getFileName())
            .key("desc").value("GeoCam Report")
            .key("comment").value(data.getNote())
            .key("logo").value(data.getAddress())
            .key("location").value(data.getTitle())
            .key("selection").value(data.getSubtitle())
            .key("form").value(data.getReportForm())
            .key("count_mode").value(pageSize);

            // Without pages, the "geophotos", "maps" and "pages" keys are left out, and
            // parseReport then builds a single empty page.
            if (data.hasPages()) {
                int pageCount = data.getPageCount();
                // add geophotos
                // Ids are the positions in this array; "pages" below counts the same way, so that
                // photo ids and page references agree.
                int id = 0;
                rep.key("geophotos").array();
                for (int page = 0; page < pageCount; page++) {
                    int c = data.getPhotosOnPage(page);
                    // A page that reports 0 photos is still probed for one slot, the same rule the
                    // "pages" loop uses below.
                    if (c == 0) c = 1;
                    for (int i = 0; i < c; i++) {
                        GeoPhoto photo = data.getPhoto(page, i);
                        // Null slots get no entry and no id, so ids stay dense. For example, if
                        // page 0 has slots [photo, null] and page 1 has [photo], the ids are 0 and
                        // 1.
                        if (photo != null) {
                        rep.object()
                        .key("id").value(id++)
                        .key("uri").value(photo != null ? "file://../geophotos/" + photo.name : null)
                        .endObject();
                        }                        
                    }
                }
                rep.endArray();

                // add maps
                boolean map_mark[] = new boolean[pageCount * 2];
                int mapId = 0;
                rep.key("maps").array();
                for (int page = 0; page < pageCount; page++) {
                    ReportFile[] maps = data.getPageLayouts(page);
                    if(maps != null)
                    for(int i = 0; i < maps.length; i++){
                        if(maps[i] != null){
                            String title = maps[i].getTitle();
                            if(title != null){
                                // Layouts with a null title are skipped, so map ids count only the
                                // entries actually written.
                                map_mark[page * 2 + i] = true;
                                rep.object()
                                .key("id").value(mapId++)
                                .key("uri").value(title)
                                .endObject();
                            }
                        }
                    }
                }
                rep.endArray();

                // add pages
                id = 0;
                mapId = 0;
                rep.key("pages").array();
                for (int page = 0; page < pageCount; page++) {
                    rep.object();
                    int c = data.getPhotosOnPage(page);
                    if (c == 0) c = 1;

                    rep.key("geophotos").array();
                    for (int i = 0; i < c; i++) {
                        // Page references count the written photos the same way as the ids above.
                        if (data.getPhoto(page, i) != null) {
                            rep.value(id++);
                        }
                    }
                    rep.endArray();

                    rep.key("maps").array();
                    // Only slots 0 and 1 are read back, which matches the two-per-page layout of
                    // map_mark.
                    for (int i = 0; i < 2; i++) {
                        if(map_mark[page * 2 + i]){
                            rep.value(mapId++);
                        }
                    }
                    rep.endArray();

                    rep.key("tags").value(data.getPageTitle(page));
                    // Stores the probed slot count, which is at least 1 even when the page
                    // reported 0 photos.
                    rep.key("photos on page").value(c);
                    rep.endObject();
                }
                rep.endArray();
            }

            rep.endObject().endObject();
            desc = rep.toString();
        } catch (JSONException e) {
            // ignore
            desc = null;
        }

        // The output always goes to _cached.grpt in the given directory. If the write fails, the
        // partial file is deleted and null is returned.
        File temp = null;
        if (desc != null) {
            temp = new File(dir, "_cached.grpt");
            if (!FileUtils.writeText(temp, desc)) {
                temp.delete();
                temp = null;
            }
        }
        return temp;
    }
    
    /**
     * Returns null when the file cannot be read, when the header is rejected (this is logged), or
     * when parseReport fails.
     */
    public static ReportData loadReport(File fileRep) {
        JSONObject json = JsonFiles.readJsonObject(fileRep);
        ReportData report = null;
        if (json != null) {
            if (JsonFiles.isValidHeader(json, "report", 3)) {
                report = parseReport(fileRep, json);
            } else {
               Log.v("GeoCam", fileRep.toString()+" is not valid");  
            }
        }
        
        return report;
    }
    
    /**
     * Reads the report by its stored version. Any JSONException or out-of-range array index makes
     * the whole result null, never a partial report.
     */
    private static ReportData parseReport(File fileRep, JSONObject json) {
        ReportData report = new ReportData();
        try {
            
            // isValidHeader lets only versions 1 and 3 reach this point. Any other value would
            // match no case and return an empty ReportData.
            switch (json.getInt("version")) {
                // In version 1, page i holds the photos at fixed positions i * pageSize + j, e.g.
                // with 4 per page, slot 2 of page 1 is entry 6. Every page gets the same first two
                // entries of the top-level maps.
                case 1:
                    JSONObject jRep = json.getJSONObject("report");
                    if (jRep.has("name")) {
                        report.setComment(jRep.getString("name"));
                    }
                    if (jRep.has("author")) {
                        report.setFileName(jRep.getString("author"));
                    }
                    if (jRep.has("project")) {
                        report.setNote(jRep.getString("project"));
                    }
                    // pageSize fixes the length of each page's arrays and the photo stride, so it
                    // defaults to 1 when the key is absent.
                    int pageSize = 1;
                    if (jRep.has("count geophoto to page")) {
                        pageSize = jRep.getInt("count geophoto to page");
                    }
                    report.setPhotosPerPage(pageSize);
                    JSONArray jPages = null;
                    int pageCount = 1;
                    if (jRep.has("pages")) {
                        jPages = jRep.getJSONArray("pages");
                        pageCount = jPages.length();
                    }
                    JSONArray jGeoPhotos  = null;
                    if (jRep.has("geophotos")) {
                        jGeoPhotos = jRep.getJSONArray("geophotos");
                    }
                    JSONArray jMaps = null;
                    if (jRep.has("maps")) {
                        jMaps = jRep.getJSONArray("maps");
                    }
                    // Without a "pages" array a single page is still built from the photo entries
                    // at the start of the array.
                    for (int i = 0; i < pageCount; i++) {
                        ReportPage page = new ReportPage();
                        page.filePaths = new String[pageSize];
                        page.names = new String[pageSize];

                        if(jGeoPhotos != null)
                        for (int j = 0; j < pageSize; j++) {
                            // isNull is true both for a JSON null and for an index past the end of
                            // the array, so short photo arrays leave empty slots rather than
                            // failing.
                            if(jGeoPhotos.isNull(i * pageSize + j)) continue;
                            JSONObject jGeoPhoto = jGeoPhotos.getJSONObject(i * pageSize + j);
                            if (jGeoPhoto.has("uri")) {
                                String uri = jGeoPhoto.getString("uri");
                                if (uri != null && uri.startsWith("file://")) {
                                    uri = uri.substring(7);
                                    if (uri.startsWith("../")) {
                                        File resolved = new File(fileRep.getParent(), uri);
                                        try {
                                            uri = resolved.getCanonicalPath();
                                        } catch (IOException e) { }
                                    }
                                    page.names[j] = uri;
                                    // names gets the full path and filePaths only the text after
                                    // the last '/', e.g. ".../geophotos/a.jpg" gives "a.jpg".
                                    page.filePaths[j] = uri.substring(uri.lastIndexOf('/') + 1, uri.length());
                                }
                            }
                        }

                        // No more than two layouts are read, and the same ones go to every page.
                        if(jMaps != null){
                            int mapsC = jMaps.length();
                            if(mapsC > 2) mapsC = 2;
                            page.layouts = new ReportFile[mapsC];
                            for(int j = 0; j < mapsC;j++){
                                JSONObject jMap = jMaps.getJSONObject(j);
                                if (jMap.has("uri")) {
                                    page.layouts[j] = new ReportFile(jMap.getString("uri"));
                                }
                            }
                        }

                        // Only the page title is read for version 1; the photo and map slots come
                        // from the fixed positions above.
                        if(jPages != null){
                            JSONObject jPage = jPages.getJSONObject(i);
                            if (jPage.has("tags")) {
                                page.title = jPage.getString("tags");
                            }
                            
                        }

                        report.addPage(page);
                    }
                    break;
                // Version 3 is the layout that createCachedReport writes; each page lists the
                // positions of its photos and maps in the top-level arrays.
                case 3:
                    jRep = json.getJSONObject("report");
                    if (jRep.has("name")) {
                        report.setComment(jRep.getString("name"));
                    }
                    if (jRep.has("filename")) {
                        report.setProjectName(jRep.getString("filename"));
                    }
                    if (jRep.has("project")) {
                        report.setType(jRep.getString("project"));
                    }
                    if (jRep.has("author")) {
                        report.setFileName(jRep.getString("author"));
                    }
                    if (jRep.has("comment")) {
                        report.setNote(jRep.getString("comment"));
                    }
                    if (jRep.has("logo")) {
                        report.setAddress(jRep.getString("logo"));
                    }
                    if (jRep.has("selection")) {
                        report.setSubtitle(jRep.getString("selection"));
                    }
                    if (jRep.has("form")) {
                        report.setReportForm(jRep.getInt("form"));
                    }
                    // Unlike version 1, the photos-per-page value is passed to the report only
                    // when "count_mode" is present; otherwise the page arrays are sized 1.
                    pageSize = 1;
                    if (jRep.has("count_mode")) {
                        pageSize = jRep.getInt("count_mode");
                        report.setPhotosPerPage(pageSize);
                    }
                    if (jRep.has("location")) {
                        report.setTitle(jRep.getString("location"));
                    }
                    jPages = null;
                    pageCount = 1;
                    if (jRep.has("pages")) {
                        jPages = jRep.getJSONArray("pages");
                        pageCount = jPages.length();
                    }
                    jGeoPhotos  = null;
                    if (jRep.has("geophotos")) {
                        jGeoPhotos = jRep.getJSONArray("geophotos");
                    }
                    jMaps = null;
                    if (jRep.has("maps")) {
                        jMaps = jRep.getJSONArray("maps");
                    }
                    // Without a "pages" array each page stays empty, because photos and maps are
                    // reached only through the page entries.
                    for (int i = 0; i < pageCount; i++) {
                        ReportPage page = new ReportPage();
                        page.filePaths = new String[pageSize];
                        page.names = new String[pageSize];

                        if(jPages != null){
                            JSONObject jPage = jPages.getJSONObject(i);
                            if (jPage.has("tags")) {
                                page.title = jPage.getString("tags");
                            }
                            if (jPage.has("photos on page")) {
                                page.photoCount = jPage.getInt("photos on page");
                            }
                            // Slot j follows the order of the page's list, not the stored id, so
                            // referenced photos fill slots from 0. A list longer than pageSize
                            // goes past the page arrays and ends in the exception handler.
                            if (jPage.has("geophotos")) {
                                JSONArray jPhotos = jPage.getJSONArray("geophotos");
                                for (int j = 0; j < jPhotos.length(); j++) {
                                    int photo = jPhotos.getInt(j);
                                    // A reference to a null entry or to a position past the end of
                                    // the array leaves the slot empty.
                                    if(jGeoPhotos.isNull(photo)) continue;
                                    JSONObject jGeoPhoto = jGeoPhotos.getJSONObject(photo);
                                    if (jGeoPhoto.has("uri")) {
                                        String uri = jGeoPhoto.getString("uri");
                                        if (uri != null && uri.startsWith("file://")) {
                                            uri = uri.substring(7);
                                            if (uri.startsWith("../")) {
                                                File resolved = new File(fileRep.getParent(), uri);
                                                try {
                                                    uri = resolved.getCanonicalPath();
                                                } catch (IOException e) { }
                                            }
                                            page.names[j] = uri;
                                            page.filePaths[j] = uri.substring(uri.lastIndexOf('/') + 1, uri.length());
                                        }
                                    }
                                }
                            }
                            // layouts is sized by the page's own list, so a page that references
                            // one map gets an array of length one.
                            if (jPage.has("maps")) {
                                JSONArray jMapLinks = jPage.getJSONArray("maps");
                                int mapsC = jMapLinks.length();
                                page.layouts = new ReportFile[mapsC];
                                for(int j = 0; j < mapsC;j++){
                                    int map = jMapLinks.getInt(j);
                                    if (jMaps.isNull(map)) continue;
                                    JSONObject jMap = jMaps.getJSONObject(map);
                                    if (jMap.has("uri")) {
                                        page.layouts[j] = new ReportFile(jMap.getString("uri"));
                                    }
                                }
                            }
                            
                        }
                        report.addPage(page);
                    }
                    break;
            }
        } catch (JSONException e) {
            // Both failure paths drop the report and print the trace, so callers see only null.
            report = null;
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            report = null;
            e.printStackTrace();
        }
        return report;
    }
    
    /**
     * Only keys that already exist are changed, so a version 1 file, which has no "filename",
     * keeps just its new "name". The filename is derived by adding ".grpt" to the new name.
     */
    public static boolean renameReport(File file, String name) {
        JSONObject jFile = JsonFiles.readJsonObject(file);
        boolean result = false;
        if (jFile != null) {
            try {
                JSONObject jRep = jFile.getJSONObject("report");
                if (jRep.has("name")) {
                    jRep.put("name", name);
                }
                if (jRep.has("filename")) {
                    jRep.put("filename", name + ".grpt");
                }
                // The file is rewritten as indented JSON, four spaces per level, and the result is
                // true only if the write succeeds.
                String data = jFile.toString(4);
                if (data != null) {
                    result = FileUtils.writeText(file, data);
                }
            } catch (JSONException e) {
                //ignored;
            }
        }
        
        return result;
    }
}
