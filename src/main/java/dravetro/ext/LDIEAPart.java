/*
 * Action of type PART that names a part file with its description, colour id and amount, as built
 * from Bricklink inventory rows.
 */
package dravetro.ext;

public class LDIEAPart extends LDIExternalAction
{
    public final String part;
    public final String desc;
    public final int colId, amount;
    
    public LDIEAPart(String part, String desc, int colId, int amount)
    {
        this.part = part;
        this.desc = desc;
        this.colId = colId;
        this.amount = amount;
    }
    
    @Override public LDIExternalActionType getType()
    {
        return LDIExternalActionType.PART;
    }
}
