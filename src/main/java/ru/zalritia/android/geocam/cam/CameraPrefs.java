/*
 * Fits the camera preference screen to what the device's Camera.Parameters support. configure
 * filters picture sizes by aspect ratio, sorts them largest first and turns them into display
 * strings. It trims the flash and focus lists to supported modes and removes a preference, even
 * from a nested group, when nothing usable is left. Because the display string is also the stored
 * value, applyPictureSize parses it back into width and height to set the size.
 */
package ru.zalritia.android.geocam.cam;

import android.hardware.Camera;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.FileSort;

public final class CameraPrefs {
	/**
	 * Labels each size with its megapixels. Values of 1.0 or more are rounded half-up to one
	 * decimal and printed with none, so 4032x3024 (12.19) gives 12.2 and prints "12". Smaller
	 * sizes are recomputed unrounded and printed with one decimal, so 640x480 (0.3072) prints
	 * "0.3".
	 */
	private static List toDisplayStrings(List sizes) {
		List displayStrings = new ArrayList();
        for (Iterator iterator = (sizes).iterator(); iterator.hasNext(); ) {
        	Camera.Size size = (Camera.Size)iterator.next();
        	double megapixelsDouble = size.width * size.height * 0.000001D;
            BigDecimal megapixelsBig = new BigDecimal(megapixelsDouble);
            megapixelsBig = megapixelsBig.setScale(1, RoundingMode.HALF_UP);
            megapixelsDouble = megapixelsBig.doubleValue();
            // The test uses the rounded value, so 0.96 MP becomes 1.0 and takes the whole-number
            // branch.
            if (megapixelsDouble >= 1.0D) {
            	displayStrings.add(String.format("%dx%d (%.0f %s)", new Object[] {
            		size.width, size.height, megapixelsDouble, 
            		App.getContext().getString(StringIds.megapixels)}));
            } else {
            	megapixelsDouble = size.width * size.height * 0.000001D;
            	displayStrings.add(String.format("%dx%d (%.1f %s)", new Object[] {
            		size.width, size.height, megapixelsDouble, 
                	App.getContext().getString(StringIds.megapixels)}));
            }
        }
        return displayStrings;
	}
	
    /**
     * With null parameters, the picture size, flash mode and focus mode preferences are all
     * removed.
     */
    public static void configure(PreferenceGroup preferenceGroup, Camera.Parameters params, int aspectX, int aspectY) {
        ListPreference pictureSize = (ListPreference)preferenceGroup.findPreference("pref_camera_picturesize_key");
        ListPreference flashMode = (ListPreference)preferenceGroup.findPreference("pref_camera_flashmode_key");
        ListPreference focusMode = (ListPreference)preferenceGroup.findPreference("pref_camera_focusmode_key");

        if(params == null) {
            removePreferenceRecursive(preferenceGroup, pictureSize);
            removePreferenceRecursive(preferenceGroup, flashMode);
            removePreferenceRecursive(preferenceGroup, focusMode);
            return;
        }
        if(pictureSize != null) {
            List sizes = params.getSupportedPictureSizes();
            List filteredSizes = new ArrayList();
            for (Iterator iterator = (sizes).iterator(); iterator.hasNext(); ) {
            	Camera.Size size = (Camera.Size)iterator.next();
                // Keeps sizes whose height is within 10 px of width * aspectX / aspectY; with 3
                // and 4, 4000x3000 gives 3000 and matches.
                float sizeEst = (float)((double)size.width / (double)aspectY * 1.0D * (double)aspectX);
                if (sizeEst > size.height - 10 && sizeEst < size.height + 10) {
                	filteredSizes.add(size);
                }
            }
            // The filtered list is used only when at least three sizes match; otherwise every
            // supported size is offered.
            if (filteredSizes.size() >= 3) {
                sizes = filteredSizes;
            }
            // Largest first, ordered by width, then height.
            Collections.sort(sizes, new SizeComparator(FileSort.DESCENDING));
            List displayStrings = toDisplayStrings(sizes);
            // The same strings serve as entries and values, so the saved value is the label that
            // applyPictureSize parses.
            String strings[] = (String[])displayStrings.toArray(new String[displayStrings.size()]);
            pictureSize.setEntries(strings);
            pictureSize.setEntryValues(strings);
            // A stored size no longer offered falls back to the first entry, the largest size.
            if(pictureSize.findIndexOfValue(pictureSize.getValue()) == -1) {
                pictureSize.setValueIndex(0);
            }
        }
        if(flashMode != null) {
            List list = params.getSupportedFlashModes();
            CameraPrefs.filterPreference(preferenceGroup, flashMode, list);
        }
        if(focusMode != null) {
            List supportedFocusModes = params.getSupportedFocusModes();
            CameraPrefs.filterPreference(preferenceGroup, focusMode, supportedFocusModes);
        }
    }

    /**
     * Keeps only the entries whose value appears in the supported list. The preference is removed
     * when the list is null, holds one value or none, or shares no value with the entries.
     */
    private static void filterPreference(PreferenceGroup preferenceGroup, ListPreference preference, List list) {
        if (list != null && list.size() > 1) {
            CharSequence entries[] = preference.getEntries();
            CharSequence entryValues[] = preference.getEntryValues();
            ArrayList filteredEntries = new ArrayList();
            ArrayList filteredEntryValues = new ArrayList();
            for (int i = 0, n = entryValues.length; i < n; i++) {
                if (list.indexOf(entryValues[i].toString()) != -1) {
                    filteredEntries.add(entries[i]);
                    filteredEntryValues.add(entryValues[i]);
                }
            }
            int m = filteredEntries.size();
            if (m == 0) {
                removePreferenceRecursive(preferenceGroup, preference);
                return;
            }
			CharSequence entriesArray[] = (CharSequence[])filteredEntries.toArray(new CharSequence[m]);
			CharSequence entryValuesArray[] = (CharSequence[])filteredEntryValues.toArray(new CharSequence[m]);
            preference.setEntries(entriesArray);
            preference.setEntryValues(entryValuesArray);
            // When the current value was filtered out, the first remaining entry is selected.
            if(preference.findIndexOfValue(preference.getValue()) == -1) {
                preference.setValueIndex(0);
                return;
            }
        } else {
            removePreferenceRecursive(preferenceGroup, preference);
        }
    }

    /**
     * Tries the group's direct children first, then searches nested groups depth first; it stops
     * at the first removal and returns false if the preference is not found.
     */
    private static boolean removePreferenceRecursive(PreferenceGroup group, Preference preference) {
        if (group.removePreference(preference)) {
            return true;
        }
        int preferenceCount = group.getPreferenceCount(); 
        for (int i = 0; i < preferenceCount; i++) {
            Preference preference1 = group.getPreference(i);
            if ((preference1 instanceof PreferenceGroup) 
	           && removePreferenceRecursive((PreferenceGroup)preference1, preference)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses labels such as "1600x1200 (2 ...)": the width comes before 'x' and the height runs
     * from after 'x' to the first space or the end. It returns true only when an equal supported
     * size is found and set. A key without 'x' returns false, and non-numeric parts make parseInt
     * throw.
     */
    public static boolean applyPictureSize(String key, List values, Camera.Parameters params) {
        if(values == null) {
            return false;
        }
        int index = key.indexOf('x');
        if(index != -1) {
            int width = Integer.parseInt(key.substring(0, index));
            int end = key.indexOf(' ');
            if (end <= 0) {
            	end = key.length();
            }
            int height = Integer.parseInt(key.substring(index + 1, end));
            Iterator iterator = values.iterator();
            Camera.Size size;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }
                size = (Camera.Size)iterator.next();
            } while (size.width != width || size.height != height);
            params.setPictureSize(width, height);
            return true;
        }
        return false;
    }
}
