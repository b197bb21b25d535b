/*
 * Walks an LDraw part through the base worker and turns its lines, triangles, quads and auxiliary
 * lines into software-renderer objects, bucketed by building step. rebuildObjects resets the
 * outputs, opens the first bucket and starts work from the identity matrix. The handle* overrides
 * append to the cur* lists, which alias the last bucket of each stepped list. steppedSteps[i] is
 * the step meta that closed bucket i, and the trailing null stands for the final bucket.
 */
package dravetro.instr;

import java.util.ArrayList;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLineAuxLine;
import dravetro.ldraw.LDrawLineLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineQuad;
import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawLineTri;
import dravetro.ldraw.LDrawMatrix;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPoint;
import dravetro.swrender.AuxLine;
import dravetro.swrender.Line;
import dravetro.swrender.Triangle;

/**
 * adds renderer objects from part
 */
public class DrawWorker extends LDIWorker{
	
	/**
	 * output steplist with triangle lists per step
	 */
	public ArrayList<ArrayList<Triangle>> steppedTris;
	/**
	 * output steplist with line lists per step
	 */
	public ArrayList<ArrayList<Line>> steppedLines;
	/**
	 * output steplist with auxline lists per step
	 */
	public ArrayList<ArrayList<AuxLine>> steppedAuxLines;
	/**
	 * additional output: list of step meta information
	 */
	public ArrayList<LDrawLineStep> steppedSteps;

	/**
	 * Aliases of the last element of each stepped list; rebuildObjects and nextStep replace them
	 * together with those lists.
	 */
	private ArrayList<Triangle> curTris;
	private ArrayList<Line> curLines;
	private ArrayList<AuxLine> curAuxLines;
	
	public boolean splitSteps;
	public boolean specialStuds;
	
	private LDIContext ctx;
	private LDILogger logger;
	private int level;
	// studs (stud*) contain cylinders (4-4cyl) that get recolored for contrast
	private boolean inStud;
	
	/**
	 * new grafic builder using the given context and logger
	 * @param ctx
	 * @param logger
	 */
	public DrawWorker(LDIContext ctx, LDILogger logger){
		super();
		this.ctx=ctx;
		this.logger=logger;
	}
	
	/**
	 * rebuild the step lists from the given start part
	 * @param splitSteps
	 */
	public void rebuildObjects(LDrawPart start, int color, boolean splitSteps, boolean specialStuds){
		this.splitSteps=splitSteps;
		this.specialStuds=specialStuds;
		
		steppedTris=new ArrayList<>();
		steppedLines=new ArrayList<>();
		steppedAuxLines=new ArrayList<>();
		steppedSteps=new ArrayList<>();

		// A first bucket exists before the walk so geometry ahead of any step meta has a list.
		steppedTris.add(curTris=new ArrayList<>());
		steppedLines.add(curLines=new ArrayList<>());
		steppedAuxLines.add(curAuxLines=new ArrayList<>());

		setInvertExtra(false);
		setInvertNext(false);
		setInvertAll(false);
		
		work(start,LDrawMatrix.ID, color);

		steppedSteps.add(null); // keeps steppedSteps the same size as the other step lists
	}
	
	private void nextStep(LDrawLineStep curStep){
		steppedTris.add(curTris=new ArrayList<>());
		steppedLines.add(curLines=new ArrayList<>());
		steppedAuxLines.add(curAuxLines=new ArrayList<>());
		steppedSteps.add(curStep);
	}
	
	@Override
	public void work(LDrawPart curPart, LDrawMatrix matrix, int colId){
		level++;
		// Saved and restored after the sub-walk so the stud flag covers only the subtree of a stud
		// part, not its siblings.
		boolean oldStudState=inStud;
		if(specialStuds && curPart!=null){
			String lcn=curPart.getBestFilename().toLowerCase();
			if(lcn.startsWith("stud")){
				inStud=true;
			}else if(inStud && lcn.startsWith("4-4cyl")){
				// dark colors get a white cylinder, all others a black one
				switch(colId){
					// Example: a 4-4cyl reached inside a stud with colId 8 is drawn with 15, with
					// colId 4 with 0; outside a stud the color is left as is.
					case 0: case 6: case 8:
					case 0x40: case 0x48:
						colId=15;
						break;
					default:
						colId=0;
						break;
				}
			}
		}
		super.work(curPart, matrix, colId);
		inStud=oldStudState;
		level--;
	}
	
	@Override
	public void handleStep(LDrawLineStep meta){
		// Step metas inside referenced parts (level above 1) never open a bucket, so a submodel's
		// steps merge into the current top-level step.
		if(level==1 && splitSteps)nextStep(meta);
	}
	
	@Override
	public LDrawPart handlePartRef(LDrawLinePartRef ref, String name, int col, int onTopCol){
		// Lookup is relative to the referencing part's owner; a null result is logged and returned
		// as is.
		LDrawPart curPart=ctx.getPart(ref.owner, name, logger);
		if(curPart==null && logger!=null){
			logger.log("could not find named part "+name);
		}
		return curPart;
	}
	
	@Override
	public void handleLine(LDrawLineLine line, LDrawPoint p1, LDrawPoint p2, int col, int onTopCol){
		// Colors 16 and 24 take onTopCol unless it is -1; e.g. col 24 with onTopCol 4 becomes 4,
		// col 2 stays 2.
		if(onTopCol!=-1 && (col==16 || col==24)){
			col=onTopCol;
		}
		curLines.add(new Line(p1,p2,ctx.getColorById(col).argbEdge,1));
	}
	
	@Override
	public void handleTri(LDrawLineTri tri, LDrawPoint p1, LDrawPoint p2, LDrawPoint p3, int col, int onTopCol){
		final int argb=ctx.getARgbColorByIds(col,onTopCol);
		if(getFaceInvertion()){
			// Reversing the vertex order flips the winding when face inversion is reported.
			curTris.add(new Triangle(p3,p2,p1,argb));
		}else{
			curTris.add(new Triangle(p1,p2,p3,argb));
		}
	}
	
	@Override
	public void handleQuad(LDrawLineQuad quad, LDrawPoint p1, LDrawPoint p2, LDrawPoint p3, LDrawPoint p4, int col, int onTopCol){
		final int argb=ctx.getARgbColorByIds(col, onTopCol);
		if(getFaceInvertion()){
			// The quad is split along the p1-p3 diagonal; the inverted pair swaps the last two
			// vertices of each triangle.
			curTris.add(new Triangle(p1,p3,p2,argb));
			curTris.add(new Triangle(p3,p1,p4,argb));
		}else{
			curTris.add(new Triangle(p1,p2,p3,argb));
			curTris.add(new Triangle(p3,p4,p1,argb));
		}
	}
	
	@Override
	public void handleAuxLine(LDrawLineAuxLine line, LDrawPoint p1, LDrawPoint p2, LDrawPoint cp1, LDrawPoint cp2, int col, int onTopCol){
		// Same color remap as for lines; cp1 and cp2 pass through unchanged.
		if(onTopCol!=-1 && (col==16 || col==24)){
			col=onTopCol;
		}
		curAuxLines.add(new AuxLine(p1,p2,cp1,cp2,ctx.getColorById(col).argbEdge,1));
	}
}
