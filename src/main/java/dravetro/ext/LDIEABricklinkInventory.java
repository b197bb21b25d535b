package dravetro.ext;

public class LDIEABricklinkInventory extends LDIExternalAction
{
    /**
     * The query part of the url for the inventory request, e.g. S=itemNo.
     */
    public final String inventory;
    
    public LDIEABricklinkInventory(String inventoryRef)
    {
        inventory = inventoryRef;
    }
    
    @Override public LDIExternalActionType getType()
    {
        return LDIExternalActionType.BL_INVENTORY;
    }
}
