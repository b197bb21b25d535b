package dravetro.swrender;

import java.awt.image.BufferedImage;

/**
 * Subclass of BufferedImage that can later be cropped. This is done by using a helper tracking dimensions
 * during writeback on the image.
 */
public class CroppableBufferedImage extends BufferedImage {
    private CoordBox box = new CoordBox();
    
    public CroppableBufferedImage(int width, int height, int imageType) {
        super(width, height, imageType);
    }

    @Override
    public void setRGB(int x, int y, int rgb) {
        if (rgb != 0) {
            super.setRGB(x, y, rgb);
        
            box.updateMinMax(x, y);
        }
    }
    
    /**
     * Return a cropped image from derived bounding box. 
     */
    public BufferedImage getCroppedImage() {
        if (box.x1 > box.x2 || box.y1 > box.y2) 
            return new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB); //image with no content
        else
            return getSubimage(box.x1, box.y1, getUsedWidth(), getUsedHeight());
    }

    public CoordBox getBoundBox() {
        return box;
    }

    public int getUsedWidth() {
        return box.x2 - box.x1 + 1;
    }

    public int getUsedHeight() {
        return box.y2 - box.y1 + 1;
    }
}
