/*
 * Tests ImageRenderer.paint on scenes built in model space by reading single pixels of the result.
 * It checks depth order and alpha blending of triangles, auxiliary lines that are drawn only when
 * their control points lie on one side, and the limitBox that bounds the drawn pixels, including a
 * highlight outline. Every scene uses the same front view.
 */
package dravetro.swrender;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import dravetro.ldraw.LDrawPoint;

class ImageRendererTest {
	/**
	 * No rotation, zoom 1 and no shading, so faces keep their given colour and model 0,0 lands on
	 * pixel 50,50; the limitBox test shows x -10 landing on pixel 40.
	 */
	static RenderSettings front() {
		RenderSettings s = new RenderSettings();
		s.maxWidth = 100;
		s.maxHeight = 100;
		s.rotX = 0;
		s.rotY = 0;
		s.zoom = 1;
		s.shadeWeight = 0;
		return s;
	}

	/**
	 * Pixel 50,50 (model 0,0) lies well inside this triangle, so every test samples a pixel
	 * covered by every square.
	 */
	static Triangle square(double z, int argb) {
		// a triangle covering x -20..20, y -20..20 at depth z, facing the viewer
		return new Triangle(new LDrawPoint(-20, -20, z), new LDrawPoint(40, -20, z), new LDrawPoint(-20, 40, z), argb);
	}

	@Test
	void nearerFaceWinsAndTransparentFaceBlends() {
		// Swapping the list order below gives the same red, so the face at z -10 wins by depth and
		// not by drawing order.
		ImageRenderer r = ImageRenderer.paint(List.of(square(10, 0xFF0000FF), square(-10, 0xFFFF0000)), List.of(), List.of(), front(), 0);
		assertEquals(0xFFFF0000, r.img.getRGB(50, 50));
		r = ImageRenderer.paint(List.of(square(-10, 0xFFFF0000), square(10, 0xFF0000FF)), List.of(), List.of(), front(), 0);
		assertEquals(0xFFFF0000, r.img.getRGB(50, 50));

		r = ImageRenderer.paint(List.of(square(10, 0xFF0000FF), square(-10, 0x80FF0000)), List.of(), List.of(), front(), 0);
		int c = r.img.getRGB(50, 50);
		// Half-transparent red over opaque blue leaves about half of each channel; the delta of 2
		// allows for rounding.
		assertEquals(0x80, (c >> 16) & 0xFF, 2);
		assertEquals(0x7F, c & 0xFF, 2);
		// a transparent face behind an opaque one is hidden
		r = ImageRenderer.paint(List.of(square(10, 0x80FF0000), square(-10, 0xFF0000FF)), List.of(), List.of(), front(), 0);
		assertEquals(0xFF0000FF, r.img.getRGB(50, 50));
		// over nothing it blends with the background
		r = ImageRenderer.paint(List.of(square(0, 0x80FF0000)), List.of(), List.of(), front(), 0xFF00FF00);
		// The green background shows through at about half strength under the half-transparent
		// red.
		assertEquals(0x7F, (r.img.getRGB(50, 50) >> 8) & 0xFF, 2);
	}

	@Test
	void auxLineOnlyWhereControlPointsLieOnOneSide() {
		LDrawPoint a = new LDrawPoint(-30, 0, 0), b = new LDrawPoint(30, 0, 0);
		AuxLine same = new AuxLine(a, b, new LDrawPoint(0, 10, 0), new LDrawPoint(5, 20, 0), 0xFF000000);
		AuxLine across = new AuxLine(a, b, new LDrawPoint(0, 10, 0), new LDrawPoint(5, -20, 0), 0xFF000000);
		// Both lines pass through pixel 50,50; with control points on opposite sides the pixel
		// keeps the 0 of the empty image.
		assertEquals(0xFF000000, ImageRenderer.paint(List.of(), List.of(), List.of(same), front(), 0).img.getRGB(50, 50));
		assertEquals(0, ImageRenderer.paint(List.of(), List.of(), List.of(across), front(), 0).img.getRGB(50, 50));
	}

	@Test
	void limitBoxHoldsExactlyTheDrawnPixels() {
		Line l = new Line(new LDrawPoint(-10, -5, 0), new LDrawPoint(10, -5, 0), 0xFF123456);
		ImageRenderer r = ImageRenderer.paint(List.of(), List.of(l), List.of(), front(), 0xFFFFFFFF);
		// Model x -10..10 maps to pixels 40..60 and y -5 maps to 45; the bounds are inclusive,
		// hence the cropped width of 60 - 40 + 1 = 21.
		assertEquals(40, r.limitBox.x1);
		assertEquals(60, r.limitBox.x2);
		assertEquals(45, r.limitBox.y1);
		assertEquals(45, r.limitBox.y2);
		// These pixels stay 0 even though a white background was passed, so the background only
		// shows where something is drawn.
		assertEquals(0, r.img.getRGB(39, 45));
		assertEquals(0, r.img.getRGB(50, 44));
		assertEquals(21, r.img.getCroppedImage().getWidth());

		RenderSettings hl = front();
		hl.highlightRgb = 0x00FF00;
		hl.highlightWidth = 3;
		// The same line is passed again as the item to highlight; the 3-pixel-wide green outline
		// reaches row 44 and widens the limitBox to it.
		r = ImageRenderer.paint(List.of(), List.of(l), List.of(), List.of(), List.of(l), List.of(), hl, 0);
		assertEquals(0xFF00FF00, r.img.getRGB(50, 44));
		assertEquals(44, r.limitBox.y1);
	}
}
