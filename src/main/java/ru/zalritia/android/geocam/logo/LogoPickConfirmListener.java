/*
 * Applies a choice from the logo picker to the editor. Positions above 3 are files in the logo
 * directory, referenced by absolute path. Positions 1 to 3 are bundled assets chosen by the device
 * language. In both branches the chosen key goes into bitmapKey, the file name view and the
 * project's image path, and the preview image is set. The dialog is then cancelled and the preview
 * redrawn.
 */
package ru.zalritia.android.geocam.logo;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.DrawableRes;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.ImageUtils;

final class LogoPickConfirmListener implements DialogInterface.OnClickListener {
    final LogoPickClickListener owner;
    /**
     * This is the list the adapter displays; the index passed to onClick is looked up in it.
     */
    private final ArrayList logos;

    LogoPickConfirmListener(LogoPickClickListener owner, ArrayList logos) {
        this.owner = owner;
        this.logos = logos;
    }

    /**
     * For positions after the bundled logos, the image comes from the logo directory scaled to 280 by 40. If
     * decoding returns null, the bundled default drawable is shown instead, while the path is
     * still recorded.
     */
    public final void onClick(DialogInterface dialog, int which) {
        if (which > 3) {
            Bitmap bitmap = ImageUtils.decodeScaled(new File(App.getLogoDir(), (String) this.logos.get(which)).getPath(), 280, 40);
            if (bitmap == null) {
                InputStream is = App.openRawResource2(DrawableRes.defaultLogo);
                bitmap = BitmapFactory.decodeStream(is);
                // The raw resource stream is closed right after decoding, because the decoded
                // bitmap no longer needs it.
                FileUtils.closeQuietly(is);
            }
            this.owner.activity.bitmapView.setImageBitmap(bitmap);
            // bitmapKey holds the full path, while the file name view shows only the bare list
            // entry.
            this.owner.activity.bitmapKey = new File(App.getLogoDir(), (String) this.logos.get(which)).getPath();
            this.owner.activity.fileNameView.setText((CharSequence) this.logos.get(which));
            this.owner.activity.logo.setImagePath(this.owner.activity.bitmapKey);
        } else {
            // The key is reset first, so position 0, which matches no case, keeps the empty key.
            this.owner.activity.bitmapKey = "";
            switch (which) {
                case 1:
                    // Example: position 2 with default locale language ru gives logo_1_ru.jpg; any
                    // other language gives logo_1.jpg.
                    if (Locale.getDefault().getLanguage().equals("ru")) {
                        this.owner.activity.bitmapKey = "logo_ru.jpg";
                    } else {
                        this.owner.activity.bitmapKey = "logo.jpg";
                    }
                    break;
                case 2:
                    if (Locale.getDefault().getLanguage().equals("ru")) {
                        this.owner.activity.bitmapKey = "logo_1_ru.jpg";
                    } else {
                        this.owner.activity.bitmapKey = "logo_1.jpg";
                    }
                    break;
                case 3:
                    if (Locale.getDefault().getLanguage().equals("ru")) {
                        this.owner.activity.bitmapKey = "logo_2_ru.jpg";
                    } else {
                        this.owner.activity.bitmapKey = "logo_2.jpg";
                    }
                    break;
                default:
                    break;
            }
            this.owner.activity.fileNameView.setText(this.owner.activity.bitmapKey);
            this.owner.activity.logo.setImagePath(this.owner.activity.bitmapKey);
            InputStream is2 = null;
            try {
                // The key is opened as an asset name. If opening throws, the default drawable is
                // shown instead. The finally block closes the stream, which may still be null.
                is2 = this.owner.activity.context.getAssets().open(this.owner.activity.bitmapKey);
                this.owner.activity.bitmapView.setImageBitmap(BitmapFactory.decodeStream(is2));
            } catch (IOException e) {
                e.printStackTrace();
                this.owner.activity.bitmapView.setImageResource(DrawableRes.defaultLogo);
            } finally {
                FileUtils.closeQuietly(is2);
            }
        }
        dialog.cancel();
        LogoEditActivity.refreshPreview(this.owner.activity);
    }
}
