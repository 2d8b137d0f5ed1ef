/*
 * Pairs an index with a selected flag; toString prints both, as in "index = 2, selected = true".
 */
package gttv.views.show.service.object;

public class SelectionObj {
	
	public int index;
	
	/** 是否選取了答案 (true=已選擇,false=尚未選擇) **/
	public boolean selected;
	
	@Override
	public String toString() {
		return "index = " + index + ", selected = " + selected;
	}
}
