/*
 * Input filter that keeps a typed chunk only when all its characters are ASCII capitals A to Z,
 * and otherwise drops it.
 */
package ru.zalritia.android.geocam;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

final class UpperCaseFilter implements InputFilter {
	
	private Pattern pattern = Pattern.compile("[A-Z]*");

	@Override
	public CharSequence filter(final CharSequence source, final int start,
			final int end, final Spanned dest, final int dstart, final int dend) {

		// Null keeps the source as typed, and the other result discards it; for example, Ab is
		// dropped while AB stays.
		return source.length() == 0 || pattern.matcher(source).matches() ? null : "";
	}

}
