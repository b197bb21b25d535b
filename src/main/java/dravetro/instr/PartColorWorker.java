package dravetro.instr;

import java.util.ArrayList;

import dravetro.base.LDIWorker;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;

/**
 * collects the colours that the part references of a model (and of its sub-models) use
 */
public class PartColorWorker extends LDIWorker{
	/**
	 * output: colour ids used
	 */
	public ArrayList<Integer> usedColors;

	public void rebuildInventory(LDrawPart part){
		usedColors=new ArrayList<>();
		work(part);
	}

	@Override
	public LDrawPart handlePartRef(LDrawLinePartRef ref, String name, int col, int onTopCol){
		if(ref.owner.subParts!=null)
			for(LDrawPart sub:ref.owner.subParts)
				if(name.equalsIgnoreCase(sub.givenFilename))return sub;
		int used=(col==16 && onTopCol!=-1)?onTopCol:col;
		if(!usedColors.contains(used))usedColors.add(used);
		return null;
	}
}
