/*
 * Static helpers that pack and unpack 32-bit ARGB colours with alpha in the top byte, and that
 * derive an edge colour from a face colour.
 */
package dravetro.util;

public class ColorHelper {
	public static int getARgb(int rgb, int a) {
		// Keeps the low 24 RGB bits and puts a in the top byte; a is expected in 0..255.
		return (rgb & 0x00ffffff) + (a << 24);
	}

	public static int getARgb(double r, double g, double b, double a) {
		// Each channel in 0..1 is scaled to 0..255 with rounding; masking with 255 wraps values
		// outside that range.
		int ri = ((int)(r*255+0.5)) & 255;
		int gi = ((int)(g*255+0.5)) & 255;
		int bi = ((int)(b*255+0.5)) & 255;
		int ai = ((int)(a*255+0.5)) & 255;
		return (ai << 24)|(ri << 16)|(gi << 8)|bi;
	}

	public static double getR(int argb) {
		return ((argb >>> 16) & 255) / 255.0;
	}

	public static double getG(int argb) {
		return ((argb >>> 8) & 255) / 255.0;
	}

	public static double getB(int argb) {
		return (argb & 255) / 255.0;
	}

	public static double getA(int argb) {
		return (argb >>> 24) / 255.0;
	}

	public static int calcEdgeForFace(int faceARgb) {
		double r = getR(faceARgb), g = getG(faceARgb), b = getB(faceARgb);
		int ai = (int)(getA(faceARgb)*255+0.5);
		// Faces whose channel sum exceeds 0.3 get a mid-grey edge, and darker faces get a
		// dark-grey edge; the face alpha is kept. Example: pure blue sums to 1.0, so it gets
		// 0x808080.
		if (r+g+b > 0.3) return getARgb(0xff808080, ai);
		else return getARgb(0xff333333, ai);
	}
}
