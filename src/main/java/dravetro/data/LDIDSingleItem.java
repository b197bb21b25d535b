/*
 * Gives the inspector tree a single item built around one resolved LDraw part, which may be null,
 * plus a name, colour id and amount that callers can change later. Queries for the description,
 * origin and part list all go through the part and return null while it is unset. Sub elements are
 * built once by walking the part's references, counting how often each sub part is used, and
 * wrapping each sub part in an explicit item with that count. The built list is cached until
 * refresh() clears it.
 */
package dravetro.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dravetro.base.LDIWorkerRefWalk;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

public abstract class LDIDSingleItem implements LDIData
{
    /**
     * Resolved part, or null.
     */
    protected LDrawPart part;
    protected String name;
    
    /**
     * Stored and returned as given; no range is enforced, so getSubElements can pass -1 for a
     * colour id and a count of 0 as the amount.
     */
    private int colId, amount;
    
    /**
     * Built lazily by getSubElements and reused until refresh() sets it back to null; it stays
     * null while the part has no sub parts.
     */
    private ArrayList<LDIData> subPartCache;
    
    
    protected LDIDSingleItem(String name, int colId, int amount)
    {
        this.name = name;
        this.colId = colId;
        this.amount = amount;
    }
    
    @Override
    public boolean isRenderable(LDIContext ctx)
    {
        return true;
    }
    
    @Override
    public void refresh()
    {
        // The next getSubElements call walks the part again, so changes to its sub parts show up
        // after a refresh.
        subPartCache = null;
    }
    
    @Override
    public String getName()
    {
        return name;
    }
    
    @Override
    public String getDescription(LDIContext ctx)
    {
        if (part != null)
            return part.description;
        return null;
    }
    
    @Override
    public LDrawPart getPart(LDIContext ctx)
    {
        return part;
    }
    
    @Override
    public LDIDPartList getPartList(LDIContext ctx)
    {
        // With no resolved part there is nothing to list, so null is returned rather than an empty
        // list.
        if (part == null)
            return null;
        
        // A plain .dat part is listed as a single entry.
        if ((part.loadedFromFilename != null && part.loadedFromFilename.toLowerCase().endsWith(".dat") )||
            (part.givenFilename     != null && part.givenFilename    .toLowerCase().endsWith(".dat")) )
        {
            LDIDPartList pl = new LDIDPartList(name);
            
            // Only this item is added, by its own name and current amount with the part's origin;
            // its contents are not expanded.
            pl.addPart(name, -1, amount, part.origin, true);
            
            return pl;
        }
        
        // Files that are not .dat, e.g. a model file, get a list built from the whole part through
        // the context, labelled with "PL " before the name.
        return new LDIDPartList(ctx, "PL "+name, part);
    }
    
    @Override
    public void setColId(int col)
    {
        colId = col;
    }
    
    @Override
    public int getColId()
    {
        return colId;
    }
    
    @Override
    public void setAmount(int amount)
    {
        this.amount = amount;
    }
    
    @Override
    public int getAmount()
    {
        return amount;
    }
    
    @Override
    public LDrawPartOrigin getPartOrigin(LDIContext ctx)
    {
        if (part == null)
            return null;
        return part.origin;
    }
    
    @Override
    public boolean hasSubElements(LDIContext ctx)
    {
        // The same three checks as getSubElements, so this returns true exactly when that method
        // would build a non-null list.
        if (part == null || part.subParts == null || part.subParts.size() <= 0)
            return false;
        return true;
    }
    
    @Override
    public List<LDIData> getSubElements(LDIContext ctx)
    {
        // A cached list is returned as is, so repeated calls give the same list object until
        // refresh().
        if (subPartCache != null)
            return subPartCache;
        
        // Returns null instead of an empty list, and caches nothing, so each call checks the part
        // again.
        if (part == null || part.subParts == null || part.subParts.size() == 0)
            return null;
        
        subPartCache = new ArrayList<LDIData>();
        
        // First count the parts:
        final HashMap<LDrawPart, Integer> counts = new HashMap<LDrawPart, Integer>();
        // The walker is run over the part and calls usePart for file names; the override maps each
        // name to a sub part and counts it, and the counts map is final so the anonymous class can
        // fill it.
        LDIWorkerRefWalk w = new LDIWorkerRefWalk()
        {
            @Override public LDrawPart usePart(String filename)
            {
                // Count the instances of each sub part:
                
                LDrawPart dest = null;
                // Matching is case-insensitive on givenFilename and stops at the first hit, so if
                // two sub parts share a file name all uses count toward the first one.
                for (LDrawPart sp : LDIDSingleItem.this.part.subParts)
                    if (sp.givenFilename.equalsIgnoreCase(filename))
                        { dest = sp; break; }
                if (dest == null)
                    return null;
                
                // Example: a walk that reports "3001.dat" twice and a sub part named "3001.DAT"
                // leaves that sub part with a count of 2.
                Integer cnt = counts.get(dest);
                if (cnt == null)
                    counts.put(dest, 1);
                else
                    counts.put(dest, cnt+1);
                
                return dest;
            }
        };
        w.work(part);
        
        // The list follows the order of part.subParts rather than the walk order, and a sub part
        // the walk never reported still appears, with amount 0.
        for (LDrawPart sp : part.subParts)
        {
            Integer co = counts.get(sp);
            int c = (co != null ? co : 0);
            subPartCache.add(new LDIDExplicitItem(null, sp, -1, c));
        }
        
        return subPartCache;
    }
}
