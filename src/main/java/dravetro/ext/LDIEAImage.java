/*
 * Action of type URL_IMAGE that holds an image address, such as the item pictures found on
 * Bricklink.
 */
package dravetro.ext;

public class LDIEAImage extends LDIExternalAction
{
    public final String url;
    
    public LDIEAImage(String url)
    {
        this.url = url;
    }
    
    @Override public LDIExternalActionType getType()
    {
        return LDIExternalActionType.URL_IMAGE;
    }
}
