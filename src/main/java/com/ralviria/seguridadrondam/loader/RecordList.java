package com.ralviria.seguridadrondam.loader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;

import java.util.ArrayList;

import org.json.JSONArray;

import com.ralviria.seguridadrondam.adapter.AssistantAdapter;
import com.ralviria.seguridadrondam.service.AppUtils;

/**
 * Class to populate the list to be shown on a RecyclerView.
 */
public class RecordList {
    private AssistantAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    private AppUtils messenger;
    private ArrayList<String> items;

    /**
     * Four-param constructor to create an instance of RecordList.
     * @param recyclerView Recyclerview widget.
     * @param adapter Adapter for managing all items of the list.
     * @param context Application context.
     * @param items Items list.
     */
    public RecordList(RecyclerView recyclerView, AssistantAdapter adapter, Context context, ArrayList<String> items) {
        // The caller's list is kept, not copied, so addRecord and removeRecord change the caller's
        // list too.
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.context = context;
        this.items = items;
        messenger = new AppUtils();
    }

    /**
     * Method to populate all items of this List.
     */
    public void refresh() {
        adapter.setItems(items);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Each column gets 150 dp. For example, 1080 px at density 3.0 is 360 dp, which gives 2
        // columns once the fraction is dropped.
        float scalar = 150f;
        float screenWidth = displayMetrics.widthPixels / displayMetrics.density;
        int columns= (int) (screenWidth / scalar);
        recyclerView.setHasFixedSize(true);
        // A new layout manager is attached on every refresh, so the column count follows the
        // current screen width.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Method to remove selected items from the list.
     * @param record Item to be removed.
     */
    public void removeRecord(String record){
        // Only the first equal string is removed. If none matches, the list stays as it is, but
        // the snackbar and refresh still happen.
        items.remove(record);
        messenger.showSnackbar("Registro Eliminado", context);
        refresh();
    }

    /**
     * Method that converts the items list into a JSON-formatted string.
     * @return JSON-formated string.
     */
    public String toJson(){
         return new JSONArray(items).toString();
    }

    /**
     * Method to add an item to the list.
     * @param record Record to be added to the list.
     */
    public void addRecord(String record) {
        items.add(record);
        messenger.showSnackbar("Registro Grabado", context);
        refresh();
    }
}
