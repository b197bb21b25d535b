package dravetro.data;

import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * Common interface for all types of items in the inspector's tree.
 * 
 * {@link #refresh()} drops internal caches of composite items.
 */
public interface LDIData
{
    void refresh();
    
    boolean isRenderable(LDIContext ctx);
    boolean isRenameable();
    void setName(String name);
    
    String getName();
    
    String getDescription(LDIContext ctx);
    
    LDrawPart getPart(LDIContext ctx);
    
    /** Returns the item as a part list. */
    LDIDPartList getPartList(LDIContext ctx);
    
    boolean isAdjustable();
    void setColId(int colId);
    int getColId();
    void setAmount(int amount);
    int getAmount();
    
    /**
     * Allows getting more information for the item.
     */
    LDrawPartOrigin getPartOrigin(LDIContext ctx);
    
    /**
     * If the item has subcomponents, they can be requested
     * here.
     */
    boolean hasSubElements(LDIContext ctx);
    List<? extends LDIData> getSubElements(LDIContext ctx);
}
