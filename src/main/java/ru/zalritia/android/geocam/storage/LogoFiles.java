/*
 * Loads and saves a LogoProject as JSON with "type", "version" and a "logo" object. That object
 * holds the image settings, two text slots ("text1", "text2") and a "line" style. Loading does not
 * check the header and fills only the keys present. Saving writes every field, plus a fixed "desc"
 * that loading ignores. The key-to-field mapping must match in both directions, or values move
 * between fields after a round trip.
 */
package ru.zalritia.android.geocam.storage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.logo.LogoProject;
import ru.zalritia.android.geocam.logo.LogoStyle;
import ru.zalritia.android.geocam.logo.TextStyle;

public final class LogoFiles {

    /**
     * Returns null if the file cannot be read as a JSON object or parsing fails.
     */
    public static LogoProject load(final File logoEvents) {

        JSONObject jo = JsonFiles.readJsonObject(logoEvents);
        if (jo != null) {
            return parseLogo(logoEvents, jo);
        }
        else {
            return null;
        }
    }

    /**
     * Each missing key leaves the default from the LogoProject, TextStyle or LogoStyle
     * constructor. A present key with the wrong type throws JSONException, and the result is null.
     */
    private static LogoProject parseLogo(final File logoEvents, JSONObject jo) {
        LogoProject ev = new LogoProject(logoEvents.getPath(), (byte)0);
        try {

            JSONObject jev = jo.getJSONObject("logo");
            if (jev.has("name")) 			ev.name = jev.getString("name");
            if (jev.has("datetime")) 		ev.note = jev.getString("datetime");
            if (jev.has("image")) 			ev.setImagePath(jev.getString("image"));
            // The top-level "margin" maps to type, and save writes type back under the same key.
            if (jev.has("margin")) 			ev.type = jev.getInt("margin");
            if (jev.has("view image"))		ev.visible = jev.getBoolean("view image");

            // Both slots follow the same mapping: size→textSize, margin→leftOffset,
            // background→maxWidth. Slot 0 is text1 and slot 1 is text2.
            TextStyle tx = new TextStyle("");
            if (jev.has("view text1")) tx.visible = jev.getBoolean("view text1");
            if (jev.has("text1")) {
                JSONObject txv = jev.getJSONObject("text1");
                if (txv.has("text")) tx.text = txv.getString("text");
                if (txv.has("font")) tx.fontFile = txv.getString("font");
                if (txv.has("size")) tx.textSize = txv.getInt("size");
                if (txv.has("margin")) tx.leftOffset = txv.getInt("margin");
                if (txv.has("bold")) tx.bold = txv.getBoolean("bold");
                if (txv.has("italic")) tx.italic = txv.getBoolean("italic");
                if (txv.has("underline")) tx.underline = txv.getBoolean("underline");
                if (txv.has("color")) tx.color = txv.getInt("color");
                if (txv.has("background")) tx.maxWidth = txv.getInt("background");
            }
            ev.setSlot(0, tx);

            tx = new TextStyle("");
            if (jev.has("view text2")) tx.visible = jev.getBoolean("view text2");
            if (jev.has("text2")) {
                JSONObject txv = jev.getJSONObject("text2");
                if (txv.has("text")) tx.text = txv.getString("text");
                if (txv.has("font")) tx.fontFile = txv.getString("font");
                if (txv.has("size")) tx.textSize = txv.getInt("size");
                if (txv.has("margin")) tx.leftOffset = txv.getInt("margin");
                if (txv.has("bold")) tx.bold = txv.getBoolean("bold");
                if (txv.has("italic")) tx.italic = txv.getBoolean("italic");
                if (txv.has("underline")) tx.underline = txv.getBoolean("underline");
                if (txv.has("color")) tx.color = txv.getInt("color");
                if (txv.has("background")) tx.maxWidth = txv.getInt("background");
            }
            ev.setSlot(1, tx);

            LogoStyle style = new LogoStyle();
            if (jev.has("view line")) style.enabled = jev.getBoolean("view line");
            // Line keys map as width→offsetX, height→offsetY, type→fontIndex,
            // background→shadowRadius and margin→alpha.
            if (jev.has("line")) {
                JSONObject lev = jev.getJSONObject("line");
                if (lev.has("width")) style.offsetX = lev.getInt("width");
                if (lev.has("height")) style.offsetY = lev.getInt("height");
                if (lev.has("type")) style.fontIndex = lev.getInt("type");
                if (lev.has("color")) style.color = lev.getInt("color");
                if (lev.has("background")) style.shadowRadius = lev.getInt("background");
                if (lev.has("margin")) style.alpha = lev.getInt("margin");
            }
            ev.setStyle(style);
        }
        catch (JSONException e) {
            e.printStackTrace();
            ev = null;
        }
        return ev;
    }

    /**
     * Writes the header keys itself rather than using JsonFiles, using the same keys parseLogo
     * reads. Returns true only after a successful write. A failed write deletes the file. A JSON
     * error returns false without touching it.
     */
    public static boolean save(final LogoProject lp, final File logoEvents) {
        String data = null;
        try {
            JSONStringer js = new JSONStringer();

            TextStyle txt1 = lp.getSlot(0);
            TextStyle txt2 = lp.getSlot(1);
            LogoStyle line = lp.getStyle();
            js.object()
                    .key("type").value("logo")
                    .key("version").value(1)
                    .key("logo").object()
                    .key("name").value(lp.name)
                    .key("datetime").value(lp.note)
                    .key("desc").value("GeoCam Logo")
                    .key("view image").value(lp.visible)
                    .key("view text1").value(txt1.visible)
                    .key("view text2").value(txt2.visible)
                    .key("view line").value(line.enabled)
                    .key("image").value(lp.getImagePath())
                    .key("margin").value(lp.type)
                    .key("text1").object()
                    .key("font").value(txt1.fontFile)
                    .key("size").value(txt1.textSize)
                    .key("margin").value(txt1.leftOffset)
                    .key("bold").value(txt1.bold)
                    .key("italic").value(txt1.italic)
                    .key("underline").value(txt1.underline)
                    .key("color").value(txt1.color)
                    .key("background").value(txt1.maxWidth)
                    .key("text").value(txt1.text)
                    .endObject()
                    .key("text2").object()
                    .key("font").value(txt2.fontFile)
                    .key("size").value(txt2.textSize)
                    .key("margin").value(txt2.leftOffset)
                    .key("bold").value(txt2.bold)
                    .key("italic").value(txt2.italic)
                    .key("underline").value(txt2.underline)
                    .key("color").value(txt2.color)
                    .key("background").value(txt2.maxWidth)
                    .key("text").value(txt2.text)
                    .endObject()
                    .key("line").object()
                    .key("width").value(line.offsetX)
                    .key("height").value(line.offsetY)
                    .key("type").value(line.fontIndex)
                    .key("margin").value(line.alpha)
                    .key("color").value(line.color)
                    .key("background").value(line.shadowRadius)
                    .endObject()
                    .endObject()
                    .endObject();

            data = js.toString();
        }
        catch (JSONException e) { }

        // A null data means building failed, so false is returned and the file is not touched.
        if (data != null) {
            if (!FileUtils.writeText(logoEvents, data)) {
                logoEvents.delete();
                return false;
            }
            else return true;
        }
        return false;
    }
}
