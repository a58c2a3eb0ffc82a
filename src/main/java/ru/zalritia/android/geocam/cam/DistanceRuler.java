package ru.zalritia.android.geocam.cam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.R;

/**
 * Shows the distance from the camera to the placed object, in the unit chosen in the settings
 * (the caller already converts the number).
 */
public class DistanceRuler extends TextView {
	public DistanceRuler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setDistance(int distance) {
		// An unset preference defaults to App.units and reads as metres; any other stored value
		// shows feet.
		boolean meters = android.preference.PreferenceManager.getDefaultSharedPreferences(getContext())
				.getString("meter_or_inch", App.units).equals(App.units);
		setText(distance + " " + getContext().getString(meters ? R.string.unit_meters : R.string.unit_feet));
	}
}
