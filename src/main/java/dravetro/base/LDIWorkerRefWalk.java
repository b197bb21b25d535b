package dravetro.base;

import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;

/**
 * walker that descends into the references that usePart answers with a part
 */
public abstract class LDIWorkerRefWalk extends LDIWorker
{
    /** @return the part to descend into for the referenced name, null for none
     */
    public abstract LDrawPart usePart(String partName);

    @Override
    public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol)
    {
        return usePart(partName);
    }
}
