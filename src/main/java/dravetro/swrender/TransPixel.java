package dravetro.swrender;

/**
 * Pixel info used for transparency: color and distance.
 */
public class TransPixel {
    //color as argb
    public final int  argb;
    //distance of the pixel
    public final double depth;

    public TransPixel(int iargb, double idepth) {
        argb = iargb;
        depth = idepth;
    }
}
