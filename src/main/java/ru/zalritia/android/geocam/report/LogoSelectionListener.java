/*
 * Applies the logo row chosen in LogoEditor's adapter, then dismisses its dialog. Rows 0–3 are
 * bundled assets, the last row is the text logo, and rows between are image files in the logo
 * directory. Each choice is saved under the "logo_file" preference with a prefix that tells its
 * source, and is shown in the owner's image or text view.
 */
package ru.zalritia.android.geocam.report;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.ImageUtils;

final class LogoSelectionListener implements View.OnClickListener {

    final LogoEditor parent;

    LogoSelectionListener(LogoEditor parent) {
        this.parent = parent;
    }

    public final void onClick(View view) {
        final int index = parent.adapter.getSelected();
        // The asset range is tested first, so rows 0–3 take this branch even when the list has
        // four rows or fewer.
        if(index < 4) {
            parent.owner.textView.setVisibility(View.GONE);
            parent.owner.logoImage.setVisibility(View.VISIBLE);
            String fileName = "";
            // Russian-language devices get the "_ru" variant of each bundled logo; row 0 matches
            // no case and leaves the name empty.
            switch(index) {
                case 1 :
                    if (Locale.getDefault().getLanguage().equals("ru")) {
                        fileName = "logo_ru.jpg";
                    } else {
                        fileName = "logo.jpg";
                    }
                    break;
                case 2 :
                    if (Locale.getDefault().getLanguage().equals("ru")) {
                        fileName = "logo_1_ru.jpg";
                    } else {
                        fileName = "logo_1.jpg";
                    }
                    break;
                case 3 :
                    if (Locale.getDefault().getLanguage().equals("ru")) {
                        fileName = "logo_2_ru.jpg";
                    } else {
                        fileName = "logo_2.jpg";
                    }
                    break;
            }
            // Position 0 is the hint row, not a logo: nothing is stored for it.
            if (fileName.length() == 0) {
                parent.dialog.dismiss();
                return;
            }
            // The "assets\\" prefix marks a bundled file; commit() writes the preference
            // synchronously before the image is loaded.
            parent.owner.logoPrefs.edit().putString("logo_file", "assets\\" + fileName).commit();
            InputStream inputStream = null;
            try {
                inputStream = parent.owner.context.getAssets().open(fileName);
                // On IOException the preference is already saved but the image view keeps its
                // previous bitmap.
                parent.owner.logoImage.setImageBitmap(BitmapFactory.decodeStream(inputStream));
            }
            catch(IOException ex) {
                ex.printStackTrace();
            }
            finally {
                FileUtils.closeQuietly(inputStream);
            }
        }
        else if(index == parent.adapter.getCount() - 1) {
            parent.owner.textView.setVisibility(View.VISIBLE);
            parent.owner.logoImage.setVisibility(View.GONE);
            // The text comes from the "text_logo" setting, empty if unset, and is stored after a
            // "text\\" prefix.
            String text = parent.owner.settings.getString("text_logo", "");
            parent.owner.logoPrefs.edit().putString("logo_file", "text\\" + text).commit();
            parent.owner.textView.setText(text);
        }
        else {
            parent.owner.textView.setVisibility(View.GONE);
            parent.owner.logoImage.setVisibility(View.VISIBLE);
            // Middle rows map to a file name from the adapter, which is saved as an absolute path
            // with no prefix.
            final File logoFile = new File(App.getLogoDir(), parent.adapter.getLogoName(index));
            parent.owner.logoPrefs.edit().putString("logo_file", logoFile.getAbsolutePath()).commit();
            Bitmap logoImage = ImageUtils.decodeScaled(logoFile.getPath(), 200, 40);
            parent.owner.logoImage.setImageBitmap(logoImage);
        }
        // Reached by every branch except the hint row, which dismisses and returns earlier.
        parent.dialog.dismiss();
    }
}
