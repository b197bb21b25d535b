/*
 * Holds page, background, debug, step-layout and inline settings for instruction output, plus two
 * RenderSettings templates, model and pli. Meta options arrive as "scope/name" keys: the static
 * evalMeta parses each raw string into an Integer, Double, Boolean or String, and the resulting
 * map is applied by getGlobalFrom, which takes only doc entries, and getLocalFrom, which takes
 * model, pli, step and inl entries, so one map can feed both passes. reset restores page size,
 * dpi, specialStuds and both templates but leaves backgrounds, debug, step and inline fields
 * alone; getFrom copies every field.
 */
package dravetro.instr;

import java.util.HashMap;

import dravetro.base.LDILogger;
import dravetro.swrender.RenderSettings;

/**
 * instruction settings, including render settings for model and pli
 */
public class InstructionSettings{
	/**
	 * Field initializers and reset both use these; page lengths are in MCM.
	 */
	public static final int INIT_DPI=150;
	public static final int INIT_PAGE_WIDTH=29700;
	public static final int INIT_PAGE_HEIGHT=21000;
	public static final int INIT_PAGE_MARGIN=1000;
	
	public static final int INIT_RENDER_MODEL_WIDTH=20000;
	public static final int INIT_RENDER_MODEL_HEIGHT=14000;
	public static final int INIT_RENDER_MODEL_ROT_X=30;
	public static final int INIT_RENDER_MODEL_ROT_Y=45;
	public static final int INIT_RENDER_MODEL_ROT_Z=0;
	public static final double INIT_RENDER_MODEL_LINEWIDTH=1;
	public static final double INIT_RENDER_MODEL_ZOOM=2.0;
	
	public static final int INIT_RENDER_PLI_WIDTH=5000;
	public static final int INIT_RENDER_PLI_HEIGHT=7000;
	public static final int INIT_RENDER_PLI_ROT_X=30;
	public static final int INIT_RENDER_PLI_ROT_Y=-45;
	public static final int INIT_RENDER_PLI_ROT_Z=0;
	public static final double INIT_RENDER_PLI_LINEWIDTH=1;
	public static final double INIT_RENDER_PLI_ZOOM=1.0;
	
	// instruction page properties
	public int dpi=INIT_DPI; // this one is not in MCM
	public int pageWidth=INIT_PAGE_WIDTH;
	public int pageHeight=INIT_PAGE_HEIGHT;
	public int pageMargin=INIT_PAGE_MARGIN;
	public boolean specialStuds=false;
	
	// background colors, stored as RGB without alpha
	public int backgroundModel=0xCFEFFF;
	public int backgroundPli=0xBFDFFF;
	public int backgroundSub=0xFFF0CF;
	
	// debug info
	public boolean debugInfo=false;
	
	// step layout properties
	public boolean stepSkip=false;
	public boolean stepNoResult=false;
	public boolean stepNoPli=false;
	public boolean stepSplit=false;
	public int stepModelX=-1;
	public int stepModelY=-1;
	public boolean stepNewPage=false; // start new page from here
	public boolean stepNewColumn=false; // start new column from here
	public boolean stepNewRow=false; // start new row from here
	public int stepMaxColumns=1; // max number of columns that may share a row
	public int stepMaxRows=1; // max number of rows that may share a column
	public int stepPliBoxMaxWidth=0; // max total width of boxes in PLI
	public int inlBoxMaxWidth=-1;
	public double inlZoom=2.0;
	
	// renderer template objects
	public RenderSettings model;
	public RenderSettings pli;
	
	/**
	 * The render templates must exist before reset, which writes into them.
	 */
	public InstructionSettings(){
		model=new RenderSettings();
		pli=new RenderSettings();
		reset();
	}
	
	public void reset(){
		dpi=INIT_DPI;
		pageWidth=INIT_PAGE_WIDTH;
		pageHeight=INIT_PAGE_HEIGHT;
		pageMargin=INIT_PAGE_MARGIN;
		
		specialStuds=false;
		
		model.maxWidth=INIT_RENDER_MODEL_WIDTH;
		model.maxHeight=INIT_RENDER_MODEL_HEIGHT;
		model.lineWidth=INIT_RENDER_MODEL_LINEWIDTH;
		model.zoom=INIT_RENDER_MODEL_ZOOM;
		model.rotX=INIT_RENDER_MODEL_ROT_X;
		model.rotY=INIT_RENDER_MODEL_ROT_Y;
		model.rotZ=INIT_RENDER_MODEL_ROT_Z;
		
		pli.maxWidth=INIT_RENDER_PLI_WIDTH;
		pli.maxHeight=INIT_RENDER_PLI_HEIGHT;
		pli.lineWidth=INIT_RENDER_PLI_LINEWIDTH;
		pli.zoom=INIT_RENDER_PLI_ZOOM;
		pli.rotX=INIT_RENDER_PLI_ROT_X;
		pli.rotY=INIT_RENDER_PLI_ROT_Y;
		pli.rotZ=INIT_RENDER_PLI_ROT_Z;
	}
	
	/**
	 * translate length in MCM to length in pixels
	 * @param mcm
	 * @return
	 */
	public int mcmToPix(int mcm){
		// Integer math truncates: at 150 dpi, 29700 MCM gives 29700*150/2540 = 1753 pixels; the
		// product mcm*dpi must stay within int range.
		return mcm*dpi/2540;
	}
	
	/**
	 * translate length in pixels to length in MCM
	 * @param pix
	 * @return
	 */
	public int pixToMcm(int pix){
		// Truncates too, so a round trip loses length: 1753 pixels at 150 dpi give 29684, not
		// 29700; dpi must not be zero.
		return pix*2540/dpi;
	}
	
	/**
	 * 150dpi-weighted pixels valued as double, weighted with current dpi value
	 * @param weight
	 * @return
	 */
	public double dpiWeighted(double weight){
		// Scales a size chosen for 150 dpi: weight 2 at 300 dpi gives 4.0.
		return weight*dpi/150.0;
	}
	
	public void getFrom(InstructionSettings other){
		dpi=other.dpi;
		pageWidth=other.pageWidth;
		pageHeight=other.pageHeight;
		pageMargin=other.pageMargin;

		specialStuds=other.specialStuds;
		
		backgroundModel=other.backgroundModel;
		backgroundPli=other.backgroundPli;
		backgroundSub=other.backgroundSub;
		
		debugInfo=other.debugInfo;
		
		stepSkip=other.stepSkip;
		stepNoResult=other.stepNoResult;
		stepNoPli=other.stepNoPli;
		stepSplit=other.stepSplit;
		stepModelX=other.stepModelX;
		stepModelY=other.stepModelY;
		stepNewPage=other.stepNewPage;
		stepNewColumn=other.stepNewColumn;
		stepNewRow=other.stepNewRow;
		stepMaxColumns=other.stepMaxColumns;
		stepMaxRows=other.stepMaxRows;
		stepPliBoxMaxWidth=other.stepPliBoxMaxWidth;
		inlBoxMaxWidth=other.inlBoxMaxWidth;
		inlZoom=other.inlZoom;
		
		// The existing template objects are refilled, not replaced, so references held to model
		// and pli keep pointing at the current templates.
		model.getFrom(other.model);
		pli.getFrom(other.pli);
	}
	
	/**
	 * set values in global scopes
	 * leave others alone
	 * @param options
	 * @param logger
	 */
	public void getGlobalFrom(HashMap<String,Object> options,LDILogger logger){
		for(String key:options.keySet()){
			Object value=options.get(key);
			String scope=null;
			// Each key is split at its first slash: "step/zoom" gives scope step and key zoom,
			// "a/b/c" gives scope a and key b/c; a key with no slash has a null scope. Only doc
			// entries are applied here; model, pli, step, inl, tg and unscoped entries are
			// skipped.
			if(key.contains("/")){
				int pos=key.indexOf("/");
				scope=key.substring(0,pos);
				key=key.substring(pos+1);
			}
			try{
				if(scope==null || scope.equals("model") || scope.equals("pli")){
					continue;
				}else if(scope.equals("doc")){
					setDoc(key, value);
				}else if(scope.equals("step") || scope.equals("inl") || scope.equals("tg")){
					continue;
				}else{
					// An unknown scope is logged in both passes, so logger must not be null when
					// one occurs.
					logger.log("unknown scope "+scope);
				}
			}catch(NumberFormatException e){
				logger.log("key \""+key+"\" with value \""+value+"\" is invalid: "+e.getMessage());
			}
		}
	}
	
	/**
	 * set values in local scopes
	 * leave others alone
	 * @param options
	 * @param logger
	 */
	public void getLocalFrom(HashMap<String,Object> options,LDILogger logger){
		for(String key:options.keySet()){
			Object value=options.get(key);
			String scope=null;
			if(key.contains("/")){
				int pos=key.indexOf("/");
				scope=key.substring(0,pos);
				key=key.substring(pos+1);
			}
			try{
				// Entries without a scope apply to the model template, the same as model/.
				if(scope==null || scope.equals("model")){
					model.set(key,value);
				}else if(scope.equals("pli")){
					pli.set(key,value);
				}else if(scope.equals("doc")){
					// doc scope is handled by getGlobalFrom
					continue;
				}else if(scope.equals("step")){
					setStep(key,value);
				}else if(scope.equals("inl")){
					setInline(key,value);
				}else if(scope.equals("tg")){
					// tg entries are ignored by both passes.
					continue;
				}else{
					logger.log("unknown scope "+scope);
				}
			}catch(NumberFormatException e){
				logger.log("key \""+key+"\" with value \""+value+"\" is invalid: "+e.getMessage());
			}
		}
	}
	
	/**
	 * Values are expected already typed as evalMeta returns them: Integer for numbers and colors,
	 * Boolean for flags; the casts unbox them.
	 */
	public void setDoc(String key, Object value) throws NumberFormatException{
		switch(key){
			case "dpi":{
				dpi=(int)value;
				break;
			}case "specialStuds":{
				specialStuds=(boolean)value;
				break;
			}case "debugInfo":{
				debugInfo=(boolean)value;
				break;
			}case "bgModel":{
				// Only the low 24 bits are kept, e.g. 0xFFCFEFFF is stored as 0xCFEFFF.
				backgroundModel=(int)value&0xFFFFFF;
				break;
			}case "bgPli":{
				backgroundPli=(int)value&0xFFFFFF;
				break;
			}case "bgSub":{
				backgroundSub=(int)value&0xFFFFFF;
				break;
			}case "width":{
				pageWidth=(int)value;
				break;
			}case "height":{
				pageHeight=(int)value;
				break;
			}case "margin":{
				pageMargin=(int)value;
				break;
			}default:{
				// Unknown keys throw NumberFormatException so the callers' single catch logs them.
				throw new NumberFormatException("key "+key+" is unknown for doc");
			}
		}
	}
	
	/**
	 * evalMeta also accepts step/highlight, but no case handles it here, so such an entry falls to
	 * the default and is logged as unknown by getLocalFrom.
	 */
	public void setStep(String key, Object value) throws NumberFormatException{
		switch(key){
			case "skip":{
				stepSkip=(boolean)value;
				break;
			}case "newPage":{
				stepNewPage=(boolean)value;
				break;
			}case "newColumn":{
				stepNewColumn=(boolean)value;
				break;
			}case "newRow":{
				stepNewRow=(boolean)value;
				break;
			}case "modelX":{
				stepModelX=(int)value;
				break;
			}case "modelY":{
				stepModelY=(int)value;
				break;
			}case "maxColumns":{
				stepMaxColumns=(int)value;
				break;
			}case "maxRows":{
				stepMaxRows=(int)value;
				break;
			}case "noResult":{
				stepNoResult=(boolean)value;
				break;
			}case "noPli":{
				stepNoPli=(boolean)value;
				break;
			}case "split":{
				stepSplit=(boolean)value;
				break;
			}case "pliBoxMaxWidth":{
				stepPliBoxMaxWidth=(int)value;
				break;
			}case "zoom":{
				// step/zoom writes the model template's zoom, not a step field, so it stays in
				// effect until the zoom is set again.
				model.zoom=(double)value;
				break;
			}default:{
				throw new NumberFormatException("key "+key+" is unknown for step");
			}
		}
	}
	
	public void setInline(String key, Object value) throws NumberFormatException{
		switch(key){
			case "boxMaxWidth":{
				inlBoxMaxWidth=(int)value;
				break;
			}case "zoom":{
				inlZoom=(double)value;
				break;
			}default:{
				throw new NumberFormatException("key "+key+" is unknown for inl");
			}
		}
	}
	
	/**
	 * Turns a raw meta string into the typed object the setters expect, choosing the parser from
	 * the scope and subkey split at the first slash. model and pli both delegate to
	 * RenderSettings.evalMeta with the subkey. Flags are parsed as integers and any nonzero value
	 * is true: "0" gives FALSE, "2" gives TRUE, "yes" throws NumberFormatException, as does any
	 * unknown scope or subkey.
	 */
	public static Object evalMeta(String key, String value) throws NumberFormatException{
		String scope=null;
		String subkey=key;
		if(key.contains("/")){
			int pos=key.indexOf("/");
			scope=key.substring(0,pos);
			subkey=key.substring(pos+1);
		}
		if(scope==null || scope.equals("model")){
			return RenderSettings.evalMeta(subkey,value);
		}else if(scope.equals("pli")){
			return RenderSettings.evalMeta(subkey,value);
		}else if(scope.equals("doc")){
			switch(subkey){
				// parsed as long so that values with bit 31 set are accepted
				case "bgModel":{
					// Example: "FFCFEFFF" parses to 4291817471, the int cast keeps its bits and
					// the mask leaves 0xCFEFFF; Integer.parseInt would reject that string.
					return((int)Long.parseLong(value,16))&0xFFFFFF;
				}case "bgPli":{
					return((int)Long.parseLong(value,16))&0xFFFFFF;
				}case "bgSub":{
					return((int)Long.parseLong(value,16))&0xFFFFFF;
				}case "debugInfo":{
					// The value is not read: a debugInfo entry always yields true.
					return true;
				}case "specialStuds":{
					return(Integer.parseInt(value)!=0)?Boolean.TRUE:Boolean.FALSE;
				}case "dpi":{
					return Integer.parseInt(value);
				}case "width":{
					return Integer.parseInt(value);
				}case "height":{
					return Integer.parseInt(value);
				}case "margin":{
					return Integer.parseInt(value);
				}default:{
					throw new NumberFormatException("key "+key+" is unknown");
				}
			}
		}else if(scope.equals("step")){
			switch(subkey){
				case "skip":{
					return(Integer.parseInt(value)!=0)?Boolean.TRUE:Boolean.FALSE;
				}case "newPage":{
					return(Integer.parseInt(value)!=0)?Boolean.TRUE:Boolean.FALSE;
				}case "newColumn":{
					return(Integer.parseInt(value)!=0)?Boolean.TRUE:Boolean.FALSE;
				}case "newRow":{
					return(Integer.parseInt(value)!=0)?Boolean.TRUE:Boolean.FALSE;
				}case "modelX":{
					return Integer.parseInt(value);
				}case "modelY":{
					return Integer.parseInt(value);
				}case "zoom":{
					return Double.parseDouble(value);
				}case "maxColumns":{
					return Integer.parseInt(value);
				}case "maxRows":{
					return Integer.parseInt(value);
				}case "noResult":{
					return(Integer.parseInt(value)!=0)?Boolean.TRUE:Boolean.FALSE;
				}case "noPli":{
					return(Integer.parseInt(value)!=0)?Boolean.TRUE:Boolean.FALSE;
				}case "split":{
					return(Integer.parseInt(value)!=0)?Boolean.TRUE:Boolean.FALSE;
				}case "highlight":{
					return(Integer.parseInt(value)!=0)?Boolean.TRUE:Boolean.FALSE;
				}case "pliBoxMaxWidth":{
					return Integer.parseInt(value);
				}default:{
					throw new NumberFormatException("key "+key+" is unknown");
				}
			}
		}else if(scope.equals("inl")){
			switch(subkey){
				case "boxMaxWidth":{
					return Integer.parseInt(value);
				}case "zoom":{
					return Double.parseDouble(value);
				}default:{
					throw new NumberFormatException("key "+key+" is unknown");
				}
			}
		}else if(scope.equals("tg")){
			switch(subkey){
				case "replace":{
					// Removes square brackets, carriage returns and line feeds, e.g. "[a b]"
					// followed by a newline becomes "a b".
					value=value.replaceAll("[\\[\\]\r\n]", "");
					return value;
				}default:{
					throw new NumberFormatException("key "+key+" is unknown");
				}
			}
		}else{
			throw new NumberFormatException("key "+key+" is unknown");
		}
	}
	
	/**
	 * debug print variables
	 */
	public void debugPrint(){
		System.out.println("- InstructionSettings -");
		System.out.println("-- dpi: "+dpi);
		System.out.println("-- pageWidth: "+pageWidth);
		System.out.println("-- pageHeight: "+pageHeight);
		System.out.println("-- pageMargin: "+pageMargin);
		System.out.println("-- specialStuds: "+specialStuds);
		// %06X prints six upper-case hex digits with leading zeros, e.g. 0x00FF00 as 00FF00.
		System.out.printf("-- bgModel: %06X\n ",backgroundModel);
		System.out.printf("-- bgPli: %06X\n ",backgroundPli);
		System.out.printf("-- bgSub: %06X\n",backgroundSub);

		System.out.println("-- skipStep: "+stepSkip);
		System.out.println("-- stepNoResult: "+stepNoResult);
		System.out.println("-- stepNoPli: "+stepNoPli);
		System.out.println("-- stepSplit: "+stepSplit);
		System.out.println("-- stepModelX: "+stepModelX);
		System.out.println("-- stepModelY: "+stepModelY);
		System.out.println("-- stepNewPage: "+stepNewPage);
		System.out.println("-- stepNewColumn: "+stepNewColumn);
		System.out.println("-- stepNewRow: "+stepNewRow);
		System.out.println("-- stepMaxColumns: "+stepMaxColumns);
		System.out.println("-- stepMaxRows: "+stepMaxRows);
		System.out.println("-- inlZoom: "+inlZoom);
		System.out.println("-- model:");
		model.debugPrint();
		System.out.println("-- pli:");
		pli.debugPrint();
	}
}
