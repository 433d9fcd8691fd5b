/*
 * Shows a plain white, untitled list of items and hands each row click to the caller's listener.
 * setItems wraps the given list in an adapter whose rows use black text, and it can be called
 * again to replace both the list and the listener.
 */
package c.mpayments.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A dialog that lists items to choose one from.
 */
public class ListDialog extends Dialog {
    private final ListView list;

    public ListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        setContentView(list);
    }

    public void setItems(List<?> items, AdapterView.OnItemClickListener listener) {
        // The list is cast to List<Object> without a check; each row shows its item's toString
        // through the stock single-line layout.
        list.setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, (List<Object>) items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // dark rows on the white list, as AppDialog's text
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(Color.BLACK);
                return row;
            }
        });
        // Clicks receive the row's position, which indexes the same list that was passed in.
        list.setOnItemClickListener(listener);
    }
}
