/*
 * Opens a new database through the helper and checks that it starts with the default project under
 * id 0, one active project, and -1 for an unknown name.
 */
package ru.zalritia.android.geocam.db;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeocamDbHelperTest {
    @Test
    public void newDatabaseHoldsTheActiveDefaultProject() {
        GeocamDbHelper helper = new GeocamDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(0L, helper.findProjectId("default"));
        // -1 is the not-found answer.
        assertEquals(-1L, helper.findProjectId("none"));
        assertEquals(1L, helper.countActiveProjects());
        db.close();
    }
}
