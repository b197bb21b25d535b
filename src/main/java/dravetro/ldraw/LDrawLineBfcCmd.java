/*
 * Holds a BFC meta line as its list of argument words and answers which commands it contains. Each
 * is* test scans all the words case-insensitively, so "0 BFC CERTIFY CCW" reports both isCertify
 * and isCcw. work forwards to the worker's invert-next handler only when INVERTNEXT is present;
 * the other commands do nothing during processing. copy shares the same array.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

public class LDrawLineBfcCmd extends LDrawLine
{
    public final String[] bfcCommands;

    public LDrawLineBfcCmd(
                LDrawPart iowner, int ilineNr, String isource,
                String[] icmds)
    {
        super(iowner, ilineNr, isource);
        bfcCommands = icmds;
    }

    @Override
    public void work(LDIWorker w, LDrawMatrix m, int pcol)
    {
        if (isInvertNext()) w.handleInvertNext(this);
    }

    @Override
    public LDrawLine copy(LDrawPart newOwner, int newLineNr)
    {
        return new LDrawLineBfcCmd(newOwner, newLineNr, source, bfcCommands);
    }
    
    public boolean isCertify()
    {
        for(String cmd : bfcCommands) 
            if (cmd.equalsIgnoreCase("certify")) return true;
        return false;
    }
    
    public boolean isCw()
    {
        for(String cmd : bfcCommands) 
            if (cmd.equalsIgnoreCase("cw")) return true;
        return false;
    }
    
    public boolean isCcw()
    {
        for(String cmd : bfcCommands) 
            if (cmd.equalsIgnoreCase("ccw")) return true;
        return false;
    }
    
    public boolean isInvertNext()
    {
        for(String cmd : bfcCommands) 
            if (cmd.equalsIgnoreCase("invertnext")) return true;
        return false;
    }
}
