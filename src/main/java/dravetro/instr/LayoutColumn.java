package dravetro.instr;

import java.util.ArrayList;

import lof.DrawPage;
import lof.Drawing;

/**
 * a column contains stacked content boxes and covers space downwards from its origin corner
 */
public class LayoutColumn{
	/**
	 * vertical space in MCM between stacked containers
	 */
	public static final int VERTICAL_SPACE=500;
	
	public ArrayList<LayoutContent> content=new ArrayList<>();
	
	private int useWidth;
	
	/**
	 * get the minimum needed column width from the widest content
	 * @return
	 */
	public int getMinWidth(){
		int res=0;
		for(LayoutContent layoutContent:content){
			int mw=layoutContent.getMinWidth();
			if(mw>res){
				res=mw;
			}
		}
		return res;
	}
	
	/**
	 * get the width the column was pack()-ed to
	 * @return
	 */
	public int getUseWidth(){
		return useWidth;
	}
	
	/**
	 * get column height, taking vertical space between content into account
	 * @return
	 */
	public int getHeight(){
		int res=0;
		for(LayoutContent layoutContent:content)res+=layoutContent.getHeight();
		if(content.size()>1){
			res+=(content.size()-1)*VERTICAL_SPACE;
		}
		return res;
	}
	
	/**
	 * pack minimum needed content height to given width - fails when content refuses to fit
	 * @param width
	 * @return
	 */
	protected boolean pack(int width){
		for(LayoutContent layoutContent:content){
			if(!layoutContent.pack(width)){
				return false;
			}
		}
		useWidth=width;
		return true;
	}
	
	/**
	 * helper function for page-filling: if this column holds a single content and is
	 * the only container on the page, the free space is assigned to that content
	 * @param freeHeight
	 * @param singleContainerOnPage
	 */
	protected void addFreeVerticalSpace(int freeHeight, boolean singleContainerOnPage){
		if(content.size()==1 && singleContainerOnPage){
			content.get(0).addFreeVerticalSpace(freeHeight);
		}
	}
	
	/**
	 * place to absolute position - coordinates are full MCM
	 * @param drawMcm
	 * @param page
	 * @param x
	 * @param y
	 */
	protected void place(Drawing drawMcm, DrawPage page, int x, int y){
		for(LayoutContent layoutContent:content){
			layoutContent.place(drawMcm,page,x,y);
			y+=layoutContent.getHeight()+VERTICAL_SPACE;
		}
	}
}
