/*
 * Computes the center of the axis-aligned bounding box of a part's lines, triangles and quads,
 * counting only geometry up to a given step. getBoxCenter resets the shared counters and min/max
 * arrays, then starts the walk. The three-argument work override tracks nesting depth, so
 * handleStep advances curStep only for STEP lines seen at depth 1. Once curStep exceeds lastStep,
 * add drops points and handlePartRef looks up no further parts.
 */
package dravetro.instr;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLineLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineQuad;
import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawLineTri;
import dravetro.ldraw.LDrawMatrix;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPoint;

/**
 * measures the bounding box of a model up to a step
 */
public class SizeWorker extends LDIWorker{
	private LDIContext ctx;
	private LDILogger logger;
	private int level;
	/**
	 * Step index of the current position; lines before the first STEP are step 0, so lastStep 0
	 * keeps only them.
	 */
	private int curStep;
	private int lastStep;
	private double[] min;
	private double[] max;

	public SizeWorker(LDIContext ctx, LDILogger logger){
		this.ctx=ctx;
		this.logger=logger;
	}

	/**
	 * @return center of the bounding box of the model's steps 0 to lastStep (origin for none)
	 */
	public LDrawPoint getBoxCenter(LDrawPart part, int lastStep){
		this.lastStep=lastStep;
		curStep=0;
		level=0;
		// Inverted start values: the first point sets both bounds, and min stays above max when no
		// point was added.
		min=new double[]{Double.MAX_VALUE,Double.MAX_VALUE,Double.MAX_VALUE};
		max=new double[]{-Double.MAX_VALUE,-Double.MAX_VALUE,-Double.MAX_VALUE};
		work(part);
		if(min[0]>max[0])return new LDrawPoint(0,0,0);
		return new LDrawPoint((min[0]+max[0])/2,(min[1]+max[1])/2,(min[2]+max[2])/2);
	}

	@Override
	public void work(LDrawPart part, LDrawMatrix matrix, int colId){
		level++;
		super.work(part,matrix,colId);
		level--;
	}

	@Override
	public void handleStep(LDrawLineStep step){
		if(level==1)curStep++;
	}

	@Override
	public LDrawPart handlePartRef(LDrawLinePartRef ref, String name, int col, int onTopCol){
		if(curStep>lastStep)return null;
		LDrawPart res=ctx.getPart(ref.owner,name,logger);
		if(res==null && logger!=null)logger.log("could not find named part "+name);
		return res;
	}

	private void add(LDrawPoint... ps){
		if(curStep>lastStep)return;
		for(LDrawPoint p:ps){
			double[] v={p.x,p.y,p.z};
			for(int i=0;i<3;i++){
				min[i]=Math.min(min[i],v[i]);
				max[i]=Math.max(max[i],v[i]);
			}
		}
	}

	@Override
	public void handleLine(LDrawLineLine line, LDrawPoint p1, LDrawPoint p2, int col, int onTopCol){
		add(p1,p2);
	}

	@Override
	public void handleTri(LDrawLineTri tri, LDrawPoint p1, LDrawPoint p2, LDrawPoint p3, int col, int onTopCol){
		add(p1,p2,p3);
	}

	@Override
	public void handleQuad(LDrawLineQuad quad, LDrawPoint p1, LDrawPoint p2, LDrawPoint p3, LDrawPoint p4, int col, int onTopCol){
		add(p1,p2,p3,p4);
	}
}
