/*
 * Exercises the project store over a fresh helper in each test. A project, its report and a linked
 * filter are written, then read back from both sides of the link. A name lookup is tried as the
 * store's first call. A database stamped version 1 is opened and upgraded. The @Before step resets
 * the singleton, so each test gets its own helper.
 */
package ru.zalritia.android.geocam.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectStoreTest {
    private ProjectStore store;

    @Before
    public void freshStore() throws Exception {
        // The store is a process-wide singleton that keeps its first helper; each test gets its own.
        Field f = ProjectStore.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Nulling the static field makes the next getInstance call build a new store.
        f.set(null, null);
        store = ProjectStore.getInstance();
        // Every store call in the tests relies on this helper being set first.
        store.setSchema(new GeocamDbHelper(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void projectReportAndLinkedFilterAreWrittenAndReadBack() {
        ContentValues p = new ContentValues();
        p.put("name", "Survey");
        long projectId = store.insertProject(p);
        // An id above zero sets the new project apart from the default one, whose id is 0.
        assertTrue(projectId > 0);
        store.setActiveProject(projectId);
        assertEquals("Survey", store.getActiveProject().name);

        ContentValues r = new ContentValues();
        r.put("project_id", projectId);
        r.put("name", "1");
        r.put("image", "1.jpg");
        assertTrue(store.insertReport(r) >= 0);
        Cursor c = store.queryReports(projectId, new String[] {"name", "image"});
        assertTrue(c.moveToFirst());
        assertEquals("1", c.getString(0));
        assertEquals("1.jpg", c.getString(1));
        c.close();

        ContentValues fv = new ContentValues();
        fv.put("name", "Moscow");
        fv.put("states", 1);
        // Coordinates are integers: 55750000 is 55.75 scaled by a million, and it is read back
        // unchanged below.
        fv.put("lat", 55750000);
        fv.put("lon", 37620000);
        long filterId = store.insertFilter(fv);
        // The trailing 1 is passed again to queryFiltersForProject so that the query finds this
        // link.
        store.setLinkedFilters(projectId, new long[] {filterId}, 1);
        // hasProject is true for the filter's name, so it searches filter names.
        assertTrue(store.hasProject("Moscow"));
        c = store.queryFiltersForProject(new String[] {"_id", "name", "lat"}, projectId, 1);
        assertTrue(c.moveToFirst());
        assertEquals(filterId, c.getLong(0));
        assertEquals("Moscow", c.getString(1));
        assertEquals(55750000, c.getInt(2));
        c.close();
        c = store.queryProjectsForFilter(filterId, new String[] {"name"});
        assertTrue(c.moveToFirst());
        assertEquals("Survey", c.getString(0));
        c.close();

        assertTrue(store.deleteProjectById(projectId));
        // Deleting the active project leaves the default project active.
        assertEquals("default", store.getActiveProject().name);
    }

    @Test
    public void filterNameCheckAsFirstCall() {
        assertFalse(store.hasProject("Moscow"));
    }

    @Test
    public void versionOneDatabaseUpgrades() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("geocam.db"), null);
        // Stamping user_version 1 on an existing file makes the helper upgrade the file rather
        // than create it.
        old.setVersion(1);
        old.close();
        GeocamDbHelper helper = new GeocamDbHelper(context);
        helper.getWritableDatabase();
        assertEquals(0L, helper.findProjectId("default"));
        assertEquals(-1L, helper.findFilterId("none"));
    }
}
