package dravetro.data;

import java.util.List;

import dravetro.base.LDILogger;

/**
 * Optional sub-interface of {@link LDIData}s that provides
 * saving.
 */
public interface LDIDataSaveable extends LDIData
{
    /**
     * Return a string that describes the instance for saving.
     */
    String getSaveString();

    /**
     * Return true for elements whose sub elements should be saved.
     */
    boolean needsSubPartSaving();
    
    
    /**
     * Restore from a string of {@link #getSaveString()} after creating
     * the instance.
     * 
     * @param colId
     * @param amount
     * @param saveString
     * @param message sink
     */
    void restoreFromSaveString(int colId, int amount,
        String saveString, LDILogger message);
    
    /**
     * Restore the sub-elements specific to this type from the given parameters.
     * 
     * @param subElements to restore
     * @return false if something is wrong
     */
    boolean restoreSubElements(List<LDIData> subElements, LDILogger logger);
}
