package syretro.delan.app.com.utils;

import brirerel.util.SortModel;

import java.util.ArrayList;
import java.util.HashSet;

public class CollectionUtil {

    public static void removeDuplicate(ArrayList<SortModel> arlList) 
    { 
      HashSet<SortModel> h = new HashSet<SortModel>(arlList); 
      arlList.clear(); 
      arlList.addAll(h); 
    } 

}
