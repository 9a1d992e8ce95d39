/*
 * Removes duplicates from the list in place, keeping each element's first position, using
 * SortModel's equals and hashCode.
 */
package syretro.delan.app.com.utils;

import brirerel.util.SortModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class CollectionUtil {

    public static void removeDuplicate(ArrayList<SortModel> arlList) 
    { 
      LinkedHashSet<SortModel> h = new LinkedHashSet<SortModel>(arlList); 
      arlList.clear(); 
      arlList.addAll(h); 
    } 

}
