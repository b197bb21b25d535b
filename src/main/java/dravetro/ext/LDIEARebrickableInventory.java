/*
 * Action of type RB_INVENTORY that holds only the reference string a later inventory request uses.
 */
package dravetro.ext;

public class LDIEARebrickableInventory extends LDIExternalAction
{
    /**
     * Reference for the inventory request.
     */
    public final String inventory;
    
    public LDIEARebrickableInventory(String inventoryRef)
    {
        inventory = inventoryRef;
    }
    
    @Override public LDIExternalActionType getType()
    {
        return LDIExternalActionType.RB_INVENTORY;
    }
}
