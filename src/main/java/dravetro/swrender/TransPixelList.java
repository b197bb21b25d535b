package dravetro.swrender;

import java.util.ArrayList;

/**
 * List of transparent pixels for one pixel.
 */
public class TransPixelList {
    public ArrayList<TransPixel> ps = new ArrayList<>();
}
