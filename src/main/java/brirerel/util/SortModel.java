/*
 * Plain mutable record of a display name, its sort key, id and selection flag.
 */
package brirerel.util;

public class SortModel {

	public SortModel() {
		
	}
	
	public SortModel(String name) {
		this.name = name;
	}

	public String name;   //显示的数据
	public String pinyin; //显示数据的拼音
	public String id;
	public boolean selected;
}
