package dravetro.instr;

import java.util.ArrayList;

import lof.DrawPage;
import lof.Drawing;

/**
 * the content boxes of one step, stacked from top to bottom; what a LayoutColumn stacks
 */
public class LayoutContent{
	public ArrayList<BoxContainer> boxes=new ArrayList<>();
	private int freeVerticalSpace;

	/**
	 * get the minimum width that the widest box needs
	 * @return
	 */
	public int getMinWidth(){
		int res=0;
		for(BoxContainer box:boxes){
			box.pack(0,0);
			res=Math.max(res,box.getWidth());
		}
		return res;
	}

	/**
	 * get the height of the boxes as last packed, with the space between them and the free space
	 * @return
	 */
	public int getHeight(){
		int res=freeVerticalSpace;
		for(BoxContainer box:boxes)res+=box.getHeight();
		if(boxes.size()>1)res+=(boxes.size()-1)*BoxContainer.SPACE;
		return res;
	}

	/**
	 * pack the boxes to the given width - fails when a box does not fit
	 * @param width
	 * @return
	 */
	public boolean pack(int width){
		for(BoxContainer box:boxes){
			box.pack(width,width);
			if(box.getWidth()>width)return false;
		}
		return true;
	}

	/**
	 * extra height, shared out above and below the boxes
	 * @param freeHeight
	 */
	public void addFreeVerticalSpace(int freeHeight){
		freeVerticalSpace+=freeHeight;
	}

	public void place(Drawing odg, DrawPage page, int x, int y){
		y+=freeVerticalSpace/2;
		for(BoxContainer box:boxes){
			box.place(odg,page,x,y);
			y+=box.getHeight()+BoxContainer.SPACE;
		}
	}
}
