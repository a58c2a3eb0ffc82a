package ru.zalritia.android.geocam.cam;

import android.hardware.Camera;

import java.util.Comparator;

import ru.zalritia.android.geocam.coords.FileSort;

/**
 * Orders sizes by width, then by height, and multiplies the result by order.sign, so a negative
 * sign reverses the order. For example, 1600x1200 against 1600x900 gives 1 times sign.
 */
final class SizeComparator implements Comparator {
	private FileSort order;

	public SizeComparator(FileSort order) {
		this.order = order;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		Camera.Size size1 = (Camera.Size)o1;
		Camera.Size size2 = (Camera.Size)o2;
		return (size1.width > size2.width ? 1 : size1.width < size2.width ? -1 :
	    	size1.height > size2.height ? 1 : size1.height >= size2.height ? 0 : -1) * order.sign;
	}
}
