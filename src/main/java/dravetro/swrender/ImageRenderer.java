/*
 * Rasterises triangles, edge lines and type-5 lines into a fixed-size ARGB image. paint creates
 * the renderer, whose constructor allocates per-pixel colour, depth and transparency buffers and
 * builds the rotation; it then draws triangles, then lines, then highlighted lines, and calls
 * finish. Every drawing path goes through project for the centre, rotate, zoom and shift mapping,
 * and through plot for the depth test. Opaque fragments overwrite colour and depth, while
 * transparent ones are queued per pixel. finish blends each queue over the opaque colour or the
 * background and records the drawn area.
 */
package dravetro.swrender;

import java.awt.image.BufferedImage;
import java.util.List;

import dravetro.ldraw.LDrawPoint;

/**
 * Plain software rasteriser: orthographic view of triangles, lines and type-5 lines, rotated
 * around the center, with a depth buffer, flat shading and transparent faces blended back to
 * front. Pixels that nothing is drawn on stay 0, so the image can be cropped to the drawn area.
 */
public class ImageRenderer {
    /** resulting image, maxWidth × maxHeight */
    public CroppableBufferedImage img;
    /** the drawn pixels */
    public CoordBox limitBox;

    /** depth offset that keeps edges in front of the faces they lie on */
    private static final double LINE_DEPTH_BIAS = 1.0;

    private final RenderSettings s;
    private final int width, height;
    /**
     * Opaque colour per pixel, row-major at y*width+x; 0 means nothing opaque was drawn there.
     */
    private final int[] color;
    private final double[] depth;
    /**
     * Transparent fragments per pixel, created only when one lands there.
     */
    private final TransPixelList[] trans;
    private final double[] rot = new double[9];

    private ImageRenderer(RenderSettings settings) {
        s = settings;
        width = settings.maxWidth;
        height = settings.maxHeight;
        color = new int[width * height];
        depth = new double[width * height];
        trans = new TransPixelList[width * height];
        // Start depth at the maximum so the first fragment on any pixel passes plot's test.
        java.util.Arrays.fill(depth, Double.MAX_VALUE);

        double ax = Math.toRadians(settings.rotX), ay = Math.toRadians(settings.rotY), az = Math.toRadians(settings.rotZ);
        double cx = Math.cos(ax), sx = Math.sin(ax), cy = Math.cos(ay), sy = Math.sin(ay), cz = Math.cos(az), sz = Math.sin(az);
        // rotation about y, then about x, then about z
        double[] ry = { cy, 0, sy, 0, 1, 0, -sy, 0, cy };
        double[] rx = { 1, 0, 0, 0, cx, -sx, 0, sx, cx };
        double[] rz = { cz, -sz, 0, sz, cz, 0, 0, 0, 1 };
        double[] rxy = mul(rx, ry);
        System.arraycopy(mul(rz, rxy), 0, rot, 0, 9);
    }

    /**
     * 3x3 row-major product a×b: entry (i,j) is row i of a times column j of b, so on a vector b
     * acts first.
     */
    private static double[] mul(double[] a, double[] b) {
        double[] r = new double[9];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                r[i * 3 + j] = a[i * 3] * b[j] + a[i * 3 + 1] * b[3 + j] + a[i * 3 + 2] * b[6 + j];
        return r;
    }

    public static ImageRenderer paint(List<Triangle> tris, List<Line> lines, List<AuxLine> auxLines,
            RenderSettings settings, int bgArgb) {
        return paint(tris, lines, auxLines, null, null, null, settings, bgArgb);
    }

    /**
     * Renders the model together with the highlighted geometry (a step's new parts), whose edges
     * are drawn in the highlight colour and width when the settings ask for a highlight.
     */
    public static ImageRenderer paint(List<Triangle> tris, List<Line> lines, List<AuxLine> auxLines,
            List<Triangle> hlTris, List<Line> hlLines, List<AuxLine> hlAuxLines,
            RenderSettings settings, int bgArgb) {
        ImageRenderer r = new ImageRenderer(settings);
        for (Triangle t : tris) r.drawTriangle(t);
        if (hlTris != null) for (Triangle t : hlTris) r.drawTriangle(t);
        for (Line l : lines) r.drawLine(l.p1, l.p2, l.argb, settings.lineWidth * l.size);
        for (AuxLine l : auxLines) r.drawAuxLine(l, l.argb, settings.lineWidth * l.size);
        int hl = 0xFF000000 | settings.highlightRgb;
        if (hlLines != null) for (Line l : hlLines)
            r.drawLine(l.p1, l.p2, settings.highlight ? hl : l.argb, (settings.highlight ? settings.highlightWidth : settings.lineWidth) * l.size);
        if (hlAuxLines != null) for (AuxLine l : hlAuxLines)
            r.drawAuxLine(l, settings.highlight ? hl : l.argb, (settings.highlight ? settings.highlightWidth : settings.lineWidth) * l.size);
        r.finish(bgArgb);
        return r;
    }

    /** @return x, y in pixels and the depth (smaller is nearer) */
    private double[] project(LDrawPoint p) {
        double x = p.x - s.centerX, y = p.y - s.centerY, z = p.z - s.centerZ;
        double rx = rot[0] * x + rot[1] * y + rot[2] * z;
        double ry = rot[3] * x + rot[4] * y + rot[5] * z;
        double rz = rot[6] * x + rot[7] * y + rot[8] * z;
        // Example: width 400, shiftX 0, zoom 2 and rotated x 10 give pixel x 200+20 = 220; the
        // depth rz is not zoomed.
        return new double[] { width / 2.0 + s.shiftX + s.zoom * rx, height / 2.0 + s.shiftY + s.zoom * ry, rz };
    }

    private void drawTriangle(Triangle t) {
        double[] a = project(t.p1), b = project(t.p2), c = project(t.p3);
        // Twice the signed screen area; zero means a degenerate or edge-on triangle, which is
        // skipped, also to avoid dividing by it below.
        double area = (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
        if (area == 0) return;

        // flat shading: faces turned away from the viewer get darker
        double ux = b[0] - a[0], uy = b[1] - a[1], uz = (b[2] - a[2]) * s.zoom;
        double vx = c[0] - a[0], vy = c[1] - a[1], vz = (c[2] - a[2]) * s.zoom;
        double nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        // Cosine between normal and view axis: 1 face-on, 0 edge-on; abs makes the winding
        // irrelevant.
        double facing = Math.abs(nz) / Math.sqrt(nx * nx + ny * ny + nz * nz);
        // Example: shadeWeight 5 and facing 0.6 give 1 - 0.5*0.4 = 0.8; large weights are clamped
        // at 0, which is black.
        double light = Math.max(0, 1 - s.shadeWeight / 10.0 * (1 - facing));
        int argb = shade(t.argb, light);
        // shade keeps the alpha byte, so a translucent input colour goes to the transparent path.
        boolean transparent = (argb >>> 24) < 255;

        int minX = Math.max(0, (int) Math.floor(Math.min(a[0], Math.min(b[0], c[0]))));
        int maxX = Math.min(width - 1, (int) Math.ceil(Math.max(a[0], Math.max(b[0], c[0]))));
        int minY = Math.max(0, (int) Math.floor(Math.min(a[1], Math.min(b[1], c[1]))));
        int maxY = Math.min(height - 1, (int) Math.ceil(Math.max(a[1], Math.max(b[1], c[1]))));
        for (int y = minY; y <= maxY; y++) {
            double py = y + 0.5;
            for (int x = minX; x <= maxX; x++) {
                double px = x + 0.5;
                // Barycentric weights of the pixel centre for a, b and c; dividing by the signed
                // area makes them positive inside for either winding, and a centre exactly on an
                // edge, with weight 0, is drawn.
                double w0 = ((b[0] - px) * (c[1] - py) - (b[1] - py) * (c[0] - px)) / area;
                double w1 = ((c[0] - px) * (a[1] - py) - (c[1] - py) * (a[0] - px)) / area;
                double w2 = 1 - w0 - w1;
                if (w0 < 0 || w1 < 0 || w2 < 0) continue;
                double z = w0 * a[2] + w1 * b[2] + w2 * c[2];
                plot(x, y, z, argb, transparent);
            }
        }
    }

    private void plot(int x, int y, double z, int argb, boolean transparent) {
        int i = y * width + x;
        // Strict test: a fragment at equal depth never replaces the earlier one.
        if (z >= depth[i]) return;
        // Transparent fragments leave depth unchanged; finish drops those behind the final opaque
        // surface.
        if (transparent) {
            if (trans[i] == null) trans[i] = new TransPixelList();
            trans[i].ps.add(new TransPixel(argb, z));
        } else {
            depth[i] = z;
            color[i] = argb;
        }
    }

    /** type-5 line: drawn only where both control points lie on one side of it */
    private void drawAuxLine(AuxLine l, int argb, double lineWidth) {
        double[] a = project(l.p1), b = project(l.p2), c1 = project(l.p3), c2 = project(l.p4);
        double dx = b[0] - a[0], dy = b[1] - a[1];
        double side1 = dx * (c1[1] - a[1]) - dy * (c1[0] - a[0]);
        double side2 = dx * (c2[1] - a[1]) - dy * (c2[0] - a[0]);
        // Same-sign cross products mean both control points are on one side; a control point on
        // the line gives 0 and skips it.
        if (side1 * side2 <= 0) return;
        drawLine(l.p1, l.p2, argb, lineWidth);
    }

    private void drawLine(LDrawPoint p1, LDrawPoint p2, int argb, double lineWidth) {
        double[] a = project(p1), b = project(p2);
        int w = Math.max(1, (int) Math.round(lineWidth));
        // Sample count is the longer pixel span rounded up, so samples lie at most a pixel apart;
        // a zero-length line gets one sample.
        int steps = (int) Math.ceil(Math.max(Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1])));
        for (int k = 0; k <= steps; k++) {
            double f = steps == 0 ? 0 : k / (double) steps;
            double x = a[0] + f * (b[0] - a[0]), y = a[1] + f * (b[1] - a[1]);
            double z = a[2] + f * (b[2] - a[2]) - LINE_DEPTH_BIAS;
            // Top-left of a w×w square around the sample: w 3 covers x-1 to x+1, w 2 covers
            // floor(x-0.5) and the next pixel.
            int x0 = (int) Math.floor(x - (w - 1) / 2.0), y0 = (int) Math.floor(y - (w - 1) / 2.0);
            for (int yy = y0; yy < y0 + w; yy++)
                for (int xx = x0; xx < x0 + w; xx++)
                    if (xx >= 0 && yy >= 0 && xx < width && yy < height)
                        plot(xx, yy, z, 0xFF000000 | argb, false);
        }
    }

    /** blends transparent pixels back to front, then writes the image */
    private void finish(int bgArgb) {
        img = new CroppableBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < color.length; i++) {
            int c = color[i];
            if (trans[i] != null) {
                List<TransPixel> ps = trans[i].ps;
                // Farthest first, so nearer fragments are blended over farther ones.
                ps.sort((p, q) -> Double.compare(q.depth, p.depth));
                // Opaque colour, or the background where nothing opaque was drawn; an opaque black
                // pixel is non-zero because of its alpha.
                int base = c != 0 ? c : bgArgb;
                for (TransPixel p : ps)
                    if (p.depth < depth[i]) base = blend(base, p.argb);
                // Pixels with transparent fragments always end fully opaque, even over a
                // transparent background.
                c = 0xFF000000 | base;
            }
            if (c != 0) img.setRGB(i % width, i / width, c);
        }
        limitBox = img.getBoundBox();
    }

    /**
     * Scales each colour channel by light and keeps alpha; light 0.8 turns red 200 into 160.
     */
    private static int shade(int argb, double light) {
        int r = (int) (((argb >> 16) & 0xFF) * light);
        int g = (int) (((argb >> 8) & 0xFF) * light);
        int b = (int) ((argb & 0xFF) * light);
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /**
     * Over-blend by the upper alpha, with an opaque result: alpha 255 replaces, 0 keeps under; red
     * 200 at alpha 51 over 100 gives 40+80 = 120.
     */
    private static int blend(int under, int over) {
        double a = (over >>> 24) / 255.0;
        int r = (int) (((over >> 16) & 0xFF) * a + ((under >> 16) & 0xFF) * (1 - a));
        int g = (int) (((over >> 8) & 0xFF) * a + ((under >> 8) & 0xFF) * (1 - a));
        int b = (int) ((over & 0xFF) * a + (under & 0xFF) * (1 - a));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
