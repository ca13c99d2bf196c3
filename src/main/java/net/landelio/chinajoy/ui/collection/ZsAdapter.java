/*
 * Adapts a JSON array of exhibitor objects to a list and recycles row views. A holder stored in
 * each view's tag means the two TextViews are looked up only when a row is first inflated.
 */
package net.landelio.chinajoy.ui.collection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import net.landelio.chinajoy.R;

/**
 * 展商列表适配器: one collection_list_1 row per JSON object of the array, showing its booth
 * ("booths") and name ("name"). A null array shows no rows.
 */
public class ZsAdapter extends BaseAdapter {

    private JSONArray data;
    private Context context;

    public ZsAdapter(JSONArray data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // With null data the count is 0, so the list asks for no rows and getItem is not reached
        // on a null array.
        return data == null ? 0 : data.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject returns null for an index out of range or for an entry that is not an
        // object, and getView turns that into empty text.
        return data.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view reuses the holder from its tag; both texts are set on every call, so a
        // previous row's content does not linger.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.collection_list_1, parent, false);
            holder = new ViewHolder();
            holder.code = convertView.findViewById(R.id.textView_zsdm);
            holder.name = convertView.findViewById(R.id.textView_zsmz);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject item = getItem(position);
        // 缺少的字段显示为空
        holder.code.setText(item == null ? "" : item.optString("booths"));
        // optString returns "" for a missing key, e.g. {"name":"A"} shows booth "" and name A.
        holder.name.setText(item == null ? "" : item.optString("name"));
        return convertView;
    }

    private static class ViewHolder {
        TextView code;// 展位号
        TextView name;// 展商名称
    }
}
