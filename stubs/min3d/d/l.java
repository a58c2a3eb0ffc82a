package min3d.d;

/**
 * Stand-in for min3d's 3D number (the model loaders' vertex), under the obfuscated name the app
 * calls: x, y and z are the fields a, b and c.
 */
public class l {
	public float a;
	public float b;
	public float c;

	public l() {
	}

	public l(float x, float y, float z) {
		a = x;
		b = y;
		c = z;
	}
}
