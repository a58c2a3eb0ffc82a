/*
 * Round-trip tests for the app's storage files, run under Robolectric with the application
 * context. Each test writes one kind of file through a storage helper (project data, geodomain
 * filter row, tag group, geoobject, cached report), reads it back through the matching loader and
 * compares the result field by field. A change to only a writer or only a reader therefore shows
 * up as a mismatch. The tests share no state but the context. The two report tests build their
 * pages with the page helper at the end.
 */
package ru.zalritia.android.geocam.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.attribute.TagFileData;
import ru.zalritia.android.geocam.attribute.TagInfo;
import ru.zalritia.android.geocam.geoobjects.GeoPoint2;
import ru.zalritia.android.geocam.geoobjects.GeoobjectData;
import ru.zalritia.android.geocam.report.ReportData;
import ru.zalritia.android.geocam.report.ReportFile;
import ru.zalritia.android.geocam.report.ReportPage;

@RunWith(RobolectricTestRunner.class)
public class StorageFilesTest {
    /**
     * Robolectric's application context, used by the helpers that create files and for the cache
     * folder that the geoobject and report tests write into.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void projectDataFileKeepsGroupAndMaps() {
        // The fully qualified ProjectFiles is the app-level class. The unqualified ProjectFiles on
        // the setter lines resolves to this package's own class of that name, because the
        // app-level one is not imported. The import must succeed before the data file is looked up
        // and edited.
        assertTrue(ru.zalritia.android.geocam.ProjectFiles.importProject(context, "Survey"));
        File dir = ru.zalritia.android.geocam.ProjectFiles.getProjectDir("Survey");
        File data = ru.zalritia.android.geocam.ProjectFiles.getProjectDataFile(dir);
        assertTrue(ProjectFiles.setProjectGroup(data, "Trees"));
        // The empty middle map name is not expected back: loadProject should give only Paris.smap
        // and Moscow.smap, in the order they were passed.
        assertTrue(ProjectFiles.setProjectMaps(data, "Paris.smap", "", "Moscow.smap"));
        ProjectInfo project = ru.zalritia.android.geocam.ProjectFiles.loadProject(dir);
        assertEquals("Survey", project.name);
        assertEquals("Trees", project.tagName);
        assertArrayEquals(new String[] {"Paris.smap", "Moscow.smap"}, project.smapNames);
    }

    @Test
    public void geodomainFileKeepsFilterRow() {
        ContentValues values = new ContentValues();
        values.put("name", "Centre");
        values.put("states", 3);
        values.put("lat", 55750000);
        values.put("lon", 37620000);
        values.put("lat_span", 100000);
        values.put("lon_span", 200000);
        // assertEquals on whole ContentValues compares each key's value with equals. The read-back
        // row must therefore give start and end back as Long and the other numbers as Integer, not
        // just equal numbers.
        values.put("start", 1500000000000L);
        values.put("end", 1600000000000L);
        // createGeodomainFile returns the file that goes straight into readGeodomain. Because the
        // whole rows are compared, the read must give exactly the keys put here, with none extra.
        ContentValues read = GeodomainFiles.readGeodomain(GeodomainFiles.createGeodomainFile(context, values));
        assertEquals(values, read);
    }

    @Test
    public void geodomainWithoutTimeRangeIsWritten() {
        ContentValues values = new ContentValues();
        values.put("name", "Anytime");
        values.put("states", 1);
        values.put("lat", 1);
        values.put("lon", 2);
        values.put("lat_span", 3);
        values.put("lon_span", 4);
        // With null start and end, the read-back row is expected to leave both keys out rather
        // than hold nulls.
        values.putNull("start");
        values.putNull("end");
        ContentValues read = GeodomainFiles.readGeodomain(GeodomainFiles.createGeodomainFile(context, values));
        assertEquals("Anytime", read.getAsString("name"));
        assertTrue(!read.containsKey("start") && !read.containsKey("end"));
    }

    @Test
    public void groupFileKeepsTagsAndValues() {
        // The label and icon name passed here come back as the label and comment of TagFileData,
        // as asserted below.
        File file = GroupFiles.createGroupFile(context, "Trees", "tree.png");
        TagInfo tag = new TagInfo();
        tag.name = "Kind";
        tag.iconPath = "kind.png";
        tag.sortIndex = 1;
        tag.labelIndex = 2;
        // values, labels and ids are parallel arrays of two entries each, and all three are
        // compared element by element after the read.
        tag.values = new String[] {"oak", "pine"};
        tag.labels = new String[] {"oak.png", "pine.png"};
        tag.ids = new String[] {"broadleaf", "conifer"};
        ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
        tags.add(tag);
        assertTrue(GroupFiles.saveTags(file, tags));
        TagFileData group = GroupFiles.readGroup(file);
        assertEquals("Trees", group.label);
        assertEquals("tree.png", group.comment);
        // The tags list is cast to TagInfo, so the reader must fill it with TagInfo objects. A
        // missing tag gives IndexOutOfBoundsException rather than a failed assertion.
        TagInfo read = (TagInfo) group.tags.get(0);
        assertEquals("Kind", read.name);
        assertEquals("kind.png", read.iconPath);
        assertEquals(1, read.sortIndex);
        assertEquals(2, read.labelIndex);
        assertArrayEquals(tag.values, read.values);
        assertArrayEquals(tag.labels, read.labels);
        assertArrayEquals(tag.ids, read.ids);
    }

    @Test
    public void geoobjectFileKeepsPolygon() {
        // The geoobject file sits in the cache folder. createFile gets description, notes, version
        // 3 and the tag string, and each is read back below.
        File file = new File(context.getCacheDir(), "area.gobj");
        assertNotNull(GeoObjectFiles.createFile(context, file, "Area 1", "north field", 3, "Lenina 1"));
        GeoPoint2 p = new GeoPoint2();
        p.name = "1";
        p.height = 2f;
        p.latitude = 55.5f;
        p.latitudeAccuracy = 3f;
        p.longitude = 37.25f;
        p.longitudeAccuracy = 4f;
        p.altitude = 150f;
        p.altitudeAccuracy = 5f;
        ArrayList<GeoPoint2> points = new ArrayList<GeoPoint2>();
        points.add(p);
        assertTrue(GeoObjectFiles.setPoints(file, points));
        // Six floats carrying the same values as point p: latitude and its accuracy, longitude and
        // its accuracy, altitude and its accuracy.
        float[] location = {55.5f, 3f, 37.25f, 4f, 150f, 5f};
        assertTrue(GeoObjectFiles.setLocation(file, location));
        assertTrue(GeoObjectFiles.setProperties(file, new int[] {255, 0, 0}, 3));
        GeoobjectData data = GeoObjectFiles.load(file, false);
        assertEquals("Area 1", data.description);
        assertEquals("north field", data.notes);
        assertEquals("Lenina 1", data.tag);
        assertEquals(3, data.version);
        // A delta of 0f asks for exact float equality. That holds because every value used (55.5,
        // 37.25, 150 and the small accuracies) is exactly representable in binary.
        assertArrayEquals(location, data.weights, 0f);
        assertArrayEquals(new int[] {255, 0, 0}, data.indices);
        // The points written by setPoints come back in data.normals, which must hold GeoPoint2
        // objects.
        GeoPoint2 q = (GeoPoint2) data.normals.get(0);
        assertEquals("1", q.name);
        assertArrayEquals(new float[] {2f, 55.5f, 3f, 37.25f, 4f, 150f, 5f},
                new float[] {q.height, q.latitude, q.latitudeAccuracy, q.longitude, q.longitudeAccuracy, q.altitude, q.altitudeAccuracy}, 0f);
    }

    @Test
    public void reportFileKeepsPagesWithDifferentPhotoCounts() throws Exception {
        // Photos and reports go under a folder named after the project "p", the same name given to
        // setProjectName below.
        File photos = new File(context.getCacheDir(), "p/geophotos");
        File reports = new File(context.getCacheDir(), "p/reports");
        photos.mkdirs();
        reports.mkdirs();
        String[] names = {"a.jpg", "b.jpg", "c.jpg"};
        for (String name : names) {
            FileOutputStream out = new FileOutputStream(new File(photos, name));
            // Each photo is a real 8x8 JPEG, so every page path points at an existing image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        ReportData report = new ReportData();
        report.setComment("Walk");
        report.setProjectName("p");
        report.setFileName("walk");
        report.setNote("note");
        report.setAddress("logo.lgpt");
        report.setTitle("Moscow");
        report.setSubtitle("all");
        report.setReportForm(2);
        // Two photos per page while the second page holds only one, so the file must keep each
        // page's own photo count.
        report.setPhotosPerPage(2);
        report.addPage(page("First", photos, "a.jpg", "b.jpg"));
        report.addPage(page("Second", photos, "c.jpg"));
        // createCachedReport writes into the reports folder and returns the file that loadReport
        // reads back.
        ReportData read = ReportFiles.loadReport(ReportFiles.createCachedReport(report, reports));
        assertEquals("Walk", read.getComment());
        assertEquals("p", read.getProjectName());
        assertEquals("walk", read.getFileName());
        assertEquals("note", read.getNote());
        assertEquals("logo.lgpt", read.getAddress());
        assertEquals("Moscow", read.getTitle());
        assertEquals("all", read.getSubtitle());
        assertEquals(2, read.getReportForm());
        assertEquals(2, read.getPhotosPerPage());
        assertEquals(2, read.getPageCount());
        assertEquals("Second", read.getPageTitle(1));
        // getPhoto(page, index) is expected to give the bare file name, although the page helper
        // stores full paths in names.
        assertEquals("a.jpg", read.getPhoto(0, 0).name);
        assertEquals("b.jpg", read.getPhoto(0, 1).name);
        assertEquals("c.jpg", read.getPhoto(1, 0).name);
    }

    @Test
    public void reportFileKeepsTheMapOfALaterPage() throws Exception {
        File reports = new File(context.getCacheDir(), "m/reports");
        reports.mkdirs();
        ReportData report = new ReportData();
        // Both pages here carry no photos. Only the second page gets a layout, so the test shows
        // that a map set on a later page, not just the first, survives the round trip.
        report.setPhotosPerPage(1);
        report.addPage(page("First", reports));
        ReportPage second = page("Second", reports);
        second.layouts = new ReportFile[] {new ReportFile("osm:55.75,37.61,z15")};
        report.addPage(second);
        ReportData read = ReportFiles.loadReport(ReportFiles.createCachedReport(report, reports));
        // The layout string comes back as the title of the first ReportFile of page index 1.
        assertEquals("osm:55.75,37.61,z15", read.getPageLayouts(1)[0].getTitle());
    }

    /**
     * Builds a page whose photoCount is the number of names. names gets each name joined to dir,
     * and filePaths keeps the var-args array itself. For example, dir .../p/geophotos with "a.jpg"
     * gives names[0] = .../p/geophotos/a.jpg and filePaths[0] = "a.jpg". With no names, both
     * arrays are empty.
     */
    private static ReportPage page(String title, File dir, String... names) {
        ReportPage page = new ReportPage();
        page.title = title;
        page.photoCount = names.length;
        page.names = new String[names.length];
        page.filePaths = names;
        for (int i = 0; i < names.length; i++) {
            page.names[i] = new File(dir, names[i]).getPath();
        }
        return page;
    }
}
