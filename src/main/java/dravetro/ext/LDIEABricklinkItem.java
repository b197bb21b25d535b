/*
 * Action of type BL_ITEM that carries a Bricklink catalog id, as attached to search results.
 */
package dravetro.ext;

public class LDIEABricklinkItem extends LDIExternalAction
{
    /**
     * Bricklink id
     */
    public final int item;
    
    public LDIEABricklinkItem(int item)
    {
        this.item = item;
    }
    
    @Override public LDIExternalActionType getType()
    {
        return LDIExternalActionType.BL_ITEM;
    }
}
