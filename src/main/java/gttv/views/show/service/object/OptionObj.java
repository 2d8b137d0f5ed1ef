/*
 * Plain holder for an option's id, count, label and code, set directly by callers.
 */
package gttv.views.show.service.object;

public class OptionObj {
	public int id = -1;
	
	public int count = -1;
	
	public String label  = "";
	
	public String code  = "";
}
