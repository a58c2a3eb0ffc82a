/*
 * Caches the four child views of one logo row so LogoAdapter.getView can rebind a recycled row
 * without looking them up again.
 */
package ru.zalritia.android.geocam.view;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

final class LogoItemHolder {
    EditText editText;
    ImageView imageView;
    RadioButton radioButton;
    TextView titleView;

    LogoItemHolder() {
    }
}
