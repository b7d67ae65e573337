/*
 * Supplies the text rows of a menu list view, one item_menu row per MenuModel. getView reuses a
 * recycled row when the list passes one and keeps its text view in the row's tag. findViewById
 * therefore runs only when a row is first inflated.
 */
package app.welnotra.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.welnotra.Models.MenuModel;
import app.welnotra.R;

import java.util.List;

public class MenuAdapeter extends BaseAdapter {

    Context context;
    List<MenuModel> rowItems;
    String userEmail = "";

    public MenuAdapeter(Context context, List<MenuModel> rowItems) {
        this.context = context;
        this.rowItems = rowItems;
    }

    /*private view holder class*/
    private class ViewHolder {
        TextView txtDesc;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf finds the first equal element, so for duplicate items the id is the earlier
        // index rather than the given position.
        return rowItems.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflating with a null parent means the layout parameters on the root of item_menu
            // are not applied.
            convertView = mInflater.inflate(R.layout.item_menu, null);
            holder = new ViewHolder();

            holder.txtDesc = (TextView) convertView.findViewById(R.id.menuItemTitle);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        MenuModel menuItem = (MenuModel) getItem(position);
        holder.txtDesc.setText(menuItem.getDesc());

        return convertView;
    }
}
