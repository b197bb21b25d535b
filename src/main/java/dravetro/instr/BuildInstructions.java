/*
 * Creates an OpenDocument drawing of build instructions for a model. The constructor gathers step
 * options and scoped options with MetaWorker. create then lays out the steps of every plain
 * sub-model before those of the main model, and each step yields a model box, a parts-list box and
 * inline sub-model boxes. addContent places these into the shared pages structure of rows and
 * columns, while models with fixed positions are kept apart. placePages writes both onto drawing
 * pages, and then the file is saved.
 */
package dravetro.instr;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.data.LDIDLooseItem;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawPart;
import dravetro.swrender.AuxLine;
import dravetro.swrender.ImageRenderer;
import dravetro.swrender.Line;
import dravetro.swrender.RenderSettings;
import dravetro.swrender.Triangle;
import lof.DrawPage;
import lof.Drawing;
import lof.PageStyle;

/**
 * builds the instruction document of a model: for each step the rendered model (new parts
 * highlighted) and the parts list of its new parts, laid out in columns and rows on pages.
 * Sub-models get their own steps first; sub-models marked "inline" are shown in a box of the step
 * that uses them instead, those marked "aspart" are listed as parts.
 */
public class BuildInstructions{
	/**
	 * Key under which the main model's step options are stored; optionsOf uses it for a part that
	 * is its own owner.
	 */
	private static final String MAIN="main.ldr";
	private static final float STEP_TEXT_SIZE=20f;
	private static final int STEP_TEXT_HEIGHT=1000;
	private static final float COUNT_TEXT_SIZE=10f;
	private static final int COUNT_TEXT_WIDTH=1200;
	private static final int COUNT_TEXT_HEIGHT=500;

	private final LDIContext ctx;
	private final LDILogger logger;
	private final Drawing odg;
	private final InstructionSettings global=new InstructionSettings();
	/**
	 * Per model, one option map per step segment; index 0 holds the options read before the first
	 * STEP.
	 */
	private final HashMap<String,ArrayList<HashMap<String,Object>>> options=new HashMap<>();
	private final HashMap<String,HashMap<String,Object>> scopedOptions=new HashMap<>();
	/**
	 * Keyed by part name and colour, so each part in each colour is rendered once.
	 */
	private final HashMap<String,ImageInfo> pliImages=new HashMap<>();
	// pages, each a list of rows, each a list of columns
	private final ArrayList<ArrayList<ArrayList<LayoutColumn>>> pages=new ArrayList<>();
	// models at a fixed position: page index, content, x, y
	private final ArrayList<Object[]> fixedPlacements=new ArrayList<>();

	private BuildInstructions(LDrawPart part, LDIContext ctx, LDILogger logger){
		this.ctx=ctx;
		this.logger=logger;
		// One MetaWorker is reused; each rebuildMetas assigns new lists, so the references stored
		// in options stay intact.
		MetaWorker metas=new MetaWorker(logger);
		metas.rebuildMetas(part);
		options.put(MAIN,metas.steppedMetas);
		// Scoped options are collected from the main model only.
		scopedOptions.putAll(metas.scopedMetas);
		global.getGlobalFrom(metas.steppedMetas.get(0),logger);
		if(part.subParts!=null)
			for(LDrawPart sub:part.subParts){
				metas.rebuildMetas(sub);
				options.put(sub.givenFilename,metas.steppedMetas);
			}
		// Created after the global settings are read, because the page size comes from them.
		odg=new Drawing(global.pageWidth,global.pageHeight);
	}

	/**
	 * write the instructions of the part to the file (OpenDocument drawing)
	 */
	public static void create(LDrawPart part, File file, LDIContext ctx, LDILogger logger){
		try{
			BuildInstructions me=new BuildInstructions(part,ctx,logger);
			// Sub-models go first so their steps come before the main model's; inline ones appear
			// in boxes and aspart ones in parts lists instead.
			if(part.subParts!=null)
				for(LDrawPart sub:part.subParts)
					if(!me.isMarked(sub,"aspart") && !me.isMarked(sub,"inline"))me.addSteps(sub,true);
			me.addSteps(part,false);
			me.placePages();
			me.odg.save(file);
			logger.log("instructions written to "+file.getPath());
		}catch(IOException|RuntimeException e){
			logger.log("building instructions failed: "+e.getClass().getName()+": "+e.getMessage());
		}
	}

	private ArrayList<HashMap<String,Object>> optionsOf(LDrawPart p){
		return options.get(p.owner==p?MAIN:p.givenFilename);
	}

	private boolean isMarked(LDrawPart sub, String flag){
		ArrayList<HashMap<String,Object>> o=options.get(sub.givenFilename);
		// The flag is read from the options before the first STEP; an unknown sub-model counts as
		// unmarked.
		return o!=null && Boolean.TRUE.equals(o.get(0).get(flag));
	}

	/**
	 * settings of a step: the global ones, then the options of every step up to this one
	 */
	private InstructionSettings settingsOf(LDrawPart p, int step){
		// Options pile up over the segments: for step 2 the settings of segments 0, 1 and 2 are
		// applied in order, so later values override. The guard is needed because there are
		// steps.size()+1 option maps.
		InstructionSettings res=new InstructionSettings();
		res.getFrom(global);
		ArrayList<HashMap<String,Object>> o=optionsOf(p);
		for(int i=0;i<=step;i++){
			if(i<p.steps.size())res.model.getFrom(p.steps.get(i));
			res.getLocalFrom(o.get(i),logger);
		}
		return res;
	}

	private void addSteps(LDrawPart p, boolean sub) throws IOException{
		DrawWorker draw=new DrawWorker(ctx,logger);
		draw.rebuildObjects(p,16,true,global.specialStuds);
		PartStepWorker parts=new PartStepWorker(ctx,logger);
		parts.rebuildInventory(p,true,options,scopedOptions);
		ArrayList<ArrayList<LDrawPart>> inlines=findInlines(p);
		int number=0;
		// One pass per segment, including the one after the last STEP line.
		for(int step=0;step<=p.steps.size();step++){
			InstructionSettings s=settingsOf(p,step);
			// Skipped steps do not advance number, so the printed step numbers stay consecutive.
			if(s.stepSkip)continue;
			number++;
			BoxContainer model=null;
			if(!s.stepNoResult){
				List<Triangle> tris=new ArrayList<>();
				List<Line> lines=new ArrayList<>();
				List<AuxLine> auxLines=new ArrayList<>();
				// Earlier segments are drawn as context, and the current one is passed apart as
				// the new parts; at step 2, segments 0 and 1 form the context.
				for(int i=0;i<step;i++){
					tris.addAll(draw.steppedTris.get(i));
					lines.addAll(draw.steppedLines.get(i));
					auxLines.addAll(draw.steppedAuxLines.get(i));
				}
				ImageInfo img=addImage(ImageRenderer.paint(tris,lines,auxLines,draw.steppedTris.get(step),draw.steppedLines.get(step),
						draw.steppedAuxLines.get(step),s.model.copyWithMcmToPixel(s.dpi),0xFF000000|s.backgroundModel).img.getCroppedImage(),s);
				model=new BoxContainer(-1,true,sub?s.backgroundSub:s.backgroundModel);
				String debug=s.debugInfo?p.getBestFilename()+" step "+(step+1):null;
				// The debug label takes no height when debugInfo is off.
				model.add(debug,COUNT_TEXT_SIZE,img.width,debug!=null?COUNT_TEXT_HEIGHT:0,img.key,img.width,img.height,null,0,0,0,false);
				model.setOverlay(Integer.toString(number),STEP_TEXT_SIZE,STEP_TEXT_HEIGHT);
			}
			BoxContainer pli=null;
			ArrayList<LDIDLooseItem> newParts=parts.steppedParts.get(step);
			// A step that places no parts gets no parts-list box.
			if(!s.stepNoPli && newParts.size()>0){
				pli=new BoxContainer(s.stepPliBoxMaxWidth,true,s.backgroundPli);
				for(LDIDLooseItem item:newParts){
					ImageInfo img=getPliImage(p,item,s);
					if(img!=null)pli.add(null,0,0,0,img.key,img.width,img.height,item.getAmount()+"x",COUNT_TEXT_SIZE,COUNT_TEXT_WIDTH,COUNT_TEXT_HEIGHT,false);
				}
			}
			LayoutContent content=new LayoutContent();
			if(pli!=null)content.boxes.add(pli);
			for(LDrawPart inl:inlines.get(step))content.boxes.add(getInlineBox(inl,s));
			if(model!=null && s.stepModelX>=0 && s.stepModelY>=0){
				// a model at a fixed position keeps its own place on the page of the step
				LayoutContent fixed=new LayoutContent();
				fixed.boxes.add(model);
				// The other boxes are placed first so that pages.size()-1 is the page holding
				// them; with no page yet it is -1, which placePages clamps to 0.
				if(content.boxes.size()>0)addContent(content,s);
				fixedPlacements.add(new Object[]{pages.size()-1,fixed,s.stepModelX,s.stepModelY});
				continue;
			}
			if(model!=null){
				// With stepSplit the parts list and inline boxes form their own content, so the
				// model can land in another column or row.
				if(s.stepSplit && content.boxes.size()>0){
					addContent(content,s);
					content=new LayoutContent();
				}
				content.boxes.add(model);
			}
			if(content.boxes.size()>0)addContent(content,s);
		}
	}

	/**
	 * the inline sub-models that each step of the part uses
	 */
	private ArrayList<ArrayList<LDrawPart>> findInlines(LDrawPart p){
		ArrayList<ArrayList<LDrawPart>> res=new ArrayList<>();
		// The first list belongs to the segment before the first STEP.
		res.add(new ArrayList<>());
		new LDIWorker(){
			@Override
			public void handleStep(LDrawLineStep step){
				res.add(new ArrayList<>());
			}
			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String name, int colId, int pcol){
				LDrawPart dest=ctx.getPart(ref.owner,name,logger);
				ArrayList<LDrawPart> cur=res.get(res.size()-1);
				// Only sub-models of the referencing file that are marked inline are listed, once
				// per step; returning null stops descent, so only direct references of p count.
				if(dest!=null && ref.owner.subParts!=null && ref.owner.subParts.contains(dest) && isMarked(dest,"inline") && !cur.contains(dest))
					cur.add(dest);
				return null;
			}
		}.work(p);
		return res;
	}

	private BoxContainer getInlineBox(LDrawPart sub, InstructionSettings s) throws IOException{
		DrawWorker draw=new DrawWorker(ctx,logger);
		draw.rebuildObjects(sub,16,false,s.specialStuds);
		RenderSettings r=new RenderSettings();
		r.getFrom(s.model);
		r.zoom=s.inlZoom;
		r.highlight=false;
		ImageInfo img=addImage(ImageRenderer.paint(draw.steppedTris.get(0),draw.steppedLines.get(0),draw.steppedAuxLines.get(0),
				r.copyWithMcmToPixel(s.dpi),0xFF000000|s.backgroundSub).img.getCroppedImage(),s);
		BoxContainer box=new BoxContainer(s.inlBoxMaxWidth,true,s.backgroundSub);
		box.add(null,0,0,0,img.key,img.width,img.height,null,0,0,0,false);
		return box;
	}

	private ImageInfo getPliImage(LDrawPart owner, LDIDLooseItem item, InstructionSettings s) throws IOException{
		String id=item.getName()+"/"+item.getColId();
		if(pliImages.containsKey(id))return pliImages.get(id);
		LDrawPart p=ctx.getPart(owner.owner,item.getName(),logger);
		if(p==null){
			logger.log("could not find named part "+item.getName());
			return null;
		}
		DrawWorker draw=new DrawWorker(ctx,logger);
		draw.rebuildObjects(p,item.getColId(),false,s.specialStuds);
		InstructionSettings ps=new InstructionSettings();
		ps.getFrom(s);
		// Scoped options for this part name override the step settings for its parts-list image.
		if(scopedOptions.containsKey(item.getName()))ps.getLocalFrom(scopedOptions.get(item.getName()),logger);
		ImageInfo img=addImage(ImageRenderer.paint(draw.steppedTris.get(0),draw.steppedLines.get(0),draw.steppedAuxLines.get(0),
				ps.pli.copyWithMcmToPixel(s.dpi),0xFF000000|s.backgroundPli).img.getCroppedImage(),s);
		pliImages.put(id,img);
		return img;
	}

	private ImageInfo addImage(BufferedImage img, InstructionSettings s) throws IOException{
		// Image sizes are converted from pixels to drawing units with the step's dpi.
		return new ImageInfo(odg.addPicture(img),s.pixToMcm(img.getWidth()),s.pixToMcm(img.getHeight()));
	}

	// ---------------------
	// layout
	// ---------------------

	private static int rowHeight(ArrayList<LayoutColumn> row){
		int res=0;
		for(LayoutColumn c:row)res=Math.max(res,c.getHeight());
		return res;
	}

	private static int rowWidth(ArrayList<LayoutColumn> row){
		int res=0;
		for(LayoutColumn c:row)res+=c.getMinWidth()+BoxContainer.SPACE;
		// Minimum widths plus SPACE between columns: columns of 3000 and 2000 give 5000+SPACE.
		return res-BoxContainer.SPACE;
	}

	private static int usedHeight(ArrayList<ArrayList<LayoutColumn>> page){
		int res=0;
		// A VERTICAL_SPACE is counted after every row, including the last.
		for(ArrayList<LayoutColumn> row:page)res+=rowHeight(row)+LayoutColumn.VERTICAL_SPACE;
		return res;
	}

	/**
	 * put the content into the current column, else a new column, row or page, as it fits
	 */
	private void addContent(LayoutContent content, InstructionSettings s){
		int width=global.pageWidth-2*global.pageMargin;
		int height=global.pageHeight-2*global.pageMargin;
		int minWidth=content.getMinWidth();
		// Content wider than the usable width is packed to that width; if it still does not fit,
		// it is logged and placed anyway.
		if(!content.pack(Math.min(minWidth,width)))logger.log("content is wider than the page");
		int h=content.getHeight();

		ArrayList<ArrayList<LayoutColumn>> page=pages.isEmpty()?null:pages.get(pages.size()-1);
		boolean placed=false;
		if(page!=null && !s.stepNewPage){
			ArrayList<LayoutColumn> row=page.get(page.size()-1);
			LayoutColumn column=row.get(row.size()-1);
			// Top of the last row, so rowSpace is the height left from that row's top down to the
			// margin.
			int rowTop=usedHeight(page)-rowHeight(row)-LayoutColumn.VERTICAL_SPACE;
			int rowSpace=height-rowTop;
			// Stacks into the last column if rows allow, the height fits, and any widening of the
			// column still fits the row: a 3000 column taking 3500 content raises an 8000 row to
			// 8500.
			if(!s.stepNewRow && !s.stepNewColumn && column.content.size()<s.stepMaxRows
					&& column.getHeight()+LayoutColumn.VERTICAL_SPACE+h<=rowSpace && Math.max(column.getMinWidth(),minWidth)-column.getMinWidth()+rowWidth(row)<=width){
				column.content.add(content);
				placed=true;
			}else if(!s.stepNewRow && row.size()<s.stepMaxColumns && rowWidth(row)+BoxContainer.SPACE+minWidth<=width && h<=rowSpace){
				row.add(newColumn(content));
				placed=true;
			}else if(usedHeight(page)+h<=height){
				ArrayList<LayoutColumn> newRow=new ArrayList<>();
				newRow.add(newColumn(content));
				page.add(newRow);
				placed=true;
			}
		}
		// No page yet, stepNewPage, or nothing fit: the content starts a new page.
		if(!placed){
			ArrayList<LayoutColumn> row=new ArrayList<>();
			row.add(newColumn(content));
			page=new ArrayList<>();
			page.add(row);
			pages.add(page);
		}
	}

	private static LayoutColumn newColumn(LayoutContent content){
		LayoutColumn column=new LayoutColumn();
		column.content.add(content);
		return column;
	}

	private void placePages(){
		ArrayList<DrawPage> drawPages=new ArrayList<>();
		for(ArrayList<ArrayList<LayoutColumn>> page:pages){
			DrawPage drawPage=odg.addPage(new PageStyle(0xFFFFFF));
			drawPages.add(drawPage);
			// single marks a page with one row of one column and is passed to
			// addFreeVerticalSpace.
			boolean single=page.size()==1 && page.get(0).size()==1;
			int y=global.pageMargin;
			for(ArrayList<LayoutColumn> row:page){
				int x=global.pageMargin;
				int rowHeight=rowHeight(row);
				for(LayoutColumn column:row){
					column.pack(column.getMinWidth());
					// The free space given is the usable page height minus the column's height.
					column.addFreeVerticalSpace(global.pageHeight-2*global.pageMargin-column.getHeight(),single);
					column.place(odg,drawPage,x,y);
					x+=column.getUseWidth()+BoxContainer.SPACE;
				}
				y+=rowHeight+LayoutColumn.VERTICAL_SPACE;
			}
		}
		for(Object[] f:fixedPlacements){
			// Index -1 becomes 0; an index past the last page adds one page, and the min below
			// falls back to the last page.
			int index=Math.max(0,(Integer)f[0]);
			if(index>=drawPages.size())drawPages.add(odg.addPage(new PageStyle(0xFFFFFF)));
			LayoutContent fixed=(LayoutContent)f[1];
			fixed.pack(fixed.getMinWidth());
			fixed.place(odg,drawPages.get(Math.min(index,drawPages.size()-1)),(Integer)f[2],(Integer)f[3]);
		}
	}
}
