package dravetro.instr;

import java.util.ArrayList;
import java.util.HashMap;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.ldraw.LDrawLineParMeta;
import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawPart;

/**
 * collects the instruction options of a part: "0 !DRAVETRO INSTR [key=value]..." lines per step,
 * "0 !DRAVETRO INSTRSC [scope=name] [key=value]..." lines per scope (a part name)
 */
public class MetaWorker extends LDIWorker{
	/**
	 * output: options per step, part.steps.size()+1 maps
	 */
	public ArrayList<HashMap<String,Object>> steppedMetas;
	/**
	 * output: options per scope
	 */
	public HashMap<String,HashMap<String,Object>> scopedMetas;

	private HashMap<String,Object> curMetas;
	private LDILogger logger;

	public MetaWorker(LDILogger logger){
		this.logger=logger;
	}

	public void rebuildMetas(LDrawPart part){
		steppedMetas=new ArrayList<>();
		scopedMetas=new HashMap<>();
		steppedMetas.add(curMetas=new HashMap<>());
		work(part);
	}

	@Override
	public void handleStep(LDrawLineStep step){
		steppedMetas.add(curMetas=new HashMap<>());
	}

	@Override
	public void handleParMeta(LDrawLineParMeta meta){
		if(!"!DRAVETRO".equals(meta.system))return;
		HashMap<String,Object> dest;
		if(meta.type.equals("INSTR")){
			dest=curMetas;
		}else if(meta.type.equals("INSTRSC")){
			String scope=meta.options.get("scope");
			if(scope==null){
				if(logger!=null)logger.log("missing scope in line "+meta.lineNr);
				return;
			}
			dest=scopedMetas.computeIfAbsent(scope,k->new HashMap<>());
		}else return;
		for(String key:meta.options.keySet()){
			if(key.equals("scope") && dest!=curMetas)continue;
			String value=meta.options.get(key);
			try{
				// a bare flag stands for a set option
				dest.put(key,value==null?Boolean.TRUE:InstructionSettings.evalMeta(key,value));
			}catch(NumberFormatException e){
				if(logger!=null)logger.log("option \""+key+"\" in line "+meta.lineNr+" is invalid: "+e.getMessage());
			}
		}
	}
}
