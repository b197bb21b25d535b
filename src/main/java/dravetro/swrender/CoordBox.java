package dravetro.swrender;

/**
 * Integer bounding box of pixel coordinates; empty (x1 > x2) when new.
 */
public class CoordBox {
    public int x1 = Integer.MAX_VALUE;
    public int y1 = Integer.MAX_VALUE;
    public int x2 = Integer.MIN_VALUE;
    public int y2 = Integer.MIN_VALUE;

    public void updateMinMax(int x, int y) {
        if (x < x1) x1 = x;
        if (x > x2) x2 = x;
        if (y < y1) y1 = y;
        if (y > y2) y2 = y;
    }
}
