package dravetro.instr;

import java.util.ArrayList;
import java.util.HashMap;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.data.LDIDLooseItem;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * lists the parts placed in each step of a (sub-)model. Sub-models count as parts only when their
 * options mark them "aspart"; a "tg/replace" option lists a part under another name.
 */
public class PartStepWorker extends LDIWorker{
	/**
	 * output: parts placed per step, part.steps.size()+1 lists
	 */
	public ArrayList<ArrayList<LDIDLooseItem>> steppedParts;
	/**
	 * output: all parts of the model
	 */
	public ArrayList<LDIDLooseItem> summedParts;

	private LDIContext ctx;
	private LDILogger logger;
	private ArrayList<LDIDLooseItem> curParts;
	private boolean subsAsParts;
	private HashMap<String,ArrayList<HashMap<String,Object>>> options;
	private HashMap<String,HashMap<String,Object>> scopedOptions;

	public PartStepWorker(LDIContext ctx, LDILogger logger){
		this.ctx=ctx;
		this.logger=logger;
	}

	/**
	 * @param subsAsParts whether sub-models marked "aspart" are listed as parts
	 * @param options step options per sub-model name (the main model under "main.ldr")
	 * @param scopedOptions options per part name
	 */
	public void rebuildInventory(LDrawPart part, boolean subsAsParts,
			HashMap<String,ArrayList<HashMap<String,Object>>> options,
			HashMap<String,HashMap<String,Object>> scopedOptions){
		this.subsAsParts=subsAsParts;
		this.options=options;
		this.scopedOptions=scopedOptions;
		steppedParts=new ArrayList<>();
		summedParts=new ArrayList<>();
		steppedParts.add(curParts=new ArrayList<>());
		work(part);
	}

	@Override
	public void handleStep(LDrawLineStep step){
		steppedParts.add(curParts=new ArrayList<>());
	}

	@Override
	public LDrawPart handlePartRef(LDrawLinePartRef ref, String name, int col, int onTopCol){
		LDrawPart dest=ctx.getPart(ref.owner,name,logger);
		HashMap<String,Object> partOptions=scopedOptions!=null?scopedOptions.get(name):null;
		if(dest!=null && ref.owner.subParts!=null && ref.owner.subParts.contains(dest)){
			ArrayList<HashMap<String,Object>> subOptions=options!=null?options.get(dest.givenFilename):null;
			partOptions=subOptions!=null && subOptions.size()>0?subOptions.get(0):null;
			if(!subsAsParts || partOptions==null || !Boolean.TRUE.equals(partOptions.get("aspart")))return null;
		}
		if(partOptions!=null && partOptions.get("tg/replace")!=null)name=(String)partOptions.get("tg/replace");
		int used=(col==16)?onTopCol:col;
		ArrayList<LDIDLooseItem> add=new ArrayList<>();
		add.add(new LDIDLooseItem(name,used,1,dest==null?LDrawPartOrigin.UNRESOLVED:dest.origin));
		addIncList(curParts,add);
		addIncList(summedParts,add);
		return null;
	}

	/**
	 * adds the amounts of the items to the list, merging items of the same name and colour
	 */
	public static void addIncList(ArrayList<LDIDLooseItem> list, ArrayList<LDIDLooseItem> add){
		for(LDIDLooseItem a:add){
			int amount=a.getAmount();
			for(int i=0;i<list.size();i++){
				LDIDLooseItem item=list.get(i);
				if(item.getName().equals(a.getName()) && item.getColId()==a.getColId()){
					amount+=item.getAmount();
					list.remove(i);
					break;
				}
			}
			list.add(new LDIDLooseItem(a.getName(),a.getColId(),amount,a.getPartOriginWithoutResolve()));
		}
	}
}
