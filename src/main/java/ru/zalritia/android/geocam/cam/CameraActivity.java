/*
 * Runs the camera screen: a startup thread and the preview surface meet through startLatch to open
 * the camera and start the preview, after which message 1 applies the saved settings on the UI
 * thread. Location and orientation from App.getCamera() fill the location and orientation arrays,
 * which drive the overlay, the frame corners and the mini-maps. The camera list is rebuilt from
 * two comma-separated preferences on each resume; object mode adds entries by writing geoobject
 * files into the default project. Objects are placed by offsetting the current position along the
 * azimuth with a flat-earth metres-to-degrees conversion, and refreshMarkers rebuilds both map
 * overlays from the list. When started for image capture, a finished picture is returned to the
 * caller instead of staying in the gallery flow.
 */
package ru.zalritia.android.geocam.cam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.AppSettings;
import ru.zalritia.android.geocam.GeoPhoto;
import ru.zalritia.android.geocam.GeoPhotoManager;
import ru.zalritia.android.geocam.HelpActivity;
import ru.zalritia.android.geocam.InfoActivity;
import ru.zalritia.android.geocam.ProjectFiles;
import ru.zalritia.android.geocam.ProjectInfo;
import ru.zalritia.android.geocam.R;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.TabsPager;
import ru.zalritia.android.geocam.billing.LicenseChecker;
import ru.zalritia.android.geocam.coords.FileUtils;
import ru.zalritia.android.geocam.coords.GeoUtils;
import ru.zalritia.android.geocam.db.ProjectStore;
import ru.zalritia.android.geocam.filter.PhotoFilter;
import ru.zalritia.android.geocam.geoobjects.CreateGeoobjects;
import ru.zalritia.android.geocam.geoobjects.GeoobjectData;
import ru.zalritia.android.geocam.geoobjects.GeoobjectOsmOverlay;
import ru.zalritia.android.geocam.geoobjects.GeoobjectGoogleOverlay;
import ru.zalritia.android.geocam.geoobjects.ObjectScreenOffset;
import ru.zalritia.android.geocam.geoobjects.ObjectTypeAdapter;
import ru.zalritia.android.geocam.storage.GeoObjectFiles;
import ru.zalritia.android.geocam.view.GeoEditor;

/**
 * The camera screen and the app's launcher: camera preview with the FrameView overlay, location
 * and orientation from App.getCamera(), zoom, flash and autofocus; each shot goes through
 * TakePictureCallback, PhotoSaveThread, SavePhotoTask and PhotoSavedTask into the active project
 * or the projects the filters route it to. Object mode places a line, pin, site or 3D model
 * ahead of the camera. Started with ACTION_IMAGE_CAPTURE it returns the picture to the caller.
 * The camera list (photoNames with photoProjects, index-aligned) holds the photos and objects
 * shown over the preview and on the mini-map.
 */
public class CameraActivity extends Activity implements ShutterListener, SurfaceHolder.Callback {
	/** Shots saved and shots taken in the current burst; GeoPhotoManager waits on shotCount. */
	public static volatile int shotCount, totalShotCount;
	/**
	 * Static, so it holds the view of whichever instance ran onCreate last; onCreate reassigns it
	 * every time.
	 */
	static TextView counterText;
	/** Index of the current entry of the camera list. */
	static int currentIndex;
	/**
	 * Static, so the toggle survives a new instance of the activity within the same process;
	 * toggleEditMode flips it and shows or hides editModeButton to match.
	 */
	static boolean editMode;

	/**
	 * Default shared preferences; every setting and the saved camera list (last_geoobjects,
	 * last_geoobjects_project) are read from here.
	 */
	SharedPreferences preferences;
	/**
	 * Null before the startup thread opens it and again after onPause releases it; the camera
	 * methods below return early on null.
	 */
	Camera camera;
	/**
	 * Working copy of the camera's parameters: zoom and flash changes are made here and then
	 * pushed with setParameters, and it is reloaded from the camera when a push fails in
	 * applySettings.
	 */
	Camera.Parameters cameraParameters;
	/** 0 idle, 1 shot requested, 2 shutter fired until the picture arrives. */
	int captureState;
	/**
	 * paused is set first in onPause and checked by the preview-start methods, so a startup thread
	 * that finishes late does not start a preview on a paused screen; canTakePicture turns true
	 * only after startPreview succeeds.
	 */
	boolean paused, canTakePicture, pictureInProgress;
	/**
	 * These callbacks are built once per activity and reused for every shot and focus request.
	 */
	Camera.ShutterCallback shutterCallback = new ShutterCallbackForwarder(this, (byte) 0);
	TakePictureCallback pictureCallback = new TakePictureCallback(this, (byte) 0);
	private AutoFocusListener autoFocusListener = new AutoFocusListener(this, (byte) 0);
	/**
	 * 0 idle, 1 autofocus running (set on shutter press-down), 2 a shot was asked for while
	 * focusing; startPreviewSafely resets it to 0.
	 */
	int focusState;
	/**
	 * imageCaptureIntent is fixed in onCreate from the launching intent's action and picks the
	 * saveResultToUri path for finished shots.
	 */
	boolean imageCaptureIntent, mirrorPhoto, reversed;
	/** Latitude, its accuracy, longitude, its accuracy, altitude, its accuracy. */
	float[] location = new float[6];
	/** Azimuth, pitch, roll in degrees. */
	float[] orientation = new float[3];
	/** View angles of the camera (degrees) and the overlay's size in pixels. */
	float screenWidthDp = 53f, screenHeightDp = 37.5f;
	/**
	 * Read again from glView on each refreshOverlay call, so both are zero until the overlay has
	 * been laid out.
	 */
	int viewWidth, viewHeight;
	/**
	 * An entry containing .jpg or .gjpg is a photo file name; any other entry is a geoobject name
	 * without its .gobj extension. The entry at the same index in photoProjects names the project
	 * whose directory holds it.
	 */
	public ArrayList<String> photoNames = new ArrayList<String>();
	public ArrayList<String> photoProjects = new ArrayList<String>();
	/**
	 * After onResume selectedProject is never null: it falls back to ProjectInfo.DEFAULT when no
	 * project is active.
	 */
	ProjectInfo selectedProject, lastProject;
	/**
	 * A bare file name, not a path; the matching project is selectedProject.
	 */
	String selectedPhotoName;
	/**
	 * Created in onResume, with the flag telling whether the filter table has any row at all.
	 */
	PhotoFilter projectResolver;
	/**
	 * Registered as a preference listener in onCreate and unregistered in onDestroy; the
	 * preferences keep listeners only weakly, so this field is what keeps it alive.
	 */
	FileNamer fileNameGenerator;
	LicenseChecker licenseManager;
	/**
	 * A single worker thread: anything submitted runs one task at a time, in submission order.
	 */
	Executor executor = Executors.newSingleThreadExecutor();
	/**
	 * The same object as frameView, set in onCreate; refreshOverlay sizes and redraws through this
	 * reference.
	 */
	View glView;
	ModelRenderer renderer = new ModelRenderer();
	ProgressDialog progressDialog;
	CountDownLatch loadLatch = new CountDownLatch(1);
	/**
	 * Replaced with a fresh latch on every onResume; it is released by surfaceCreated, by onResume
	 * itself when the surface already exists, and by onPause.
	 */
	CountDownLatch startLatch = new CountDownLatch(1);
	/**
	 * Set by startCameraPreview when the surface cannot be attached; surfaceCreated reads it only
	 * after joining the startup thread.
	 */
	boolean startFailed;
	/**
	 * Bound to the thread that constructs the activity, so work posted through it, such as
	 * orientation updates, runs on that thread.
	 */
	Handler uiDelayHandler = new Handler();
	/**
	 * Repeats an action while a control is held; which action comes from the hold flags declared
	 * below.
	 */
	Runnable zoomTick = new RepeatActionRunnable(this);
	/**
	 * 0 Google map, 1 Google satellite, 2 OSM; read from type_map on each resume and used as the
	 * preselected row of the map type dialog.
	 */
	int mapType;
	/** 1 line, 2 pin, 3 site, 4 obj, 5 md2, 6 3ds. */
	int objectType = 1;
	/**
	 * objectDistance is in metres; it starts at 0 and zoomInAction adds 1 per press, while
	 * zoomOutAction never takes it below 1.
	 */
	float objectDistance, distanceToCm = 10f;
	boolean inObjectMode, inScaleMode, placingObject;
	/** Hold flags: each is set by a long press and cleared on release; RepeatActionRunnable reads them. */
	boolean longPressed, zoomOutHeld, scrollHeld, leftLongHeld, zoomInLongHeld, zoomOutLongHeld;
	boolean firstHoldActive, secondHoldActive, thirdHoldActive;

	View modeButton1, modeButton2, modeButton3, modeButton4, modeButton5, modeButton6;
	View deleteButton, markerButton, autoMarkerButton, saveButton;
	ImageButton galleryButton;
	ShutterButton shutterButton;
	View zoomInButton, zoomOutButton, flashButton;
	TextView editModeButton, modeLabel, statusText;
	View placeHint, objectControlA, objectControlB, objectControlC, objectControlD;
	View lineControlA, lineControlB, siteControlA, siteControlB, extraControl;
	DistanceRuler distanceRuler;
	/**
	 * Both mini-maps are always inflated; switchMapType keeps exactly one of them visible.
	 */
	org.osmdroid.views.MapView osmMapView;
	com.google.android.maps.MapView googleMapView;

	/**
	 * Messages sent from here: 0 and 3 at once and 2 after 2000 ms from onResume, and 1 from
	 * startCameraPreview once the preview runs.
	 */
	private Handler handler;
	private FrameView frameView;
	private SurfaceView preview;
	private ResizableLayout mapLayout;
	/**
	 * Tells onResume whether the surface survived the pause, since surfaceCreated will not fire
	 * again in that case.
	 */
	private boolean surfaceReady;
	/**
	 * A new thread per onResume; onPause and surfaceCreated both join it, so camera startup never
	 * overlaps a pause.
	 */
	private Thread startupThread;
	/**
	 * Pictures taken but not yet saved; openGallery does nothing while it is above zero.
	 */
	private int pendingPictures;
	/** Bearing offset of the placed object from the view direction, and its height. */
	private float objectBearing, objectHeight;
	/**
	 * Labels of dialog 4: three fixed types followed by the model file names, kept for that
	 * dialog's listeners.
	 */
	private String[] typeItems;
	/** The status line the last fix (or its absence) shows. */
	private CharSequence locationStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new CameraHandler(this, (byte) 0);
		// Keeps the screen on and turns it on while this window is shown, so the preview does not
		// dim during use.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.camera);

		preview = (SurfaceView) findViewById(R.id.preview);
		// Registered before the surface can exist, so surfaceCreated and surfaceDestroyed always
		// reach this activity.
		preview.getHolder().addCallback(this);
		frameView = (FrameView) findViewById(R.id.frameView);
		frameView.setActivity(this);
		glView = frameView;
		counterText = (TextView) findViewById(R.id.counterText);
		modeLabel = (TextView) findViewById(R.id.modeLabel);
		statusText = (TextView) findViewById(R.id.statusText);
		// Starts as the layout's own status text, so updatePhotoThumbnail restores something
		// sensible before the first location update.
		locationStatus = statusText.getText();
		editModeButton = (TextView) findViewById(R.id.editModeButton);
		shutterButton = (ShutterButton) findViewById(R.id.shutterButton);
		zoomInButton = findViewById(R.id.zoomInButton);
		zoomOutButton = findViewById(R.id.zoomOutButton);
		flashButton = findViewById(R.id.flashButton);
		galleryButton = (ImageButton) findViewById(R.id.galleryButton);
		autoMarkerButton = findViewById(R.id.autoMarkerButton);
		modeButton1 = findViewById(R.id.modeButton1);
		modeButton2 = findViewById(R.id.modeButton2);
		modeButton3 = findViewById(R.id.modeButton3);
		modeButton4 = findViewById(R.id.modeButton4);
		modeButton5 = findViewById(R.id.modeButton5);
		modeButton6 = findViewById(R.id.modeButton6);
		deleteButton = findViewById(R.id.deleteButton);
		markerButton = findViewById(R.id.markerButton);
		saveButton = findViewById(R.id.saveButton);
		objectControlA = findViewById(R.id.objectControlA);
		objectControlB = findViewById(R.id.objectControlB);
		objectControlC = findViewById(R.id.objectControlC);
		objectControlD = findViewById(R.id.objectControlD);
		lineControlA = findViewById(R.id.lineControlA);
		lineControlB = findViewById(R.id.lineControlB);
		siteControlA = findViewById(R.id.siteControlA);
		siteControlB = findViewById(R.id.siteControlB);
		extraControl = findViewById(R.id.extraControl);
		placeHint = findViewById(R.id.placeHint);
		distanceRuler = (DistanceRuler) findViewById(R.id.distanceRuler);
		mapLayout = (ResizableLayout) findViewById(R.id.mapLayout);
		osmMapView = (org.osmdroid.views.MapView) findViewById(R.id.osmMapView);
		googleMapView = (com.google.android.maps.MapView) findViewById(R.id.googleMapView);
		mapLayout.applyLayout(false, false);

		// One GestureDetector is shared by the preview and the overlay, so taps on either feed the
		// same gesture state.
		GestureDetector detector = new GestureDetector(this, new DoubleTapListener(this));
		preview.setOnTouchListener(new PreviewTouchListener(this, detector));
		glView.setOnTouchListener(new ZoomTouchListener(this, detector));

		// photo mode
		shutterButton.setShutterListener(this);
		flashButton.setOnClickListener(new FlashClickListener(this));
		galleryButton.setOnClickListener(new GalleryClickListener(this));
		findViewById(R.id.objectModeButton).setOnClickListener(new ModeToggleClickListener(this));
		findViewById(R.id.mapTypeButton).setOnClickListener(new MapTypeClickListener(this));
		zoomInButton.setOnClickListener(new ZoomInClickListener(this));
		// Click zooms one step; the long press and touch listeners start and end a repeated zoom
		// while the button is held.
		zoomInButton.setOnLongClickListener(new LongPressListener(this));
		zoomInButton.setOnTouchListener(new TouchReleaseListener(this));
		zoomOutButton.setOnClickListener(new ZoomOutClickListener(this));
		zoomOutButton.setOnLongClickListener(new LongClickListener(this));
		zoomOutButton.setOnTouchListener(new TouchResetListener(this));

		// object mode
		modeButton1.setOnClickListener(new CaptureClickListener(this));
		modeButton2.setOnClickListener(new ToggleClickListener(this));
		modeButton3.setOnClickListener(new SecondActionClickListener(this));
		modeButton4.setOnClickListener(new MapTypeClickListener(this));
		modeButton6.setOnClickListener(new ShowDialogClickListener(this));
		deleteButton.setOnClickListener(new ClearLastClickListener(this));
		markerButton.setOnClickListener(new ClearAllClickListener(this));
		saveButton.setOnClickListener(new SaveClickListener(this));
		objectControlA.setOnClickListener(new ZoomInActionClickListener(this));
		objectControlA.setOnLongClickListener(new ZoomInLongClickListener(this));
		objectControlA.setOnTouchListener(new ZoomInTouchListener(this));
		objectControlB.setOnClickListener(new ZoomOutClickListener(this));
		objectControlB.setOnLongClickListener(new ZoomOutLongClickListener(this));
		objectControlB.setOnTouchListener(new ZoomOutTouchListener(this));
		objectControlC.setOnClickListener(new LeftClickListener(this));
		objectControlC.setOnLongClickListener(new PressHoldStartListener(this));
		objectControlC.setOnTouchListener(new PressHoldEndListener(this));
		objectControlD.setOnClickListener(new ModeClickListener(this));
		objectControlD.setOnLongClickListener(new LeftLongClickListener(this));
		objectControlD.setOnTouchListener(new LeftTouchListener(this));
		lineControlA.setOnClickListener(new ActionClickListener(this));
		lineControlA.setOnLongClickListener(new SecondPressHoldStartListener(this));
		lineControlA.setOnTouchListener(new SecondPressHoldEndListener(this));
		lineControlB.setOnClickListener(new AccessClickListener(this));
		lineControlB.setOnLongClickListener(new ThirdPressHoldStartListener(this));
		lineControlB.setOnTouchListener(new ThirdPressHoldEndListener(this));
		siteControlA.setOnClickListener(new SecondActionClickListener(this));
		siteControlA.setOnLongClickListener(new SecondActionLongClickListener(this));
		siteControlB.setOnClickListener(new CaptureClickListener(this));
		extraControl.setOnClickListener(new ToggleClickListener(this));

		// The file counter is loaded once here; later preference changes reach the namer through
		// the listener registered next.
		fileNameGenerator = new FileNamer(preferences);
		preferences.registerOnSharedPreferenceChangeListener(fileNameGenerator);
		fileNameGenerator.loadCounter();
		licenseManager = new LicenseChecker(this);
		// Comparing from the constant side keeps a launch without an action, where getAction
		// returns null, from throwing.
		imageCaptureIntent = MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction());
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Settings are read on each resume so a change made on the settings screen applies on
		// return.
		mapType = preferences.getInt("type_map", 0);
		// typeOf turns "2" into 2, "tree.MD2" into 5, "house.3ds" into 6 and any other file name,
		// for example "car.obj", into 4.
		objectType = typeOf(preferences.getString("geoobject_type", "1"));
		autoMarkerButton.setVisibility(preferences.getBoolean("auto_marker", false) ? View.VISIBLE : View.GONE);
		// Rebuilds the camera list from the saved preferences, discarding any in-memory entries
		// from before the pause.
		loadCameraList();
		selectedProject = ProjectStore.getInstance().getActiveProject();
		if (selectedProject == null) {
			selectedProject = ProjectInfo.DEFAULT;
		}
		String lastPhoto = preferences.getString("last_geophoto", null);
		// The preference holds a full path: only the name is kept here, while updatePhotoThumbnail
		// gets the whole path.
		selectedPhotoName = lastPhoto != null ? new File(lastPhoto).getName() : null;
		updatePhotoThumbnail(selectedProject, lastPhoto);
		// Only whether any filter row exists matters, so just the _id column is queried; a null
		// cursor counts as no filters.
		Cursor filters = ProjectStore.getInstance().queryFilters(new String[] { "_id" }, null);
		projectResolver = PhotoFilter.create(filters != null && filters.getCount() > 0);
		if (filters != null) {
			filters.close();
		}
		ObjectScreenOffset.configure(ObjectScreenOffset.scale, this);

		// A fresh latch for this resume; when the surface already exists surfaceCreated will not
		// run again, so it is released here at once.
		startLatch = new CountDownLatch(1);
		if (surfaceReady) {
			startLatch.countDown();
		}
		startupThread = new Thread(new CameraStartupRunnable(this));
		startupThread.start();

		// Message 0 attaches location and sensor tracking (startTracking); the others are handled
		// by CameraHandler.
		App.resumeCamera();
		handler.sendEmptyMessage(0);
		handler.sendEmptyMessage(3);
		handler.sendEmptyMessageDelayed(2, 2000);
		uiDelayHandler.post(new CameraTaskRunner(this));
	}

	@Override
	protected void onPause() {
		// Set before anything is released so a startup thread still running sees it and skips
		// starting the preview.
		paused = true;
		App.getCamera().detach();
		App.pauseCamera();
		App.stopGps();
		// Released before the join so nothing waiting on the latch can hold up the join.
		startLatch.countDown();
		joinStartup();
		if (camera != null) {
			// Parameters are saved before the release, since they cannot be read from a released
			// camera; camera is then nulled so later callbacks return early.
			CameraSession.getInstance().saveParameters();
			CameraSession.getInstance().release();
			camera = null;
		}
		canTakePicture = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		preferences.unregisterOnSharedPreferenceChangeListener(fileNameGenerator);
		licenseManager.release();
		super.onDestroy();
	}

	private void joinStartup() {
		if (startupThread != null) {
			try {
				// Blocks the calling thread until camera startup ends; an interrupt is swallowed
				// and the method returns without waiting further.
				startupThread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	// ---------------------------------------------------------------- camera

	public void surfaceCreated(SurfaceHolder holder) {
		// Releases startLatch for the startup thread, then waits for it so that startFailed holds
		// its final value before it is checked.
		surfaceReady = true;
		startLatch.countDown();
		joinStartup();
		if (startFailed) {
			// A surface that could not be attached is reported like a camera error: dialog 6 with
			// a report.
			handleCameraError(this);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview stops here; the camera itself stays open until onPause releases it.
		surfaceReady = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	final void openCamera() throws CameraException {
		// May throw CameraException, which the caller handles; the parameters read here become the
		// working copy used by all later settings.
		camera = CameraSession.getInstance().open();
		cameraParameters = camera.getParameters();
		camera.setErrorCallback(new CameraErrorListener(this, (byte) 0));
	}

	/**
	 * Runs on the startup thread once the preview surface exists; the settings are applied on
	 * the UI thread (message 1).
	 */
	final void startCameraPreview() {
		if (camera == null || paused) {
			return;
		}
		try {
			// An IOException here means the surface cannot show the preview; startFailed records
			// it for surfaceCreated to report.
			camera.setPreviewDisplay(preview.getHolder());
		} catch (IOException e) {
			startFailed = true;
			return;
		}
		startPreviewSafely();
		// Settings are applied only after the preview runs, and on the UI thread, because
		// applySettings also changes button visibility.
		handler.sendEmptyMessage(1);
	}

	final void startPreviewSafely() {
		if (paused || camera == null) {
			return;
		}
		try {
			// A failing startPreview is swallowed, leaving canTakePicture unchanged, which is
			// false after a pause, so the shutter stays disabled.
			camera.startPreview();
		} catch (RuntimeException e) {
			return;
		}
		// A newly started preview always begins with no shot and no focus pending.
		captureState = 0;
		focusState = 0;
		canTakePicture = true;
	}

	/** Camera settings from the preferences; the view angles go to the overlay and the photos. */
	final void applySettings() {
		if (camera == null) {
			return;
		}
		Camera.Parameters params = cameraParameters;
		String size = preferences.getString("pref_camera_picturesize_key", null);
		// Picture size, flash and focus mode change only when a setting exists; flash and focus
		// are also checked against the modes the camera lists, and the list is null when the
		// camera offers none.
		if (size != null) {
			CameraPrefs.applyPictureSize(size, params.getSupportedPictureSizes(), params);
		}
		String flash = preferences.getString("pref_camera_flashmode_key", null);
		if (flash != null && params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(flash)) {
			params.setFlashMode(flash);
		}
		String focus = preferences.getString("pref_camera_focusmode_key", null);
		if (focus != null && params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains(focus)) {
			params.setFocusMode(focus);
		}
		try {
			// An empty or non-numeric setting throws here and the camera's own JPEG quality is
			// kept.
			params.setJpegQuality(Integer.parseInt(preferences.getString("pref_camera_jpegquality_key", "")));
		} catch (NumberFormatException e) {
		}
		// The angles are stored both here for the overlay and in App.getCamera() for later use
		// with the photos.
		screenWidthDp = viewAngle("hview", params, true);
		screenHeightDp = viewAngle("vview", params, false);
		App.getCamera().setViewAngles(screenWidthDp, screenHeightDp);
		try {
			// If the camera rejects the combination, the working copy is reloaded from the camera,
			// so it matches the hardware again and the rejected settings are dropped.
			camera.setParameters(params);
		} catch (RuntimeException e) {
			cameraParameters = camera.getParameters();
		}
		CameraSession.getInstance().saveParameters();
		// In object mode these buttons are managed by the object controls, so their visibility is
		// left alone.
		if (!inObjectMode) {
			int zoom = cameraParameters.isZoomSupported() ? View.VISIBLE : View.GONE;
			zoomInButton.setVisibility(zoom);
			zoomOutButton.setVisibility(zoom);
			List modes = cameraParameters.getSupportedFlashModes();
			// The flash button is shown only when there is more than one mode to step through.
			flashButton.setVisibility(modes != null && modes.size() > 1 ? View.VISIBLE : View.GONE);
		}
	}

	/** The setting wins; else the camera's own angle; else the angles a GeoPhoto starts with. */
	private float viewAngle(String key, Camera.Parameters params, boolean horizontal) {
		try {
			// For example "60" in hview gives 60; an unset or non-numeric value falls through to
			// the camera's reported angle.
			return Float.parseFloat(preferences.getString(key, ""));
		} catch (NumberFormatException e) {
		}
		try {
			float angle = horizontal ? params.getHorizontalViewAngle() : params.getVerticalViewAngle();
			if (angle > 0) {
				return angle;
			}
		} catch (RuntimeException e) {
		}
		// Used when the camera reports 0 or less or throws; these match the field defaults.
		return horizontal ? 53f : 37.5f;
	}

	final int getOrientationHint() {
		// This is a Surface.ROTATION_ constant (0 to 3), not an angle in degrees.
		return getWindowManager().getDefaultDisplay().getRotation();
	}

	static void prepareShutter(CameraActivity activity) {
		activity.captureState = 1;
	}

	final void onShutter() {
		captureState = 2;
	}

	final void incrementPending() {
		// Counts pictures between capture and save; openGallery is blocked while any remain.
		pendingPictures++;
	}

	final void decrementPending() {
		pendingPictures--;
	}

	public void onShutterPressed(ShutterButton button) {
		// The shutter does nothing in object mode or while no camera is open.
		if (inObjectMode || camera == null) {
			return;
		}
		if (focusState == 1) {
			// AutoFocusListener takes the shot when focusing ends.
			focusState = 2;
			return;
		}
		pictureCallback.takePicture();
	}

	public void onShutterStateChanged(ShutterButton button, boolean pressed) {
		// A press starts autofocus only in auto focus mode, with a running preview and no focus
		// already in progress; the release then shoots at once or marks the shot as pending.
		if (pressed && camera != null && canTakePicture && !inObjectMode && focusState != 1
				&& Camera.Parameters.FOCUS_MODE_AUTO.equals(cameraParameters.getFocusMode())) {
			focusState = 1;
			camera.autoFocus(autoFocusListener);
		}
	}

	/** Camera error 1: writes dump.txt, marks it to be sent and offers to send it. */
	static void handleCameraError(CameraActivity activity) {
		// App.getMainDir() is concatenated directly, so it must end with a path separator for
		// dump.txt to land inside it.
		FileUtils.writeText(new File(App.getMainDir() + "dump.txt"), "camera error " + new Date() + "\n");
		// commit writes synchronously, so the report flag is stored before the dialog can lead
		// anywhere else.
		activity.preferences.edit().putBoolean("send_report", true).commit();
		activity.showDialog(6);
	}

	final void zoomIn() {
		stepZoom(1);
	}

	final void zoomOut() {
		stepZoom(-1);
	}

	private void stepZoom(int step) {
		if (camera == null || !cameraParameters.isZoomSupported()) {
			return;
		}
		// Clamped to 0..getMaxZoom(): at zoom 30 of 30 a step of +1 stays 30, and at 0 a step of
		// -1 stays 0.
		int zoom = Math.max(0, Math.min(cameraParameters.getMaxZoom(), cameraParameters.getZoom() + step));
		cameraParameters.setZoom(zoom);
		camera.setParameters(cameraParameters);
	}

	/** Photo mode: moves the current entry of the camera list to the next one. */
	final void scrollAction() {
		if (photoNames.size() > 0) {
			// Wraps round: with three entries, index 2 moves to 0.
			currentIndex = (currentIndex + 1) % photoNames.size();
			refreshOverlay();
		}
	}

	/** Steps the flash through the modes the camera has and keeps the choice in the settings. */
	final void toggleFlash() {
		if (camera == null) {
			return;
		}
		List modes = cameraParameters.getSupportedFlashModes();
		if (modes == null || modes.isEmpty()) {
			return;
		}
		// indexOf gives -1 when the current mode is not listed, so (-1 + 1) % n starts from the
		// first mode; with [off, auto, on] and auto current, the next is on, then off.
		int next = (modes.indexOf(cameraParameters.getFlashMode()) + 1) % modes.size();
		String mode = (String) modes.get(next);
		cameraParameters.setFlashMode(mode);
		camera.setParameters(cameraParameters);
		// Saved so that applySettings picks the same mode on the next start.
		preferences.edit().putString("pref_camera_flashmode_key", mode).commit();
		((TextView) flashButton).setText(getString(R.string.cam_flash) + " " + mode);
	}

	// ---------------------------------------------------------------- location, sensors

	/** Message 0: follow location and sensors while the screen shows. */
	final void startTracking() {
		// GPS use defaults to on when the setting has never been stored.
		App.getCamera().attach(this, preferences.getBoolean("use_gps", true));
	}

	final void onLocationUpdate(Location fix, int gpsState, int networkState, int satellites, boolean sensors) {
		if (fix != null) {
			// A new array is built instead of writing into the old one, so a reader holding the
			// old array never sees half-updated values; the one accuracy value fills all three
			// accuracy slots.
			location = new float[] { (float) fix.getLatitude(), fix.getAccuracy(), (float) fix.getLongitude(),
					fix.getAccuracy(), (float) fix.getAltitude(), fix.getAccuracy() };
			locationStatus = getString(R.string.cam_location, GeoUtils.formatCoordinates(fix.getLatitude(), fix.getLongitude()),
					fix.getAccuracy(), satellites);
		} else {
			// Without a position the array becomes all zeros; centreMaps checks validity before
			// moving the maps.
			location = new float[6];
			locationStatus = getString(R.string.cam_no_location);
		}
		statusText.setText(locationStatus);
		refreshOverlay();
	}

	/** A new fix: the mini-map follows the camera. */
	static void onLocationFixed(CameraActivity activity, int networkState, int satellites) {
		// centreMaps returns early unless location holds a valid position.
		activity.centreMaps();
	}

	final void onOrientationChanged(float[] average, float[] spread) {
		// Only the averages are kept, copied into a new array; spread is not used here.
		orientation = new float[] { average[0], average[1], average[2] };
		// The view update is posted through uiDelayHandler, so it runs on the thread that handler
		// is bound to.
		uiDelayHandler.post(new UpdateRunnable(this));
	}

	/** Frame corner size from the fix and orientation quality: 15 steady, 30 fair, 60 poor. */
	final void setFrameIndex(int index) {
		frameView.setCornerSize(index);
	}

	final void refreshOverlay() {
		// invalidate only schedules a redraw; the sizes are refreshed first so the draw uses the
		// current layout.
		viewWidth = glView.getWidth();
		viewHeight = glView.getHeight();
		glView.invalidate();
	}

	/** No provider is on: asks to open the location settings (dialog 3). */
	final void showMenuDialog() {
		// Posted through runOnUiThread so it can be called from any thread.
		runOnUiThread(new ShowDialogTask(this));
	}

	static void handlePostedTask(CameraActivity activity) {
		// Markers are rebuilt before the map type is applied, so the map that becomes visible
		// already shows them.
		activity.refreshMarkers();
		activity.switchMapType();
	}

	// ---------------------------------------------------------------- saving

	/** Image-capture mode: the picture goes to the caller's EXTRA_OUTPUT, or back as a thumbnail. */
	final void saveResultToUri(File file) {
		// With an EXTRA_OUTPUT Uri the full file is copied there; without one only a small bitmap
		// goes back in the data extra.
		Uri output = (Uri) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent result = new Intent();
		if (output != null) {
			try {
				InputStream in = new FileInputStream(file);
				OutputStream out = getContentResolver().openOutputStream(output);
				FileUtils.copyStream(in, out);
				in.close();
				out.close();
				result.setData(output);
			} catch (IOException e) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 8 decodes at one eighth of each side: a 4000 x 3000 shot comes back as
			// 500 x 375.
			options.inSampleSize = 8;
			result.putExtra("data", BitmapFactory.decodeFile(file.getPath(), options));
		}
		// Both the success paths finish the activity after setting the result.
		setResult(RESULT_OK, result);
		finish();
	}

	final void runPhotoPreview(ProjectInfo project, String name) {
		selectedProject = project;
		selectedPhotoName = name;
		// The path handed on is built from the project's geophotos directory and the bare name.
		runOnUiThread(new SaveLastProjectTask(this, project, new File(ProjectFiles.getGeophotosDirByName(project.name), name).getPath()));
	}

	/**
	 * The last photo as the gallery button's picture; name is a path or a name in project. Every
	 * way out of object mode ends here, after hiding the gallery button: it shows again, and the
	 * object controls, the ruler and the placing status go.
	 */
	final void updatePhotoThumbnail(ProjectInfo project, String name) {
		galleryButton.setVisibility(View.VISIBLE);
		// When object mode is off, all object controls and the ruler are hidden and the status
		// line goes back to the last location text.
		if (!inObjectMode) {
			View[] controls = { objectControlA, objectControlB, objectControlC, objectControlD, lineControlA, lineControlB,
					siteControlA, siteControlB, extraControl, distanceRuler };
			for (View control : controls) {
				control.setVisibility(View.GONE);
			}
			statusText.setText(locationStatus);
		}
		File file = null;
		if (name != null && name.length() > 0) {
			file = new File(name);
			// A relative name is resolved against the project's geophotos directory; an absolute
			// path is used as it is.
			if (!file.isAbsolute() && project != null) {
				file = new File(ProjectFiles.getGeophotosDirByName(project.name), name);
			}
		}
		Bitmap bitmap = null;
		if (file != null && file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoded at one eighth of each side, which is enough for a button image.
			options.inSampleSize = 8;
			bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		}
		if (bitmap != null) {
			galleryButton.setImageBitmap(bitmap);
		} else {
			// The gallery icon shows when there is no file or it cannot be decoded.
			galleryButton.setImageResource(android.R.drawable.ic_menu_gallery);
		}
	}

	final void openGeoEditor(String path) {
		Intent intent = new Intent(this, GeoEditor.class);
		intent.putExtra("path", path);
		// edit_mode 1 is passed to GeoEditor with the path of the file to open.
		intent.putExtra("edit_mode", 1);
		startActivity(intent);
	}

	static void attachGeoobjects(String projectName, GeoPhoto photo) {
		InfoActivity.appendTagGeoobject(projectName, photo);
	}

	// ---------------------------------------------------------------- camera list, objects

	private void loadCameraList() {
		photoNames.clear();
		photoProjects.clear();
		String names = preferences.getString("last_geoobjects", "");
		String projects = preferences.getString("last_geoobjects_project", "");
		if (names.length() > 0 && projects.length() > 0) {
			// Both lists are split on commas and paired by index; the shorter one wins, so "a,b,c"
			// with "p,q" gives two entries.
			String[] n = names.split(",");
			String[] p = projects.split(",");
			for (int i = 0; i < n.length && i < p.length; i++) {
				photoNames.add(n[i]);
				photoProjects.add(p[i]);
			}
		}
		// The last entry becomes current; an empty list leaves index 0, which currentObjectFile
		// guards with its isEmpty check.
		currentIndex = Math.max(0, photoNames.size() - 1);
		showPhotoCount();
	}

	final void showPhotoCount() {
		String mode = getString(inObjectMode ? R.string.cam_object_mode_label : StringIds.photo_mode);
		// The label shows the mode name, with the entry count added when the list is not empty.
		modeLabel.setText(photoNames.size() > 0 ? getString(R.string.cam_objects, mode, photoNames.size()) : mode);
	}

	/**
	 * Writes a geoobject template into the default project's geoobjects directory. A marker
	 * (auto marker of a shot) is not put on the camera list: the shot takes it itself.
	 */
	static void addGeoobject(CameraActivity activity, String name, String description, float scale, int type, int[] rgb,
			float[] coords, boolean marker) {
		// New templates always go into the default project; saveObject moves them on later.
		File file = new File(ProjectFiles.getGeoobjectsDirByName("default"), name + ".gobj");
		// A file that cannot be created leaves the list untouched.
		if (GeoObjectFiles.createFile(activity, file, name, description, type, "") == null) {
			return;
		}
		// The coordinate array uses the same layout as location: latitude, accuracy, longitude,
		// accuracy, height, accuracy.
		GeoObjectFiles.setLocation(file, coords);
		GeoObjectFiles.setProperties(file, rgb, marker ? 1 : 0);
		GeoObjectFiles.setHeight(file, scale);
		// Types above 3 are models: the model file named by the geoobject_type setting is linked
		// from the models directory.
		if (!marker && type > 3) {
			// a 3D model: the model file chosen in the type list, as CreateGeoobjects links it
			GeoObjectFiles.setUris(file, "", new File(App.getModelsDir(), activity.preferences.getString("geoobject_type", "")).getPath());
		}
		// A new object becomes the current entry and starts with no bearing or height offset, so
		// it sits straight ahead at ground level.
		if (!marker) {
			activity.photoNames.add(name);
			activity.photoProjects.add("default");
			currentIndex = activity.photoNames.size() - 1;
			activity.objectBearing = 0;
			activity.objectHeight = 0;
		}
	}

	/** After an object is placed: the object tools show and the list is kept. */
	static void refreshGeoobjectState(CameraActivity activity) {
		activity.modeButton1.setVisibility(View.VISIBLE);
		// The model button shows only for model types (above 3) and the site button only for sites
		// (type 3).
		activity.modeButton2.setVisibility(activity.objectType > 3 ? View.VISIBLE : View.GONE);
		activity.modeButton3.setVisibility(activity.objectType == 3 ? View.VISIBLE : View.GONE);
		activity.modeButton4.setVisibility(View.VISIBLE);
		activity.modeButton5.setVisibility(View.GONE);
		activity.modeButton6.setVisibility(View.VISIBLE);
		activity.deleteButton.setVisibility(View.VISIBLE);
		activity.markerButton.setVisibility(View.VISIBLE);
		activity.saveButton.setVisibility(View.VISIBLE);
		activity.showPhotoCount();
		activity.refreshMarkers();
		activity.refreshOverlay();
	}

	private File currentObjectFile() {
		if (photoNames.isEmpty()) {
			return null;
		}
		// currentIndex must be in range; loadCameraList, addGeoobject and onObjectSelected only
		// set values inside the list.
		return new File(ProjectFiles.getGeoobjectsDirByName((String) photoProjects.get(currentIndex)),
				photoNames.get(currentIndex) + ".gobj");
	}

	/**
	 * Puts the current object objectDistance metres ahead of the camera, objectBearing degrees
	 * off the view direction, objectHeight metres up.
	 */
	private void placeCurrentObject() {
		File file = currentObjectFile();
		if (file == null || !file.exists()) {
			return;
		}
		// Turns the compass bearing (clockwise from north) into a maths angle (anticlockwise from
		// east), so sin gives the north part and cos the east part of the offset.
		double angle = Math.toRadians(90.0 - (orientation[0] + objectBearing));
		// About 111111 m per degree of latitude, and a degree of longitude shrinks by
		// cos(latitude). Facing east at latitude 60 with 10 m distance, the angle is 0: latitude
		// is unchanged and longitude grows by 10 / 55555.5, about 0.00018 degrees.
		float[] coords = new float[] {
				(float) (location[0] + objectDistance / 111111.0 * Math.sin(angle)), 1f,
				(float) (location[2] + objectDistance / (111111.0 * Math.cos(Math.toRadians(location[0]))) * Math.cos(angle)), 1f,
				objectHeight, 1f };
		GeoObjectFiles.setLocation(file, coords);
		// Only lines and pins (types 1 and 2) show the ruler; it reads in feet when the unit
		// setting differs from App.units, so 10 m shows as 32.
		if (objectType < 3) {
			boolean meters = preferences.getString("meter_or_inch", App.units).equals(App.units);
			distanceRuler.setDistance((int) (meters ? objectDistance : objectDistance * 3.28084f));
		}
		refreshOverlay();
	}

	/** Object controls: farther, nearer, turn left and right, up and down. */
	final void zoomInAction() {
		// Each step moves the object one metre farther and rewrites its file at once.
		objectDistance += 1f;
		placeCurrentObject();
	}

	/** In photo mode the zoom-out button's click zooms out. */
	final void zoomOutAction() {
		if (!inObjectMode) {
			zoomOut();
			return;
		}
		// Never nearer than one metre: from 1 it stays at 1.
		objectDistance = Math.max(1f, objectDistance - 1f);
		placeCurrentObject();
	}

	final void leftAction() {
		// Bearing steps are one degree, added to the azimuth in placeCurrentObject.
		objectBearing -= 1f;
		placeCurrentObject();
	}

	final void leftLongAction() {
		objectBearing += 1f;
		placeCurrentObject();
	}

	final void modeAction() {
		// Height steps are half a metre; the value is written as the object's height, not added to
		// the camera's altitude.
		objectHeight += 0.5f;
		placeCurrentObject();
	}

	final void flashAction() {
		objectHeight -= 0.5f;
		placeCurrentObject();
	}

	final void performFirstAction() {
		modeAction();
	}

	final void performAccessAction() {
		flashAction();
	}

	/** Site: adds the point ahead of the camera as the next corner. */
	final void performSecondAction() {
		File file = currentObjectFile();
		GeoobjectData site = file != null ? GeoObjectFiles.load(file, false) : null;
		// Only an object whose loaded version is 3 takes corners; any other object, or no object,
		// is left unchanged.
		if (site == null || site.version != 3) {
			return;
		}
		// The normals list holds the corners; a site with none starts a new list.
		ArrayList points = site.normals != null ? site.normals : new ArrayList();
		double angle = Math.toRadians(90.0 - (orientation[0] + objectBearing));
		ru.zalritia.android.geocam.geoobjects.GeoPoint2 point = new ru.zalritia.android.geocam.geoobjects.GeoPoint2();
		// Corners are numbered from 1 in the order added: the third corner is named "3".
		point.name = Integer.toString(points.size() + 1);
		// Same flat-earth offset as placeCurrentObject, using the current distance, azimuth and
		// bearing offset.
		point.latitude = (float) (location[0] + objectDistance / 111111.0 * Math.sin(angle));
		point.longitude = (float) (location[2] + objectDistance / (111111.0 * Math.cos(Math.toRadians(location[0]))) * Math.cos(angle));
		// Each corner keeps the accuracy of the position it was taken from.
		point.latitudeAccuracy = location[1];
		point.longitudeAccuracy = location[3];
		point.altitude = objectHeight;
		points.add(point);
		// The whole corner list is written back, not just the new point.
		GeoObjectFiles.setPoints(file, points);
		refreshOverlay();
	}

	/** Site: shows the controls that aim the next corner. */
	final void showObjectControls() {
		objectControlA.setVisibility(View.VISIBLE);
		objectControlB.setVisibility(View.VISIBLE);
		objectControlC.setVisibility(View.VISIBLE);
		objectControlD.setVisibility(View.VISIBLE);
		distanceRuler.setVisibility(View.VISIBLE);
	}

	/** Models: in scale mode a drag on the preview reaches the gesture detector. */
	final void toggleMode() {
		inScaleMode = !inScaleMode;
	}

	final void toggleEditMode() {
		editMode = !editMode;
		// The button shows only while edit mode is on.
		editModeButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
	}

	/**
	 * Save: the placed objects go from the default templates into the project the filters pick,
	 * and object mode ends. Objects already in the saved list are not added again.
	 */
	final void saveObject() {
		// Splitting an empty setting gives one empty string, which matches no real name, so
		// everything in the default project is saved.
		List<String> saved = java.util.Arrays.asList(preferences.getString("last_geoobjects", "").split(","));
		for (int i = 0; i < photoNames.size(); i++) {
			// Only entries still in the default project and not in the saved list are moved;
			// others are skipped.
			if (!"default".equals(photoProjects.get(i)) || saved.contains(photoNames.get(i))) {
				continue;
			}
			File file = new File(ProjectFiles.getGeoobjectsDirByName("default"), photoNames.get(i) + ".gobj");
			GeoobjectData object = GeoObjectFiles.load(file, false);
			if (object != null) {
				// currentIndex points at the entry being saved; the task runs right here on this
				// thread rather than being posted.
				currentIndex = i;
				new SaveLastGeoobjectsTask(this, object).run();
			}
		}
		// The toast is posted to the UI thread.
		runOnUiThread(new ShowToastTask(this));
		// the mode button's click in object mode brings the photo mode back
		new ModeToggleClickListener(this).onClick(saveButton);
	}

	/** A marker on the mini-map was tapped: it becomes the current entry. */
	public final void onObjectSelected(int position, String snippet, String title) {
		// A position outside the list leaves the current entry as it was, though the title still
		// shows.
		if (position >= 0 && position < photoNames.size()) {
			currentIndex = position;
		}
		statusText.setText(title);
	}

	/** A tap on the Google mini-map in object mode moves the current object there. */
	public final void onGoogleMapTap(com.google.android.maps.GeoPoint point) {
		// Map points are in millionths of a degree: 55750000 becomes 55.75.
		moveCurrentObjectTo(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
	}

	public final void onOsmMapTap(org.osmdroid.util.GeoPoint point) {
		moveCurrentObjectTo(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
	}

	private void moveCurrentObjectTo(double lat, double lon) {
		File file = currentObjectFile();
		// Map taps move nothing outside object mode, or when there is no current object file.
		if (!inObjectMode || file == null || !file.exists()) {
			return;
		}
		// The tapped point replaces the position, while the object's current height is kept.
		GeoObjectFiles.setLocation(file, new float[] { (float) lat, 1f, (float) lon, 1f, objectHeight, 1f });
		refreshMarkers();
		refreshOverlay();
	}

	/** Rebuilds the mini-maps' markers from the camera list and the position. */
	final void refreshMarkers() {
		// One star drawable serves both overlays.
		Drawable marker = getResources().getDrawable(android.R.drawable.star_on);
		GeoobjectGoogleOverlay google = new GeoobjectGoogleOverlay(marker);
		google.setCameraActivity(this);
		GeoobjectOsmOverlay osm = new GeoobjectOsmOverlay(marker, new org.osmdroid.DefaultResourceProxyImpl(this));
		osm.setCameraActivity(this);
		for (int i = 0; i < photoNames.size(); i++) {
			String name = (String) photoNames.get(i);
			String project = (String) photoProjects.get(i);
			double lat, lon;
			String snippet = "";
			// Photos are told apart by .jpg or .gjpg anywhere in the name; every other entry is
			// loaded as a .gobj file.
			if (name.contains(".jpg") || name.contains(".gjpg")) {
				File file = new File(ProjectFiles.getGeophotosDirByName(project), name);
				// A missing or unreadable photo is skipped and gets no marker.
				GeoPhoto photo = file.exists() ? GeoPhotoManager.getCachedPhoto(file, false) : null;
				if (photo == null) {
					continue;
				}
				lat = photo.lat;
				lon = photo.lon;
				// Photo markers carry the file path as snippet, while object markers carry an
				// empty one.
				snippet = file.getPath();
			} else {
				GeoobjectData object = GeoObjectFiles.load(new File(ProjectFiles.getGeoobjectsDirByName(project), name + ".gobj"), false);
				// Objects take latitude from weights[0] and longitude from weights[2]; fewer than
				// three values means no marker.
				if (object == null || object.weights == null || object.weights.length < 3) {
					continue;
				}
				lat = object.weights[0];
				lon = object.weights[2];
			}
			// The Google overlay takes integer millionths of a degree; the OSM one takes degrees.
			google.addItem(new com.google.android.maps.OverlayItem(new com.google.android.maps.GeoPoint((int) (lat * 1e6), (int) (lon * 1e6)), name, snippet));
			osm.addItem(new org.osmdroid.views.overlay.OverlayItem(name, snippet, new org.osmdroid.util.GeoPoint(lat, lon)));
		}
		List googleOverlays = googleMapView.getOverlays();
		// All overlays are replaced on every call, so markers never pile up across refreshes.
		googleOverlays.clear();
		googleOverlays.add(google);
		List osmOverlays = osmMapView.getOverlays();
		osmOverlays.clear();
		osmOverlays.add(osm);
		centreMaps();
	}

	private void centreMaps() {
		// No position, such as the all-zero array after a lost signal, leaves the maps where they
		// are.
		if (!GeoUtils.isValidLocation(location[0], location[2])) {
			return;
		}
		googleMapView.getController().setCenter(new com.google.android.maps.GeoPoint((int) (location[0] * 1e6), (int) (location[2] * 1e6)));
		osmMapView.getController().setCenter(new org.osmdroid.util.GeoPoint(location[0], location[2]));
		googleMapView.invalidate();
		osmMapView.invalidate();
	}

	// ---------------------------------------------------------------- maps

	final void showMapTypeDialog() {
		// The item order matches the mapType values 0, 1 and 2, so the current type is
		// preselected.
		CharSequence[] items = { getString(R.string.cam_map_google),
				getString(R.string.cam_map_google) + " " + getString(R.string.map_satellite), getString(R.string.cam_map_osm) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(items, mapType, new MapTypeListener(this));
		builder.show();
	}

	/** 0 Google map, 1 Google satellite, 2 OSM. */
	final void switchMapType() {
		// Only type 2 shows OSM; 0 and 1 both use the Google view, differing only in satellite
		// mode.
		if (mapType == 2) {
			osmMapView.setVisibility(View.VISIBLE);
			googleMapView.setVisibility(View.GONE);
		} else {
			googleMapView.setSatellite(mapType == 1);
			googleMapView.setVisibility(View.VISIBLE);
			osmMapView.setVisibility(View.GONE);
		}
	}

	// ---------------------------------------------------------------- screens

	final void openGallery() {
		// While any picture is still being saved, the gallery does not open.
		if (pendingPictures > 0) {
			return;
		}
		Intent intent = new Intent(this, TabsPager.class);
		intent.putExtra("activity", 1);
		startActivity(intent);
	}

	final void showHelpDialog() {
		showDialog(7);
	}

	/** Dialog 5 shows the models again after processFile brought a new one in. */
	final void processFile(File file) {
		// Copied under its own name into the models directory; only a successful copy is added to
		// list_model.
		File target = new File(App.getModelsDir(), file.getName());
		if (FileUtils.copyFile(file, target)) {
			String models = preferences.getString("list_model", "");
			// Names are appended to a comma list: "a.obj" then "b.3ds" gives "a.obj,b.3ds".
			preferences.edit().putString("list_model", models.length() > 0 ? models + "," + target.getName() : target.getName()).commit();
		}
		// Posted to the UI thread so the dialog can be rebuilt from any thread.
		runOnUiThread(new DialogRestartRunnable(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the ones onOptionsItemSelected handles.
		menu.add(0, 1, 0, StringIds.settings).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, 2, 1, R.string.cam_help).setIcon(android.R.drawable.ic_menu_help);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		case 1:
			intent = new Intent(this, AppSettings.class);
			break;
		case 2:
			intent = new Intent(this, HelpActivity.class);
			break;
		default:
			// Unknown items return false so the platform can handle them.
			return false;
		}
		// Both target screens get the same activity extra.
		intent.putExtra("activity", 1);
		startActivity(intent);
		return true;
	}

	private String[] modelNames() {
		String models = preferences.getString("list_model", "");
		// An empty setting gives an empty array, not one blank name as split alone would.
		return models.length() > 0 ? models.split(",") : new String[0];
	}

	/** Object type of the "geoobject_type" setting: a number, or a model file by its extension. */
	private static int typeOf(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
		}
		String lower = value.toLowerCase();
		// Any unparsable value that is not .md2 or .3ds counts as type 4.
		return lower.endsWith(".md2") ? 5 : lower.endsWith(".3ds") ? 6 : 4;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each dialog is built once per id through showDialog and then kept by the activity, so
		// content read here stays as it was when first built.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 2:
			View info = LayoutInflater.from(this).inflate(R.layout.camera_info_dialog, null);
			info.findViewById(R.id.infoMailButton).setOnClickListener(new SendEmailListener(this));
			info.findViewById(R.id.infoNotesButton).setOnClickListener(new OpenGeologMarketListener(this));
			info.findViewById(R.id.infoPanoButton).setOnClickListener(new OpenGeopanoramaMarketListener(this));
			builder.setTitle(R.string.cam_info_title).setView(info).setPositiveButton(android.R.string.ok, new DismissDialogListener(this));
			break;
		case 3:
			builder.setMessage(R.string.cam_location_off)
					.setPositiveButton(R.string.cam_open_settings, new OpenLocationSettingsListener(this))
					.setNegativeButton(android.R.string.cancel, new NoOpDialogListener(this))
					.setOnCancelListener(new DismissOnCancelListener(this));
			break;
		case 4:
			String[] models = modelNames();
			// Entries 0 to 2 are line, pin and site; the model names follow from index 3 on.
			typeItems = new String[3 + models.length];
			typeItems[0] = getString(R.string.cam_type_line);
			typeItems[1] = getString(R.string.cam_type_pin);
			typeItems[2] = getString(R.string.cam_type_site);
			System.arraycopy(models, 0, typeItems, 3, models.length);
			ArrayList list = new ArrayList();
			for (int i = 0; i < typeItems.length; i++) {
				list.add(typeItems[i]);
			}
			// Set before the adapter is built.
			CreateGeoobjects.selectionMode = -1;
			ObjectTypeAdapter adapter = new ObjectTypeAdapter(this, list);
			adapter.setDisplayMode(-1);
			// Types 1 to 3 map to rows 0 to 2; a model is found by its setting value, and a name
			// not in the list gives -1, clamped to row 0.
			int selected = objectType <= 3 ? objectType - 1 : Math.max(0, list.indexOf(preferences.getString("geoobject_type", "")));
			adapter.setSelectedIndex(selected);
			builder.setTitle(R.string.cam_new_object)
					.setSingleChoiceItems(adapter, selected, new GeoobjectTypeListener(this, adapter, typeItems))
					.setPositiveButton(R.string.cam_place, new GeoobjectPlaceListener(this, typeItems))
					.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this));
			break;
		case 5:
			// The preselected row comes from CreateGeoobjects.selectedItem.
			builder.setTitle(R.string.cam_models)
					.setSingleChoiceItems(modelNames(), CreateGeoobjects.selectedItem, new PickerChoiceListener(this))
					.setPositiveButton(android.R.string.ok, new DismissDialogListener(this));
			break;
		case 6:
			// Shown by handleCameraError: report or close.
			builder.setMessage(R.string.cam_error)
					.setPositiveButton(R.string.cam_send_report, new SendReportListener(this))
					.setNegativeButton(R.string.cam_close, new FinishDialogListener(this));
			break;
		case 7:
			builder.setTitle(R.string.cam_help).setMessage(R.string.cam_help_text)
					.setPositiveButton(android.R.string.ok, new DismissDialogListener(this));
			break;
		default:
			// Any other id goes to the platform's default handling.
			return super.onCreateDialog(id);
		}
		return builder.create();
	}
}
