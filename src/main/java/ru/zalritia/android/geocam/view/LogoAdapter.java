/*
 * Feeds a list of logo choices to a list view: an unselectable header row, three built-in image
 * logos and a final editable text logo. The selected position comes from the "logo" preference and
 * falls back to position 1 when the stored name is not in the list. Row clicks change that
 * selection. Tapping the text-logo row opens a dialog built once in the constructor, and its OK
 * handler, LogoTextSaveListener, stores the text and makes "text_logo" the chosen logo. Each row
 * reuses a LogoItemHolder and decodes its image again on every bind.
 */
package ru.zalritia.android.geocam.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.BitmapLoader;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.coords.ExtensionFilter;
import ru.zalritia.android.geocam.coords.FileUtils;

public final class LogoAdapter extends BaseAdapter {
    /**
     * Positions below this are built-in images from assets, or, for position 0, a raw resource;
     * see loadLogoBitmap.
     */
    final int builtinCount = 4;
    /**
     * Shown by LogoItemClickListener when the text-logo row is tapped.
     */
    Dialog editDialog;
    private Context context;
    private ArrayList<String> logoNames;
    private LayoutInflater inflater;
    private int selectedIndex;
    final int maxCount = 5;
    /**
     * Shared with LogoTextSaveListener, which writes "text_logo" and "logo" through it.
     */
    SharedPreferences prefs;

    public LogoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.logoNames = defaultLogoNames();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // -1 means the stored name matched no list entry; position 1, which holds the default
        // "_gc" logo, is used instead.
        int logoIndex = findSelectedIndex();
        this.selectedIndex = logoIndex;
        if (logoIndex == -1) {
            this.selectedIndex = 1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        View logoTextView = this.inflater.inflate(LayoutIds.textLogoDialog, null);
        EditText input = (EditText) logoTextView.findViewById(ViewIds.textLogoInput);
        // The field is filled only here, when the dialog is built, and not each time it is shown.
        input.setText(this.prefs.getString("text_logo", ""));
        builder.setView(logoTextView);
        builder.setTitle(StringIds.textLogoTitle);
        builder.setPositiveButton(android.R.string.ok, new LogoTextSaveListener(this, input));
        builder.setNegativeButton(android.R.string.cancel, null);
        this.editDialog = builder.create();
    }

    public final String getLogoName(int position) {
        return this.logoNames.get(position);
    }

    public final int getSelected() {
        return this.selectedIndex;
    }

    /**
     * Position 0 is the header row and is never selected. The choice is kept only in memory here,
     * and reload() reads it from preferences again.
     */
    public final void setSelected(int selectedIndex) {
        if (selectedIndex != 0) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    private int findSelectedIndex() {
        // Defaults to "_gc" when no logo was ever chosen, which matches position 1.
        String selectedName = PreferenceManager.getDefaultSharedPreferences(this.context).getString("logo", "_gc");
        for (int i = 0; i < this.logoNames.size(); i++) {
            if (this.logoNames.get(i).equals(selectedName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Order matters: getView treats index 0 as the header, indexes below builtinCount as built-in
     * images and the last index as the text logo.
     */
    private static ArrayList<String> defaultLogoNames() {
        ArrayList<String> names = new ArrayList();
        names.add("");
        names.add("_gc");
        names.add("_gc1");
        names.add("_gc2");
        names.add("text_logo");
        return names;
    }

    public final void reload() {
        this.logoNames = defaultLogoNames();
        // Reads the stored choice again, so preference changes such as those made by
        // LogoTextSaveListener show up.
        this.selectedIndex = findSelectedIndex();
        if (this.selectedIndex == -1) {
            this.selectedIndex = 1;
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.logoNames.size();
    }

    @Override
    public final Object getItem(int position) {
        return getLogoName(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        boolean isTextLogo;
        boolean isAsset;
        boolean isCustom;
        // A row is custom only when it is neither the last row nor below builtinCount, that is, a
        // name placed between the built-ins and the text logo.
        if (position == getCount() - 1) {
            isTextLogo = true;
        } else {
            isTextLogo = false;
        }
        if (position < this.builtinCount) {
            isAsset = true;
        } else {
            isAsset = false;
        }
        if (isTextLogo || isAsset) {
            isCustom = false;
        } else {
            isCustom = true;
        }
        LogoItemHolder holder;
        // Standard view recycling: a new row caches its child views in a LogoItemHolder tag and a
        // recycled row reads them back, so every field below must be set again on each bind.
        if (convertView == null) {
            convertView = this.inflater.inflate(LayoutIds.logoItem, parent, false);
            holder = new LogoItemHolder();
            holder.radioButton = (RadioButton) convertView.findViewById(ViewIds.logoRadio);
            holder.imageView = (ImageView) convertView.findViewById(ViewIds.logoImage);
            holder.editText = (EditText) convertView.findViewById(ViewIds.logoText);
            holder.titleView = (TextView) convertView.findViewById(ViewIds.logoTitle);
            holder.imageView.setAdjustViewBounds(true);
            convertView.setTag(holder);
        } else {
            holder = (LogoItemHolder) convertView.getTag();
        }
        // Visibility 0 is View.VISIBLE and 8 is View.GONE. The radio button is reset to visible
        // because a recycled view may come from the header row, which hides it.
        holder.radioButton.setVisibility(0);
        if (isTextLogo) {
            holder.imageView.setVisibility(8);
            holder.titleView.setVisibility(8);
            holder.editText.setVisibility(0);
            // Tapping the text selects this row and opens the shared edit dialog.
            holder.editText.setOnClickListener(new LogoItemClickListener(this, position));
            holder.editText.setText(this.prefs.getString("text_logo", ""));
        } else {
            holder.editText.setVisibility(8);
            holder.imageView.setVisibility(0);
            // Position 0 is the header: its title is drawn in opaque black and its radio button is
            // hidden, so it cannot be chosen.
            if (position == 0) {
                holder.titleView.setTextColor(-16777216);
                holder.titleView.setVisibility(0);
                holder.radioButton.setVisibility(8);
            } else {
                // Titles are hidden on every other row, again because a recycled view may come
                // from the header.
                holder.titleView.setVisibility(8);
            }
        }
        if (!isTextLogo) {
            holder.imageView.setImageBitmap(loadLogoBitmap(position, isAsset, isCustom));
        }
        holder.radioButton.setChecked(position == this.selectedIndex);
        return convertView;
    }

    /**
     * Returns null when the asset cannot be opened, or for a row that is neither built-in nor
     * custom.
     */
    private Bitmap loadLogoBitmap(int position, boolean isAsset, boolean isCustom) {
        Bitmap logoBitmap = null;
        if (isAsset) {
            String fileName = "";
            // Positions 1 to 3 map to asset files, with a separate variant chosen when the device
            // language is Russian. Position 0 keeps the empty name.
            switch (position) {
                case 1:
                    if (Locale.getDefault().getLanguage().equals("ru")) {
                        fileName = "logo_ru.jpg";
                        break;
                    }
                    fileName = "logo.jpg";
                    break;
                case 2:
                    if (Locale.getDefault().getLanguage().equals("ru")) {
                        fileName = "logo_1_ru.jpg";
                        break;
                    }
                    fileName = "logo_1.jpg";
                    break;
                case 3:
                    if (Locale.getDefault().getLanguage().equals("ru")) {
                        fileName = "logo_2_ru.jpg";
                        break;
                    }
                    fileName = "logo_2.jpg";
                    break;
            }
            InputStream logoIs = null;
            try {
                // An empty name, that is position 0, loads android.R.drawable.ic_input_add through
                // App.openRawResource2 instead of an asset.
                if (fileName.length() > 0) {
                    logoIs = this.context.getAssets().open(fileName);
                } else {
                    logoIs = App.openRawResource2(android.R.drawable.ic_input_add);
                }
                logoBitmap = BitmapFactory.decodeStream(logoIs);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs even when opening fails, in which case logoIs may still be null.
                FileUtils.closeQuietly(logoIs);
            }
        } else if (isCustom) {
            // A custom entry names a file or a folder under the logo directory.
            File f = new File(App.getLogoDir(), this.logoNames.get(position));
            String[] galleryFiles;
            if (f.isFile()) {
                // Decoded through BitmapLoader.decodeScaledBitmap with 300 as its size argument.
                logoBitmap = BitmapLoader.decodeScaledBitmap(f.getPath(), 300);
            } else {
                // For a folder, the first listed .jpg is used. The bundled default logo is used
                // when the listing is null or holds no .jpg.
                galleryFiles = f.list(ExtensionFilter.forExtensions(new String[]{"jpg"}));
                if (galleryFiles == null || galleryFiles.length <= 0) {
                    logoBitmap = BitmapFactory.decodeResource(App.getContext().getResources(), DrawableIds.defaultLogo);
                } else {
                    logoBitmap = BitmapLoader.decodeScaledBitmap(new File(f, galleryFiles[0]).getPath(), 300);
                }
            }
        }
        return logoBitmap;
    }
}
