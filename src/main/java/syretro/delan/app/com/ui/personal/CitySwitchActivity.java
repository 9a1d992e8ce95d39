/*
 * Lets the user pick a city from either a grid of hot cities or a fast-scroll indexed list of all
 * cities, both loaded from string-array resources. The full list is sorted by pinyin before it is
 * shown. Typing in the search box filters the full list by name or pinyin. A click in either view
 * writes the name into both the search box and the selected-city label. Writing into the search
 * box also fires its TextWatcher, so a pick narrows the indexed list to matches for that name.
 */
package syretro.delan.app.com.ui.personal;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.delan.app.syretro.R;

import brirerel.util.PinYinSort;
import brirerel.util.SortModel;
import brirerel.widget.IndexableListView;

import java.util.ArrayList;

import syretro.delan.app.com.adapter.GridviewAdapter;
import syretro.delan.app.com.adapter.IndexableAdapter;
import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.widget.ClearEditText;

/**
 * 城市切换界面
 */
public class CitySwitchActivity extends BaseActivity {

    //输入框
    private ClearEditText clearEdit;
    //已选择城市
    private TextView selectedCity;
    //热点城市
    private GridView gridview;
    //所有城市
    private IndexableListView brireRel;
    //自定义listview的adapter
    private IndexableAdapter indexableAdapter;
    //热点城市的列表
    private ArrayList<SortModel> hotCitys = new ArrayList<>();
    //所有城市的列表
    private ArrayList<SortModel> allCitys = new ArrayList<>();

    @Override
    protected void initView() {


        // The views are looked up before super.initView runs, unlike most other screens here,
        // which call super first.
        setView(R.layout.activity_city_switch);
        clearEdit = (ClearEditText) findViewById(R.id.clear_edit);
        selectedCity = (TextView) findViewById(R.id.selected_city);
        gridview = (GridView) findViewById(R.id.gridview);
        brireRel = (IndexableListView) findViewById(R.id.indexable_listview);
        super.initView();
    }

    @Override
    protected void fillView() {
        setActionBarTitle(R.string.city_switch);
        setActiongBarLeft(R.mipmap.date_arrow_1);
        //加载数据
        String[] stringArray = getResources().getStringArray(R.array.hot_city);
        // Each resource string is wrapped in a SortModel, which supplies the name, pinyin and
        // selected fields used below.
        for (int i = 0; i < stringArray.length; i++) {
            hotCitys.add(new SortModel(stringArray[i]));
        }
        stringArray = getResources().getStringArray(R.array.all_city);
        for (int i = 0; i < stringArray.length; i++) {
            allCitys.add(new SortModel(stringArray[i]));
        }
        //对城市列表进行排序
        allCitys = PinYinSort.sort(allCitys);
        //初始化GridView
        updateGridView();
        //初始化ListView
        updateBrireRel();

        //根据输入框输入值的改变来过滤搜索
        clearEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including text set by the item click handlers.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        super.fillView();
    }

    /**
     * 为GridView填充热点城市列表
     */
    private void updateGridView() {
        final GridviewAdapter adapter = new GridviewAdapter(this, hotCitys);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps exactly one hot city selected. Clicking position 2 of 5 sets item 2 to
                // true and the other four to false, and notifyDataSetChanged then redraws the
                // grid.
                for (int i = 0; i < adapter.getCount(); i++) {

                    if (i != position) {
                        adapter.getItem(i).selected = false;
                    } else {
                        adapter.getItem(i).selected = true;

                    }
                }
                adapter.notifyDataSetChanged();
                // Setting the search text triggers filterData with this name, so the indexed list
                // also narrows to matching cities.
                String name = adapter.getItem(position).name;
                //设置输入框为当前选中的值
                clearEdit.setText(name);
                //设置已选择城市
                selectedCity.setText(name);
            }
        });
    }

    /**
     * 为ListView填充所有城市列表
     */
    private void updateBrireRel() {
        indexableAdapter = new IndexableAdapter(this, allCitys);
        brireRel.setAdapter(indexableAdapter);
        brireRel.setFastScrollEnabled(true);
        brireRel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the adapter's current, possibly filtered, list, not to
                // allCitys.
                String name = indexableAdapter.getItem(position).name;
                //设置输入框为当前选中的值
                clearEdit.setText(name);
                //设置已选择城市
                selectedCity.setText(name);
            }
        });
    }

    /**
     * 根据用户输入的值进行过滤显示
     * @param filterStr
     */
    private void filterData(String filterStr){
        ArrayList<SortModel> filterDateList = new ArrayList<>();
        //如果用户输入为空则显示所有城市列表
        if (TextUtils.isEmpty(filterStr)) {
            // An empty query hands the adapter the allCitys list object itself, not a copy.
            filterDateList = allCitys;
        } else {
            filterDateList.clear();
            // Name matching is case-insensitive and allowed anywhere in the name. Pinyin is
            // matched only as a prefix against the upper-cased query; for example "bei" becomes
            // "BEI" and matches a pinyin beginning with "BEI".
            String s = filterStr.toUpperCase();
            for (SortModel city : allCitys) {
                //如果名称中包含用户输入的搜索内容，加入到列表中
                if (city.name.toUpperCase().indexOf(s) != -1 || city.pinyin.startsWith(s)) {
                    filterDateList.add(city);

                }
            }
        }
        //通知适配器数据更新
        indexableAdapter.updateListView(filterDateList);
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }

    @Override
    public void doClickLeftAction() {
        super.doClickLeftAction();
        finish();
    }
}
