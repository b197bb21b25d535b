/*
 * Action of type RB_PBG that holds the address for a PBG download as a plain string.
 */
package dravetro.ext;

public class LDIEARebrickablePbg extends LDIExternalAction
{
    /**
     * Url for the PBG download.
     */
    public final String url;
    
    public LDIEARebrickablePbg(String url)
    {
        this.url = url;
    }
    
    @Override public LDIExternalActionType getType()
    {
        return LDIExternalActionType.RB_PBG;
    }
}
