/*
 * Edits a logo project and keeps a rendered 280x40 JPEG preview of it on disk. onCreate loads the
 * project named by the "logo_file" extra or starts a fresh one, fills the controls from it and
 * then attaches change listeners. Those listeners mutate the shared logo object and call saveLogo,
 * which draws the image, the text slots and the separator line and writes the JPEG beside the
 * project file. The preview view is then reloaded from that JPEG. Pressing back opens a naming
 * dialog instead of leaving directly.
 */
package ru.zalritia.android.geocam.logo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ArrayIds;
import ru.zalritia.android.geocam.DrawableIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.ExtensionFilter;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.ImageUtils;
import ru.zalritia.android.geocam.storage.LogoFiles;

public class LogoEditActivity extends Activity {

    ImageView bitmapView;
    ImageView previewView;
    TextView fileNameView;
    View backgroundView;
    /**
     * Project shared with the listeners, which change its slots or style in place and then call
     * saveLogo. It must be set before any listener can fire; onCreate assigns it before attaching
     * them.
     */
    LogoProject logo;
    EditText firstTextEdit;
    EditText secondTextEdit;
    ImageButton firstBoldButton;
    ImageButton secondBoldButton;
    ImageButton firstUnderlineButton;
    ImageButton secondUnderlineButton;
    ImageButton firstColorButton;
    ImageButton secondColorButton;
    TextView firstSizeLabel;
    SeekBar firstSizeBar;
    TextView secondSizeLabel;
    SeekBar secondSizeBar;
    CheckBox firstEnabledCheck;
    CheckBox secondEnabledCheck;
    Spinner firstFontSpinner;
    Spinner secondFontSpinner;
    Spinner lineStyleSpinner;
    SeekBar logoSizeBar;
    ImageButton logoColorButton;
    Button doneButton;
    CheckBox lineEnabledCheck;
    CheckBox imageCheck;
    /**
     * Image reference from the "bitmap_key" extra. A value containing "/" is treated as a file
     * path and any other value as an asset name; loadBitmap and onCreate both branch on this.
     */
    String bitmapKey;

    /**
     * Returns a mutable list whose only entry is an empty string, so callers append their choices
     * after it.
     */
    static ArrayList newListWithEmptyEntry() {
        ArrayList list = new ArrayList();
        list.add("");
        return list;
    }

    /**
     * Image choices of the pick dialog: 0 = no image, 1-3 = the bundled logos, then the images in
     * the logo directory.
     */
    static ArrayList listLogoFiles() {
        ArrayList list = newListWithEmptyEntry();
        list.add("logo.jpg");
        list.add("logo_1.jpg");
        list.add("logo_2.jpg");
        // The filter is built for jpg, png and bmp names. File.list returns null when the
        // directory is missing or unreadable, and then only the four fixed entries are returned.
        String[] files = new File(App.getLogoDir()).list(ExtensionFilter.forExtensions("jpg", "png", "bmp"));
        if (files != null) {
            // File.list guarantees no order, so sorting keeps the listed images in a stable order
            // between calls.
            Arrays.sort(files);
            list.addAll(Arrays.asList(files));
        }
        return list;
    }

    /** Renders the logo again and shows the written JPEG. */
    static void refreshPreview(LogoEditActivity a) {
        // When the write fails, the previous preview stays on screen. The path rebuilt here must
        // match the one saveLogo writes: the project file's directory plus the name and ".jpg".
        if (a.saveLogo(a.logo)) {
            a.previewView.setImageBitmap(BitmapFactory.decodeFile(new File(new File(a.logo.getFilePath()).getParent(), a.logo.name + ".jpg").getPath()));
        }
    }

    /**
     * Drawing order is image, first text slot, separator line, second text slot, each placed below
     * the previous one through the running y. The result goes to the project file's directory as
     * name plus ".jpg", and the directory is created if needed. Returns true only when compression
     * reports success; an IOException leaves it false. Asset access reads the context field, so
     * onCreate must have set it first.
     */
    final boolean saveLogo(LogoProject p) {
        File f = new File(new File(p.getFilePath()).getParent());
        if(!f.exists()) f.mkdirs();
        File file = new File(f, p.name+".jpg");
        // Fixed canvas size; every offset and scale below is relative to these 280x40 pixels.
        Bitmap bmp = Bitmap.createBitmap(280, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        // x stays 0. firstX becomes the text's left edge once an image is drawn and remains 0
        // without one, so text then starts at the left border.
        float x = 0, y = 0;
        float firstX = 0;
        // The image is drawn only when the project's visible flag is set and an image path is
        // stored; an empty path skips it.
        if (p.visible && p.getImagePath().length() > 0) {
            File img = new File(p.getImagePath());
            if (img.exists()) {
                Matrix mat = new Matrix();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions, so no pixels are allocated for a large
                // file.
                options.inJustDecodeBounds = true;
                Bitmap bmpscale = BitmapFactory.decodeFile(img.getPath(), options);
                // The factor fits the image into a 140x40 box, the left half of the canvas.
                // Example: a 700x100 file gives scaleX 5 and scaleY 2.5, so inSampleSize is 5 and
                // roughly 140x20 pixels are decoded. A file smaller than the box gives 0, which
                // the decoder treats as no subsampling.
                double scaleX = options.outWidth / 140.0;
                double scaleY = options.outHeight / 40.0;
                int scale = (int) ((scaleX > scaleY) ? scaleX : scaleY);
                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                bmpscale = BitmapFactory.decodeFile(img.getPath(), options);
                // Centres the image vertically: a 20-pixel-high result gives trY (40-20)/2 = 10.
                // p.type is used as the horizontal offset.
                float trY = (float) ((canvas.getHeight() - bmpscale.getHeight())/2.0);
                mat.postTranslate(p.type, trY);
                canvas.drawBitmap(bmpscale, mat, new Paint());
                // Text begins 5 pixels right of the image; type 0 and a width of 140 give 145.
                firstX = p.type + bmpscale.getWidth() + 5;
            } else {
                // A path that is not an existing file is opened as an asset name instead.
                InputStream is = null;
                try {
                    is = context.getAssets().open(p.getImagePath());
                    // Assets are not subsampled but scaled to 37% by the matrix. A 300x100 asset
                    // becomes 111x37, with trY = (40-37)/2 = 1.5. Text then starts at the canvas
                    // midpoint, 140, whatever the asset's width.
                    final int scalePc = 37;
                    Bitmap scaledBmp = BitmapFactory.decodeStream(is);
                    Matrix mat = new Matrix();
                    mat.postScale(scalePc / 100.f, scalePc / 100.f);
                    float trY = (float) ((canvas.getHeight() - scaledBmp.getHeight() * scalePc / 100.f)/2.0);
                    mat.postTranslate(p.type, trY);
                    canvas.drawBitmap(scaledBmp, mat, new Paint());
                    firstX = 280/2;
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    FileUtils.closeQuietly(is);
                }


            }
        }

        // drawLogoText returns the y below the drawn text, and the line and second slot build on
        // it.
        if(p.getSlot(0).visible)
            y = drawLogoText(canvas, p, x+firstX, y, 0);
        if(p.getStyle().enabled) {
            // The style also carries the separator line settings. offsetY is its thickness and the
            // gap above it, fontIndex 1 selects dashes, color sets its colour and alpha adds to
            // its left offset. offsetX is overwritten with 280 on every render and used as the
            // line length.
            LogoStyle st = p.getStyle();
            st.offsetX = 280;
            // A thickness of 0 draws nothing and adds no spacing. Example: offsetY 3 after a slot
            // that ended at y 14 moves y to 17 and strokes a 3-pixel line there.
            if(st.offsetY > 0) {
                y += st.offsetY;
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(st.offsetY);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(st.color);
                // The dash pattern draws 2 x thickness and leaves a gap of 1 x thickness; a
                // thickness of 3 gives 6 on and 3 off.
                if(st.fontIndex == 1) {
                    paint.setPathEffect(new DashPathEffect(new float[] {st.offsetY*2, st.offsetY}, 0));
                }
                // The line starts at the text's left edge and runs 280 pixels; whatever extends
                // past the canvas width is clipped.
                canvas.drawLine(x + firstX + st.alpha, y, x + firstX + st.alpha + st.offsetX, y, paint);
            }
        }
        // The second slot starts at the y after the line, or after the first slot if the line is
        // off. Content whose y passes 40 falls outside the bitmap.
        if(p.getSlot(1).visible)
            y = drawLogoText(canvas, p, x+firstX, y, 1);

        FileOutputStream fOutputStream = null;
        boolean done = false;

        try {
            // Any IOException here is ignored and leaves done false; the finally block closes the
            // stream in every case.
            if (!file.exists()) file.createNewFile();
            fOutputStream = new FileOutputStream(file);
            done = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
            fOutputStream.flush();
        } catch (IOException e) {
        } finally {
            FileUtils.closeQuietly(fOutputStream);
        }
        return done;
    }

    /**
     * Draws one slot at x + leftOffset, with its baseline textSize below y, and returns the y for
     * the next element: the baseline plus 2. Empty text draws nothing and returns y unchanged.
     * Example: y 0 and size 12 put the baseline at 12 and return 14.
     */
    private static float drawLogoText(Canvas canvas, LogoProject project, float x, float y, int index) {
        float tY = y;
        TextStyle style = project.getSlot(index);

        Paint paint = new Paint();
        if(style.text.length() > 0) {
            tY += style.textSize;
            try {
                // createFromFile throws a RuntimeException when the file is missing or not a font;
                // the catch below absorbs it.
                paint.setTypeface(Typeface.createFromFile(new File(App.getFontsDir(), style.fontFile)));
            } catch(RuntimeException ex) {
                // fall back to the default typeface
            }
            paint.setAntiAlias(true);
            paint.setUnderlineText(style.underline);
            paint.setFakeBoldText(style.bold);
            // Italic is produced by a horizontal skew of -0.25, because no italic variant of the
            // typeface is loaded.
            if(style.italic)
                paint.setTextSkewX(-0.25f);
            paint.setTextSize(style.textSize);
            paint.setColor(style.color);

            canvas.drawText(style.text, x + style.leftOffset, tY, paint);
            tY += 2;
        }


        return tY;
    }

    /**
     * Returns the image for bitmapView. A key without "/" is read from assets and yields null on
     * an IOException. A path goes through ImageUtils.decodeScaled with a 280x40 target, and a null
     * result falls back to the default_logo raw resource.
     */
    private Bitmap loadBitmap() {
        Bitmap bitmap = null;
        if(!bitmapKey.contains("/")) {
            InputStream is = null;
            try {
                is = context.getAssets().open(bitmapKey);
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(is);
            }
            return bitmap;
        }
        bitmap = ImageUtils.decodeScaled(bitmapKey, 280, 40);
        if(bitmap == null) {
            InputStream is = App.openRawResource2(DrawableIds.default_logo);
            bitmap = BitmapFactory.decodeStream(is);
            FileUtils.closeQuietly(is);
        }
        return bitmap;
    }

    /**
     * Set to this at the start of onCreate; saveLogo and loadBitmap use it to open assets.
     */
    Context context;
    /**
     * super is not called, so a back press alone does not close the activity. It shows a dialog
     * prefilled with the logo name, whose OK and cancel buttons go to SaveNameListener and
     * DiscardListener.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.logoTitle);

        View view = getLayoutInflater().inflate(LayoutIds.logo_name_dialog_view, null);
        EditText editName = (EditText) view.findViewById(ViewIds.logoNameEdit);
        editName.setText(logo.name);

        builder.setView(view);

        builder.setPositiveButton(android.R.string.ok, new SaveNameListener(this, editName));
        builder.setNegativeButton(android.R.string.cancel, new DiscardListener(this));

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Loads or creates the project, then binds the controls. Each checkbox, text field and seek
     * bar gets its value before its listener is attached, so filling the form through setChecked,
     * setText or setProgress does not render or save.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file;
        setContentView(LayoutIds.logo_edit_activity);
        previewView = (ImageView) findViewById(ViewIds.logoPreview);
        setTitle(StringIds.editLogo);

        Intent intent = getIntent();
        context = this;
        // bitmap_key names the image to show and logo_file is the saved project path; either may
        // be absent.
        bitmapKey = intent.getStringExtra("bitmap_key");
        String logoPath = intent.getStringExtra("logo_file");

        // Without an existing logo file that loads, a fresh project is created in "Temp.Logo" under
        // the external cache directory, seeded with the passed image key.
        if(logoPath == null || logoPath.length() == 0 || !new File(logoPath).exists()
                || (logo = LogoFiles.load(new File(logoPath))) == null) {
            LogoProject project;
            String tempLogoDir = "Temp.Logo";
            final File previewDir = new File(context.getExternalCacheDir(), tempLogoDir+"/");
            if(!previewDir.exists())
                previewDir.mkdirs();

            project = new LogoProject(previewDir.getPath());
            logo = project;
            if(bitmapKey != null) {
                logo.setImagePath(bitmapKey);
            }



        }
        else {
            // An existing project shows its last rendered JPEG at once, before any control change
            // re-renders it.
            File previewDir = new File(logoPath).getParentFile();
            file = new File(previewDir, logo.name+".jpg");
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                // Downsamples to fit 280x40. A preview written by saveLogo is exactly 280x40, so
                // the factor is 1; a 560x80 file would give 2.
                double scaleX = options.outWidth / 280.0;
                double scaleY = options.outHeight / 40.0;
                int scale = (int) ((scaleX > scaleY) ? scaleX : scaleY);
                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                bitmap = BitmapFactory.decodeFile(file.getPath(), options);


                previewView.setImageBitmap(bitmap);
            }
        }


        bitmapView = (ImageView) findViewById(ViewIds.bitmapView);
        fileNameView = (TextView) findViewById(ViewIds.fileNameView);
        // Shows only the last path segment of the key.
        if (bitmapKey != null)
            fileNameView.setText(new File(bitmapKey).getName());
        backgroundView = findViewById(ViewIds.background);

        firstTextEdit = (EditText) findViewById(ViewIds.firstText);
        secondTextEdit = (EditText) findViewById(ViewIds.secondText);
        imageCheck = (CheckBox) findViewById(ViewIds.checkEnableLogo);
        imageCheck.setChecked(logo.visible);
        imageCheck.setOnCheckedChangeListener(new ProjectVisibleListener(this));
        firstEnabledCheck = (CheckBox) findViewById(ViewIds.firstEnable);
        firstEnabledCheck.setChecked(logo.getSlot(0).visible);
        firstEnabledCheck.setOnCheckedChangeListener(new FirstVisibleCheckListener(this));
        secondEnabledCheck = (CheckBox) findViewById(ViewIds.secondEnable);
        secondEnabledCheck.setChecked(logo.getSlot(1).visible);
        secondEnabledCheck.setOnCheckedChangeListener(new SecondVisibleCheckListener(this));

        lineEnabledCheck = (CheckBox) findViewById(ViewIds.checkLegend);
        lineEnabledCheck.setChecked(logo.getStyle().enabled);
        lineEnabledCheck.setOnCheckedChangeListener(new LineEnabledListener(this)); //* save preview

        firstTextEdit.setText(logo.getSlot(0).text);
        secondTextEdit.setText(logo.getSlot(1).text);
        backgroundView.setBackgroundColor(logo.getStyle().color);
        // Thumbnail of the passed image. An existing path is downsampled to fit 280x40 like the
        // preview; otherwise the key is opened as an asset, and default_logo is shown if that
        // fails.
        if(bitmapKey != null && bitmapKey.length() > 0) {
            if(bitmapKey.contains("/") && new File(bitmapKey).exists()) {
                BitmapFactory.Options ops = new BitmapFactory.Options();
                ops.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(bitmapKey, ops);
                double scaleX = ops.outWidth/280.0;
                double scaleY = ops.outHeight/40.0;
                int scale = (int)((scaleX>scaleY)?scaleX:scaleY);
                ops.inJustDecodeBounds = false;
                ops.inSampleSize = scale;
                bitmap = BitmapFactory.decodeFile(bitmapKey, ops);
                bitmapView.setImageBitmap(bitmap);
            } else {
                InputStream is = null;
                try {
                    is = context.getAssets().open(bitmapKey);
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    bitmapView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    bitmapView.setImageResource(DrawableIds.default_logo);
                } finally {
                    FileUtils.closeQuietly(is);
                }
            }
        }
        // Watchers fire on every edit, so each keystroke redraws and rewrites the JPEG.
        firstTextEdit.addTextChangedListener(new FirstTextWatcher(this)); //* save preview
        secondTextEdit.addTextChangedListener(new SecondTextWatcher(this)); //* save preview

        firstFontSpinner = (Spinner) findViewById(ViewIds.firstFont);
        String[] exts = {"ttf"};
        ExtensionFilter extFilter = ExtensionFilter.forExtensions(exts);
        String fontsDir = App.getFontsDir();
        // Font choices are the fonts directory entries accepted by the "ttf" filter, in File.list
        // order.
        String[] fontArray = new File(fontsDir).list(extFilter);
        // An unreadable fonts directory lists nothing; the spinners then stay empty.
        if (fontArray == null) fontArray = new String[0];
        ArrayList fontList = new ArrayList(Arrays.asList(fontArray));
        // Both spinners wrap this one list, and their listeners index into it by position, so it
        // must not change while the activity runs.
        FontListAdapter fontAdapter = new FontListAdapter(this, fontList);

        firstFontSpinner.setAdapter(fontAdapter);

        // A saved font that is not in the directory falls back to position 0. Once laid out, a
        // Spinner can still report its current selection to the listener, which would then store
        // that entry as the slot's font.
        int index = fontList.indexOf(logo.getSlot(0).fontFile);
        if(index < 0) index = 0;

        firstFontSpinner.setSelection (index);
        firstFontSpinner.setPromptId(StringIds.firstFont);
        firstFontSpinner.setOnItemSelectedListener(new FirstFontSelectedListener(this, fontList)); //* save preview

        secondFontSpinner = (Spinner) findViewById(ViewIds.secondFont);
        fontAdapter = new FontListAdapter(this, fontList);
        secondFontSpinner.setAdapter(fontAdapter);
        secondFontSpinner.setPromptId(StringIds.firstFont);

        index = fontList.indexOf(logo.getSlot(1).fontFile);
        if(index < 0) index = 0;
        secondFontSpinner.setSelection(index);
        secondFontSpinner.setOnItemSelectedListener(new SecondFontSelectedListener(this, fontList)); //* save preview

        firstSizeLabel = (TextView) findViewById(ViewIds.firstSizeLabel);
        firstSizeLabel.setText(Integer.toString(logo.getSlot(0).textSize));
        firstSizeBar = (SeekBar) findViewById(ViewIds.firstSize);
        // setProgress runs before setMax(40), so a stored size above 40 is first accepted under
        // the default maximum and then clamped to 40 by setMax. The label keeps the unclamped
        // value.
        firstSizeBar.setProgress(logo.getSlot(0).textSize);
        firstSizeBar.setMax(40);
        firstSizeBar.setOnSeekBarChangeListener(new FirstSizeListener(this)); //* save preview

        secondSizeLabel = (TextView) findViewById(ViewIds.secondSizeLabel);
        secondSizeLabel.setText(Integer.toString(logo.getSlot(1).textSize));
        secondSizeBar = (SeekBar) findViewById(ViewIds.secondSize);
        secondSizeBar.setProgress(logo.getSlot(1).textSize);
        secondSizeBar.setMax(40);
        secondSizeBar.setOnSeekBarChangeListener(new SecondSizeListener(this));

        firstBoldButton = (ImageButton) findViewById(ViewIds.firstBold);
        // The image reflects the slot's stored bold flag.
        firstBoldButton.setImageResource(logo.getSlot(0).bold ? DrawableIds.bold_on : DrawableIds.bold_off);
        firstBoldButton.setOnClickListener(new FirstBoldClickListener(this));

        secondBoldButton = (ImageButton) findViewById(ViewIds.secondBold);
        secondBoldButton.setImageResource(logo.getSlot(1).bold ? DrawableIds.bold_on : DrawableIds.bold_off);
        secondBoldButton.setOnClickListener(new SecondBoldClickListener(this));

        firstUnderlineButton = (ImageButton) findViewById(ViewIds.firstUnderline);
        // These buttons show, and are wired to, the slot's italic flag, which drawLogoText renders
        // as a skew.
        firstUnderlineButton.setImageResource(logo.getSlot(0).italic ? DrawableIds.underline_on : DrawableIds.underline_off);
        firstUnderlineButton.setOnClickListener(new FirstItalicClickListener(this));

        secondUnderlineButton = (ImageButton) findViewById(ViewIds.secondUnderline);
        secondUnderlineButton.setImageResource(logo.getSlot(1).italic ? DrawableIds.underline_on : DrawableIds.underline_off);
        secondUnderlineButton.setOnClickListener(new SecondItalicClickListener(this));

        firstColorButton = (ImageButton) findViewById(ViewIds.firstColor);
        // Colour buttons display the stored colour as their background.
        firstColorButton.setBackgroundColor(logo.getSlot(0).color);
        firstColorButton.setOnClickListener(new FirstColorClickListener(this));

        secondColorButton = (ImageButton) findViewById(ViewIds.secondColor);
        secondColorButton.setBackgroundColor(logo.getSlot(1).color);
        secondColorButton.setOnClickListener(new SecondColorClickListener(this));

        lineStyleSpinner = (Spinner) findViewById(ViewIds.lineStyle);

        String[] lineOptions = getResources().getStringArray(ArrayIds.lineOptions);
        ArrayAdapter<CharSequence> lineOptionsAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, lineOptions);

        lineOptionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lineStyleSpinner.setAdapter(lineOptionsAdapter);
        lineStyleSpinner.setPromptId(StringIds.lineOptionPrompt);

        // Selects the entry at style.fontIndex, the value saveLogo checks: 1 draws a dashed line
        // and any other value a solid one.
        lineStyleSpinner.setSelection(logo.getStyle().fontIndex);
        lineStyleSpinner.setOnItemSelectedListener(new StyleSpinnerListener(this));

        lineWidthLabel = (TextView) findViewById(ViewIds.lineWidth);
        // Shows offsetY, which saveLogo uses as the line thickness and spacing. This bar's maximum
        // is set before its progress, so values above 40 are clamped at once.
        lineWidthLabel.setText(Integer.toString(logo.getStyle().offsetY));
        logoSizeBar = (SeekBar) findViewById(ViewIds.logoLineWidth);
        logoSizeBar.setMax(40);
        logoSizeBar.setProgress(logo.getStyle().offsetY);
        logoSizeBar.setOnSeekBarChangeListener(new StyleSeekListener(this));

        logoColorButton = (ImageButton) findViewById(ViewIds.lineLogoColor);
        // style.color also colours the separator line in saveLogo and is mirrored on
        // backgroundView.
        logoColorButton.setBackgroundColor(logo.getStyle().color);
        backgroundView.setBackgroundColor(logo.getStyle().color);
        logoColorButton.setOnClickListener(new StyleColorClickListener(this));

        // Replaces the thumbnail set earlier with loadBitmap's result.
        bitmapView.setImageBitmap(loadBitmap());

        doneButton = (Button) findViewById(ViewIds.doneBtn);
        doneButton.setOnClickListener(new LogoPickClickListener(this));
    }

    /**
     * Shows the line thickness; onCreate fills it from style.offsetY.
     */
    TextView lineWidthLabel;
 }
