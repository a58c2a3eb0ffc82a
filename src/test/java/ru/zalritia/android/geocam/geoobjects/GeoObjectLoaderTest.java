/*
 * Loads the two sample models in the models folder through GeoObjectLoader and checks the flat
 * point list it returns. For each ground face the list holds a leading entry whose x equals how
 * many corners follow, then those corners, then one closing entry. The 3DS test also opens the
 * model's texture stream and compares it with the file on disk.
 */
package ru.zalritia.android.geocam.geoobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.zalritia.android.geocam.App;

@RunWith(RobolectricTestRunner.class)
public class GeoObjectLoaderTest {

	/** The sample cube 2x2.obj, copied at start, stands on one 2 by 2 face. */
	@Test
	public void sampleObjModelReadsIntoItsGroundFace() {
		File model = new File(App.getModelsDir(), "2x2.obj");
		assertTrue(GeoObjectLoader.isValidFile(model));
		// The cube's 2 by 2 face is centred on the origin, so each corner lies at plus or minus 1
		// on both axes, and only absolute values are compared.
		ArrayList points = GeoObjectLoader.loadPoints(model, false);
		assertEquals(6, points.size());
		assertEquals(4f, ((Point2) points.get(0)).x, 0f);
		for (int i = 1; i <= 4; i++) {
			Point2 corner = (Point2) points.get(i);
			assertEquals(1f, Math.abs(corner.x), 1e-6f);
			assertEquals(1f, Math.abs(corner.y), 1e-6f);
		}
		assertEquals(2f, ((Point2) points.get(5)).x, 1e-6f);
	}

	/** The sample figure vincent.3DS stands on two triangles 0.6 by 0.4; its texture comes along. */
	@Test
	public void sample3dsModelReadsIntoItsGroundTriangles() throws Exception {
		File model = new File(App.getModelsDir(), "vincent.3DS");
		assertTrue(GeoObjectLoader.isValidFile(model));
		ArrayList points = GeoObjectLoader.loadPoints(model, false);
		assertEquals(9, points.size());
		for (int face = 0; face < 2; face++) {
			// Face headers sit at indices 0 and 4, and their corners at 1 to 3 and 5 to 7; half of
			// 0.6 by 0.4 gives the 0.3 and 0.2 checked.
			assertEquals(3f, ((Point2) points.get(face * 4)).x, 0f);
			for (int i = 1; i <= 3; i++) {
				Point2 corner = (Point2) points.get(face * 4 + i);
				assertEquals(0.3f, Math.abs(corner.x), 1e-6f);
				assertEquals(0.2f, Math.abs(corner.y), 1e-6f);
			}
		}
		assertEquals(1.8f, ((Point2) points.get(8)).x, 1e-6f);

		long[] sizes = new long[2];
		String[] names = new String[2];
		InputStream[] streams = GeoObjectLoader.openStreams(6, model, sizes, names);
		assertEquals("vin.png", names[0]);
		assertEquals(new File(App.getModelsDir(), "vin.png").length(), sizes[0]);
		// 0x89 is the first byte of the PNG signature, so the stream starts at the texture's first
		// byte.
		assertEquals(0x89, streams[0].read());
		streams[0].close();
	}
}
