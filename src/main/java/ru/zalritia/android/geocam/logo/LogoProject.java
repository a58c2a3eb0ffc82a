/*
 * Holds one editable logo project: two text slots, a shared LogoStyle, an image path, a display
 * name, a note, a type, a visibility flag, and the path it is stored under. Each constructor takes
 * a fresh default name from a counter persisted in the default shared preferences.
 */
package ru.zalritia.android.geocam.logo;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.StringIds;

public final class LogoProject {
    private String filePath;
    private TextStyle firstSlot;
    private String imagePath;
    public String name;
    public String note;
    private TextStyle secondSlot;
    private LogoStyle style;
    public int type;
    public boolean visible;

    // Builds the next default logo name from a counter kept in the preferences
    private static String nextDefaultName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Example: a stored counter of 4 gives id 5, and the name is the prefix string followed by
        // a space and 5. The new value is committed before returning, so every construction uses
        // up one number, even if the project is never saved.
        int id = prefs.getInt("counter_logo", 0) + 1;
        prefs.edit().putInt("counter_logo", id).commit();
        return App.getContext().getString(StringIds.logoNamePrefix) + " " + id;
    }

    public LogoProject(String filePath) {
        this.firstSlot = new TextStyle("");
        this.secondSlot = new TextStyle("");
        this.style = new LogoStyle();
        this.imagePath = "";
        this.visible = true;
        this.name = nextDefaultName();
        // Here filePath is treated as a directory, and the stored path is that directory plus
        // name.lgpt.
        this.filePath = new File(filePath, this.name + ".lgpt").getPath();
        this.type = 0;
        this.note = "";
    }

    /**
     * The byte argument is not read. This form keeps filePath exactly as given and leaves visible
     * at its default of false.
     */
    public LogoProject(String filePath, byte unused) {
        this.firstSlot = new TextStyle("");
        this.secondSlot = new TextStyle("");
        this.style = new LogoStyle();
        this.imagePath = "";
        this.name = nextDefaultName();
        this.filePath = filePath;
        this.type = 0;
        this.note = "";
    }

    public final String getImagePath() {
        return this.imagePath;
    }

    /**
     * Only 0 and 1 are valid; any other index returns null.
     */
    public final TextStyle getSlot(int index) {
        switch (index) {
            case 0:
                return this.firstSlot;
            case 1:
                return this.secondSlot;
            default:
                return null;
        }
    }

    /**
     * Indexes other than 0 and 1 are ignored without any effect.
     */
    public final void setSlot(int index, TextStyle style) {
        switch (index) {
            case 0:
                this.firstSlot = style;
                return;
            case 1:
                this.secondSlot = style;
                return;
            default:
                return;
        }
    }

    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public final void setStyle(LogoStyle style) {
        this.style = style;
    }

    public final LogoStyle getStyle() {
        return this.style;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final String getFilePath() {
        return this.filePath;
    }
}
