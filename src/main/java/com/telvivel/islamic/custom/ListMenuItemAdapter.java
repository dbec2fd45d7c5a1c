/*
 * Binds MyMenuItem rows: each item's name goes into a TextView and its resource becomes an
 * ImageView's background. It uses the holder pattern, inflating a row once, keeping its holder in
 * the view tag and rebinding it when the row is reused.
 */
package com.telvivel.islamic.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivel.islamic.R;
import com.telvivel.islamic.object.MyMenuItem;

import java.util.ArrayList;

public class ListMenuItemAdapter extends ArrayAdapter<MyMenuItem> {
    Context context;
    ArrayList<MyMenuItem> arr;
    int layoutRes;

    public ListMenuItemAdapter(Context context, int resource, ArrayList<MyMenuItem> objects) {
        super(context, resource, objects);
        layoutRes = resource;
        this.context = context;
        this.arr = objects;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Holders are created only for newly inflated rows; reused rows keep the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setData(arr.get(position));
        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView tvName;

        public ViewHolder(View view) {
            tvName = view.findViewById(R.id.tvName);
            ivIcon = view.findViewById(R.id.ivMenuItem);
        }

        public void setData(MyMenuItem item) {
            tvName.setText(item.getName());
            // A resource of 0 clears the background instead of showing an image.
            ivIcon.setBackgroundResource(item.getResource());
        }
    }
}
