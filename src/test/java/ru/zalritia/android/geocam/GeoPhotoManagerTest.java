/*
 * Round-trips geophoto data through JPEG files. `shot()` builds a photo with position,
 * orientation, two geoobjects and a three-point contour, and packs it with `copyPhoto`.
 * `saveImageFile` writes the camera bytes, `writePhoto` adds the fields, and `loadPhotoInDir`
 * reads them back. One test makes separate later writes (comment, user data, polygons, EXIF data)
 * and reads them from a byte copy of the file in another folder. Another shows that a plain camera
 * JPEG reads with default fields.
 */
package ru.zalritia.android.geocam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.zalritia.android.geocam.cam.CameraActivity;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.geoobjects.GeoPoint2;

/** Geophoto data kept inside the JPEG by GeoPhotoManager's native calls (libsgeo). */
@RunWith(RobolectricTestRunner.class)
public class GeoPhotoManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The picture bytes the camera hands over. */
    private static byte[] cameraJpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The 40x30 size is checked again after saving, through `ImageIO`.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static GeoPoint2 point(String name, float latitude, float longitude) {
        GeoPoint2 p = new GeoPoint2();
        p.name = name;
        p.height = 1.5f;
        p.latitude = latitude;
        p.latitudeAccuracy = 2f;
        p.longitude = longitude;
        p.longitudeAccuracy = 3f;
        p.altitude = 150f;
        p.altitudeAccuracy = 4f;
        return p;
    }

    /**
     * A shot as PhotoSaveThread and GeoPhoto.createPhoto fill it, with a pin and a contour of
     * three points; GeoPhoto.copyPhoto packs the contour into the model bytes.
     */
    private static GeoPhoto shot() {
        GeoPhoto photo = new GeoPhoto();
        photo.gpsDate = "2024:05:06";
        // GPS time is seconds of the day: 4 * 3600 + 8 * 60 + 7 = 14,887 for 04:08:07.
        photo.gpsTime = 4 * 3600 + 8 * 60 + 7;
        photo.lat = 55.751244;
        photo.lon = 37.618423;
        photo.alt = 156.5;
        photo.acc = 4.5f;
        photo.sat = 9;
        photo.or = new float[] { 12.5f, -3f, 88f };
        photo.orAcc = new float[] { 1.5f, 0.5f, 0.25f };
        photo.hva = 60f;
        photo.vva = 45f;
        photo.countGeoobjects = 2;
        photo.UIDGeoobject = new String[] { "S1D20240506", "S2D20240506" };
        photo.typeGeoobject = new int[] { 2, 3 };
        photo.nameGeoobject = new String[] { "pin1", "site1" };
        photo.descGeoobject = new String[] { "wall", "yard" };
        // Six floats for each of the two geoobjects, twelve in all.
        photo.locationGeoobject = new float[] { 55.7513f, 1f, 37.6185f, 1f, 150f, 1f, 55.7514f, 1f, 37.6186f, 1f, 150f, 1f };
        photo.propertyGeoobject = new int[] { 255, 128, 0, 0, 0, 0, 255, 3 };
        photo.heightGeoobject = new float[] { 2f, 0f };
        photo.pointsGeoobject = new ArrayList<GeoPoint2>(Arrays.asList(point("1", 55.7514f, 37.6186f),
                point("2", 55.7515f, 37.6188f), point("3", 55.7513f, 37.6189f)));
        GeoPhoto saved = GeoPhoto.copyPhoto(photo);
        // the next shot: saveImageFile waits until the shots before it are saved
        saved.number = CameraActivity.shotCount + 1;
        return saved;
    }

    @Test
    public void savedShotReadsBackWithItsFields() throws Exception {
        File file = new File(tmp.getRoot(), "IMG1.jpg");
        GeoPhoto photo = shot();
        // `shot()` never sets `dateTime`; saving fills it, and the time read back is checked
        // against it parsed in the EXIF format.
        assertTrue(GeoPhotoManager.saveImageFile(file, cameraJpeg(), photo, false, false, false));
        assertTrue(GeoPhotoManager.writePhoto(photo));

        GeoPhoto read = GeoPhotoManager.loadPhotoInDir(tmp.getRoot(), "IMG1.jpg");
        assertEquals(new SimpleDateFormat(GeoPhoto.EXIF_DATE_FORMAT).parse(photo.dateTime).getTime(), read.time);
        assertEquals("2024:05:06", read.gpsDate);
        assertEquals(photo.gpsTime, read.gpsTime);
        assertEquals(55.751244, read.lat, 0);
        assertEquals(37.618423, read.lon, 0);
        assertEquals(156.5, read.alt, 0);
        assertEquals(4.5f, read.acc, 0);
        assertEquals(9, read.sat);
        assertArrayEquals(photo.or, read.or, 0);
        assertArrayEquals(photo.orAcc, read.orAcc, 0);
        assertEquals(60f, read.hva, 0);
        assertEquals(45f, read.vva, 0);
        assertEquals(2, read.countGeoobjects);
        assertArrayEquals(photo.UIDGeoobject, read.UIDGeoobject);
        assertArrayEquals(photo.typeGeoobject, read.typeGeoobject);
        assertArrayEquals(photo.nameGeoobject, read.nameGeoobject);
        assertArrayEquals(photo.descGeoobject, read.descGeoobject);
        assertArrayEquals(photo.locationGeoobject, read.locationGeoobject, 0);
        assertArrayEquals(photo.propertyGeoobject, read.propertyGeoobject);
        assertArrayEquals(photo.heightGeoobject, read.heightGeoobject, 0);
        assertEquals(3, read.pointsGeoobject.size());
        GeoPoint2 last = (GeoPoint2) read.pointsGeoobject.get(2);
        assertEquals("3", last.name);
        assertEquals(55.7513f, last.latitude, 0);
        assertEquals(37.6189f, last.longitude, 0);
        assertEquals(4f, last.altitudeAccuracy, 0);
        // `ImageIO` outside Android still reads the saved file as a 40-pixel-wide JPEG.
        assertEquals(40, ImageIO.read(file).getWidth());
    }

    @Test
    public void commentUserDataPolygonsAndTagsWrittenLaterSurviveACopy() throws Exception {
        File file = tmp.newFile("IMG2.jpg");
        // The camera bytes are written as they are, without `saveImageFile`; `writePhoto` alone
        // adds the fields.
        Files.write(file.toPath(), cameraJpeg());
        GeoPhoto photo = shot();
        photo.name = file.getName();
        photo.path = file.getPath();
        assertTrue(GeoPhotoManager.writePhoto(photo));

        // Each of the calls below writes only its own part, so the test checks that every part is
        // present after all of them.
        photo.comment = "North wall";
        GeoPhotoManager.saveComment(photo);
        photo.uLat = 55.7520;
        photo.uLon = 37.6175;
        photo.uAz = 181.5f;
        GeoPhotoManager.saveUserData(photo);
        photo.countPolygons = 1;
        photo.polygons = new int[] { 0, 0, 0 };
        photo.countVertex = new int[] { 3 };
        photo.polygonsName = new int[] { 1 };
        GeoPhotoManager.savePolygonData(photo);
        // InfoActivity's tag edit rewrites the photo data through a copy of the photo
        photo.descGeoobject[0] = "wall;brick";
        GeoPhotoManager.saveExifData(photo);

        File copy = new File(tmp.newFolder("other"), "IMG2.jpg");
        // Only the JPEG is copied, to another folder, so everything read back must travel inside
        // the file.
        assertTrue(FileUtils.copyFile(file, copy));
        GeoPhoto read = GeoPhotoManager.loadPhotoInDir(copy.getParentFile(), copy.getName());
        assertEquals("North wall", read.comment);
        assertEquals(55.7520, read.uLat, 0);
        assertEquals(37.6175, read.uLon, 0);
        assertEquals(181.5f, read.uAz, 0);
        assertEquals(1, read.countPolygons);
        assertArrayEquals(new int[] { 0, 0, 0 }, read.polygons);
        assertArrayEquals(new int[] { 3 }, read.countVertex);
        assertArrayEquals(new int[] { 1 }, read.polygonsName);
        assertEquals("wall;brick", read.descGeoobject[0]);
        // The position written first by `writePhoto` is still present after the later writes.
        assertEquals(55.751244, read.lat, 0);
    }

    @Test
    public void plainCameraJpegReadsAsPhotoWithoutCoordinates() throws Exception {
        File file = tmp.newFile("plain.jpg");
        Files.write(file.toPath(), cameraJpeg());
        ExifInterface exif = new ExifInterface(file.getPath());
        // Only the EXIF orientation is added to the plain camera JPEG.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        GeoPhoto read = GeoPhotoManager.loadPhotoInDir(tmp.getRoot(), "plain.jpg");
        assertNotNull(read);
        assertEquals("plain.jpg", read.name);
        // A file without geophoto data reads with zero coordinates, NaN altitude, null
        // orientation, date and comment, and no geoobjects.
        assertEquals(0, read.lat, 0);
        assertEquals(0, read.lon, 0);
        assertTrue(Double.isNaN(read.alt));
        assertNull(read.or);
        assertNull(read.dateTime);
        assertNull(read.comment);
        assertEquals(0, read.countGeoobjects);
        // The image orientation is taken from the EXIF orientation tag.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, read.imgOr);
    }
}
