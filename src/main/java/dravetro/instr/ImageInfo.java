package dravetro.instr;

/**
 * image reference: a key with the image dimensions
 */
public class ImageInfo{
	public final String key;
	public final int width,height;
	
	public ImageInfo(String key, int width, int height){
		this.key=key;
		this.width=width;
		this.height=height;
	}
	
}
