package ru.zalritia.android.geocam.view;

import android.content.DialogInterface;

import ru.zalritia.android.geocam.ColorPickerDialog;
import ru.zalritia.android.geocam.marker.DrawStyle;

final class ColorApplyListener implements DialogInterface.OnClickListener {
	/** Parent viewer. */
	final GeoPhotoViewer viewer;
	/** Color type. */
	private final int colorIndex;
	/** Color picker to read the chosen color from. */
	private final ColorPickerDialog colorPicker;
	/** Whether the secondary color is changed. */
	private final boolean isSecondary;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param owner
	 *            parent window
	 * @param index
	 *            color type index
	 * @param dialog
	 *            the color picker dialog
	 * @param toSecondary
	 *            either we should process secondary or primary color
	 */
	ColorApplyListener(final GeoPhotoViewer owner, final int index, final ColorPickerDialog dialog, final boolean toSecondary) {
		super();
		this.viewer = owner;
		this.colorIndex = index;
		this.colorPicker = dialog;
		this.isSecondary = toSecondary;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final DrawStyle style = this.viewer.mapOverlay.getDrawStyle(this.colorIndex);
		final int color = this.colorPicker.getColor();
		// Index 3 uses its own paint layout: the secondary colour goes on basePaint, and the
		// primary goes on paints 0 and 4.
		if (3 == this.colorIndex) {
			if (this.isSecondary) {
				style.basePaint.setColor(color);
				this.viewer.accColor2.setBackgroundColor(color);
			} else {
				style.paints[0].setColor(color);
				style.paints[4].setColor(color);
				this.viewer.accColor1.setBackgroundColor(color);
			}
		} else {
			if (this.isSecondary) {
				style.paints[1].setColor(color);
				style.paints[2].setColor(color);
				// Only indices 0 to 2 have swatch views; any other index updates the paints but no
				// swatch.
				switch (this.colorIndex) {
				case 0:
					this.viewer.routeColor2.setBackgroundColor(color);
					break;
				case 1:
					this.viewer.sensorColor2.setBackgroundColor(color);
					break;
				case 2:
					this.viewer.actualColor2.setBackgroundColor(color);
					break;
				}
			} else {
				style.paints[0].setColor(color);
				style.paints[3].setColor(color);
				switch (this.colorIndex) {
				case 0:
					this.viewer.routeColor1.setBackgroundColor(color);
					break;
				case 1:
					this.viewer.sensorColor1.setBackgroundColor(color);
					break;
				case 2:
					this.viewer.actualColor1.setBackgroundColor(color);
					break;
				}
			}
		}
		// The modified style is written back so the overlay picks up the new colours.
		this.viewer.mapOverlay.setDrawStyle(this.colorIndex, style);
	}
}
