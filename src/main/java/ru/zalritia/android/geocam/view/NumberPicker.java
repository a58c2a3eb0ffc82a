/*
 * Compound widget that holds an integer and shows it in a text view, with increment and decrement
 * buttons and a dialog for typing a value. The constructor inflates the layout and links each
 * button back to this picker. Typed values go through onValueEntered and stepped values through
 * setValueWrapping; both record the previous value and tell the change listener, while setRange
 * and setValue only refresh the text.
 */
package ru.zalritia.android.geocam.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.ViewIds;

/**
 * A view for selecting a number
 */
public class NumberPicker extends LinearLayout {
	/**
	 * Characters accepted as digits.
	 */
	static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	/**
	 * Set by startIncrementing or startDecrementing and cleared by the stop methods, which the
	 * buttons call on release or loss of focus.
	 */
	boolean incrementing;
	boolean decrementing;
	
	Handler handler;
	
	private InputFilter inputFilter;
	
	final Runnable repeatRunnable = new RepeatStepRunnable(this);
	
	int value;
	private int previousValue;
	private int minValue;
	int maxValue;
	/**
	 * Starts at 100, the same value resetRepeatDelay restores.
	 */
	long repeatDelay = 100L;
	
	private ValueChangeListener onChangeListener;
	private String title;
	
	protected NumberPickerButton incrementButton;
	protected NumberPickerButton decrementButton;
	TextView valueText;
	
	public NumberPicker(final Context context) {
		this(context, null);
	}
	
	public NumberPicker(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		
		setOrientation(VERTICAL);
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.numberPicker, this, true);
		this.handler = new Handler();
		// Both buttons share one click listener and one long-click listener.
		final OnClickListener clickListener = new StepClickListener(this);
		final OnLongClickListener longClickListener = new StepLongClickListener(this);
		this.inputFilter = new NumberInputFilter(this);
		this.incrementButton = (NumberPickerButton) findViewById(ViewIds.incrementButton);
		this.incrementButton.setOnClickListener(clickListener);
		this.incrementButton.setOnLongClickListener(longClickListener);
		// Each button needs this link before it handles a release, because its stopRepeat calls
		// back into the picker.
		this.incrementButton.setPicker(this);
		this.decrementButton = (NumberPickerButton) findViewById(ViewIds.decrementButton);
		this.decrementButton.setOnClickListener(clickListener);
		this.decrementButton.setOnLongClickListener(longClickListener);
		this.decrementButton.setPicker(this);
		this.valueText = (TextView) findViewById(ViewIds.valueText);
		this.valueText.setOnClickListener(new ShowPickerClickListener(this));
		
		// The children are inflated after the base constructor runs, so this call is what gives
		// them the picker's disabled state.
		if (!isEnabled()) {
			setEnabled(false);
		}
	}
	
	/**
	 * Restore the repeat delay for the increment/decrement buttons to the
	 * default value.
	 */
	public final void resetRepeatDelay() {
		this.repeatDelay = 100;
	}
	
	public final void setDecrementIcon(final int resourceId) {
		this.decrementButton.setImageResource(resourceId);
	}
	
	public final void setIncrementIcon(final int resourceId) {
		this.incrementButton.setImageResource(resourceId);
	}
	
	public final void setOnChangeListener(final ValueChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}
	
	/**
	 * Resets the value to min and refreshes the text without notifying the listener; callers must
	 * pass min no greater than max.
	 */
	public final void setRange(final int min, final int max) {
		this.minValue = min;
		this.maxValue = max;
		this.value = min;
		updateText();
	}
	
	/**
	 * Accepts any value, even one outside the range, and changes neither previousValue nor the
	 * listener.
	 */
	public final void setValue(final int current) {
		this.value = current;
		updateText();
	}
	
	static void startIncrementing(final NumberPicker picker) {
		picker.incrementing = true;
	}
	
	static void startDecrementing(final NumberPicker picker) {
		picker.decrementing = true;
	}
	
	public final void stopDecrementing() {
		this.decrementing = false;
	}
	
	public final void stopIncrementing() {
		this.incrementing = false;
	}
	
	public final void setTitle(final String title) {
		this.title = title;
	}
	
	protected final void onValueEntered(final View v) {
		final CharSequence t = ((TextView) v).getText();
		final CharSequence str = String.valueOf(t);
		// An empty field leaves the value unchanged and restores its text.
		if ("".equals(str)) {
			updateText();
			return;
		}
		// Text that is not a number or does not fit an int parses to the minimum: with range
		// 1..10, "99999999999" yields 1.
		final int current = parseValue(str.toString());
		// An out-of-range number such as 15 in 1..10 changes nothing, and the text is reset to the
		// current value in either case.
		if (current >= this.minValue && current <= this.maxValue) {
			if (this.value != current) {
				this.previousValue = this.value;
				this.value = current;
				notifyChange();
			}
			updateText();
			return;
		}
		updateText();
	}
	
	/**
	 * Wraps rather than clamps: with range 0..9, 10 becomes 0 and -1 becomes 9.
	 */
	protected final void setValueWrapping(final int current) {
		int realCurrent = current;
		if (realCurrent > this.maxValue) {
			realCurrent = this.minValue;
		} else if (realCurrent < this.minValue) {
			realCurrent = this.maxValue;
		}
		
		// Unlike onValueEntered, this notifies even when the wrapped value equals the current one.
		this.previousValue = this.value;
		this.value = realCurrent;
		notifyChange();
		updateText();
	}
	
	@Override
	public void setEnabled(final boolean enabled) {
		// Passes the enabled state to both buttons and the text view, so they accept or refuse
		// input together.
		super.setEnabled(enabled);
		this.incrementButton.setEnabled(enabled);
		this.decrementButton.setEnabled(enabled);
		this.valueText.setEnabled(enabled);
	}
	
	/**
	 * Parses the text representation of a number.
	 * 
	 * @param value
	 *            String
	 * @return the parsed number, or the minimum value if the text is not a number
	 */
	int parseValue(final String value) {
		// The minimum is returned whenever parsing fails.
		int ret = this.minValue;
		try {
			ret = Integer.parseInt(value);
		} catch (final NumberFormatException e) {
			// fall back to the minimum value
		}
		return ret;
	}
	
	private void notifyChange() {
		if (this.onChangeListener != null) {
			this.onChangeListener.onValueChanged(this.value);
		}
	}
	
	public final void showInputDialog() {
		final Context dialogContext = getContext();
		final AlertDialog.Builder numberInputDialog = new AlertDialog.Builder(dialogContext);
		numberInputDialog.setTitle(this.title);
		final LayoutInflater factory = (LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout dialogContentLayout = (LinearLayout) factory.inflate(LayoutIds.numberInputDialog, null);
		final EditText numberEditor = (EditText) dialogContentLayout.findViewById(ViewIds.text);
		numberEditor.setText(String.valueOf(this.value));
		numberEditor.setFilters(new InputFilter[] { this.inputFilter });
		// Asks for a numeric keyboard without replacing the filter set just before.
		numberEditor.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		/* @formatter:off */
		numberInputDialog
		.setView(dialogContentLayout)
		.setPositiveButton(android.R.string.ok, new EditConfirmListener(this, numberEditor))
		.setNeutralButton(android.R.string.cancel, null)
		;
		/* @formatter:on */
		final AlertDialog dialog = numberInputDialog.create();
		// The dialog is not kept; its OK button hands the editor to EditConfirmListener, and
		// Cancel has no listener, so it only closes the dialog.
		dialog.show();
	}
	
	private void updateText() {
		this.valueText.setText(String.valueOf(this.value));
	}
}
