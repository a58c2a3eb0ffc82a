/*
 * Computes where a geo object falls on the camera image and how far away it is, from camera and
 * object coordinates and the device orientation. Coordinate arrays hold latitude at 0, longitude
 * at 2 and altitude at 4. computeOffsets keeps intermediate values in static fields and writes
 * into cameraCoords[4], and into orientationData[0] when northCorrection is set. It returns pixel
 * offsets {x, y}, the distance, and the arc lengths matching both offsets.
 */
package ru.zalritia.android.geocam.geoobjects;

import android.location.Location;

import ru.zalritia.android.geocam.cam.CameraActivity;

public final class ObjectScreenOffset {   
    
    private static float distance       = 0;
    private static float horizontalSightAngle;
    private static float scaleX         = 0;
    private static float scaleY         = 0;
    public static float  scale          = 4;
    public static boolean northCorrection;
    
    private static CameraActivity cameraActivity;   
    
    /**
     * Sets the shared scale and activity used by all later calls.
     */
    public static void configure(float scaleFactor, CameraActivity activity) {
        scale = scaleFactor;
        cameraActivity = activity;
    }
   
    
    
    public static float[] computeOffsets(float realXFOV, float realYFOV, float[] objectCoords,
                                  float[] cameraCoords, float[]  orientationData,
                                  int imageWidth, int imageHeight, int modelWidth, int modelHeight) {
        
        float offsetX;
        float realXFOVScaled;
        float realYFOVScaled;
        scaleX = imageWidth;
        scaleY = imageHeight;

        // A horizontal FOV above 90° is replaced by 55° by 45°, with 55 on the wider axis.
        if (realXFOV > 90) {
            if (realXFOV >= realYFOV) {
                realXFOVScaled = 55;
                realYFOVScaled = 45;
            }
            else {
                realXFOVScaled = 45;
                realYFOVScaled = 55;
            }
        }
        else {
            realXFOVScaled = realXFOV;
            realYFOVScaled = realYFOV;
        }

        if (northCorrection == true) {
            if (orientationData[0] < 0) {
                orientationData[0] += 360;
            }
        }

        // Height not needed
        cameraCoords[4] = 0;
        
        Location currentLocation = new Location("current");
        Location objectLocation  = new Location("object");
        currentLocation.setLatitude(cameraCoords[0]);
        currentLocation.setLongitude(cameraCoords[2]);
        currentLocation.setAltitude(cameraCoords[4]);
        
        objectLocation.setLatitude(objectCoords[0]);
        objectLocation.setLongitude(objectCoords[2]);
        objectLocation.setAltitude(objectCoords[4]);
        
        float[] arr = new float[5];

        float objectAzimut;
        objectAzimut = currentLocation.bearingTo(objectLocation);
        // bearing comes in -180..180, bring it to 0..360
        if (objectAzimut < 0) objectAzimut += 360;
        
        distance = currentLocation.distanceTo(objectLocation);
        arr[2] = distance;
        
        // sight
        float verticalSightAngle;

        // The sight angle is half the FOV without model size, otherwise the larger angle subtended
        // by half the model; it never drops below half the FOV.
        if ( (modelWidth <= 0) || (modelHeight <= 0) ) {
            horizontalSightAngle = realXFOVScaled / 2;
        }
        else {                
            verticalSightAngle = (float)Math.toDegrees(Math.atan2(
                                                       modelHeight/2, distance));
            horizontalSightAngle = (float)Math.toDegrees(Math.atan2(
                                                         modelWidth/2, distance));
            if ( verticalSightAngle > horizontalSightAngle ) {
                // sight angle
               horizontalSightAngle = verticalSightAngle;
            }
        }
        
        if (horizontalSightAngle < realXFOVScaled / 2) {
            horizontalSightAngle = realXFOVScaled / 2;
        }    	

        float objectAzimutAngle = orientationData[0];        

        // Near north the difference is wrapped: with a half FOV of 30, azimuth 350 and heading 10
        // give -20 instead of 340, while azimuth 5 and heading 355 give 10.
        offsetX = objectAzimut - objectAzimutAngle;
        // handle the wrap-around at north
        if ((objectAzimut >= (360 - horizontalSightAngle)) &&
            (objectAzimutAngle <= (0 + horizontalSightAngle)) ) {
            offsetX = objectAzimut - 360 - objectAzimutAngle;
        }

        if ((objectAzimut <= (0 + horizontalSightAngle)) &&
            (objectAzimutAngle >= (360 - horizontalSightAngle))) {
            offsetX = 360 - objectAzimutAngle + objectAzimut;
        }                

        // This reduces to 2πd/360, the arc length in meters per degree at distance d.
        float px_per_th = (float)(Math.PI * 2 * distance *
                      realXFOVScaled / 360) / realXFOVScaled;

        // Degrees are turned into pixels by image size over FOV: width 1920, FOV 60 and offset -20
        // give -640 px.
        arr[0] = scaleX * (offsetX) / realXFOVScaled;
        arr[3] = px_per_th * (offsetX);

        // up-down
        float objectPitch = orientationData[1];

        if (Float.isNaN(cameraCoords[4]) || Float.isInfinite(cameraCoords[4])) {
            cameraCoords[4] = 0;
        }

        float pitchAngle = (float)Math.toDegrees(Math.atan2(
                                                 Math.abs(objectCoords[4]), distance));
        
        // The elevation to the object, signed by its altitude, is added to the device pitch.
        float objectPitchAngle = (objectCoords[4] < 0 ? -pitchAngle : pitchAngle) + objectPitch;
        
        float px_per_pitch = (float)(Math.PI * 2 * distance * realYFOVScaled / 360) / realYFOVScaled;
        
        // set offset on screen
        arr[1] = scaleY * (objectPitchAngle) / realYFOVScaled;
        arr[4] = objectPitchAngle * px_per_pitch;

        return arr;
    }
    
}
