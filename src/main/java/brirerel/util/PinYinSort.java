/*
 * Fills each model's pinyin field with CharacterParser's getSelling result for its name,
 * upper-cased, then sorts that same list in place by pinyin ignoring case and returns it. The fill
 * must run first because the comparator reads pinyin, which starts out unset.
 */
package brirerel.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PinYinSort {
	
    public static ArrayList<SortModel> sort(ArrayList<SortModel> models) {
        filledData(models);
        specifiedFieldSorting(models);
        return models;
    }

    private static void specifiedFieldSorting(List<SortModel> models) {

        Collections.sort(models, new Comparator<SortModel>() {
            @Override
            public int compare(SortModel o1, SortModel o2) {
                return (o1.pinyin).compareToIgnoreCase(o2.pinyin);
            }
        });
    }

    private static void filledData(ArrayList<SortModel> models) {
        CharacterParser characterParser = CharacterParser.getInstance();

        for (SortModel model : models) {
            model.pinyin = characterParser.getSelling(model.name).toUpperCase();
        }
    }
}
