/*
 * Binds IndexItem rows, showing either an image or a text label. setData uses the image when
 * getResource is nonzero, otherwise the item's name, and the literal "Undefine" when the name is
 * empty. Each branch sets the visibility of both views because a recycled row keeps the previous
 * row's state.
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
import com.telvivel.islamic.object.IndexItem;

import java.util.ArrayList;

public class ListIndexAdapter extends ArrayAdapter<IndexItem> {
    Context context;
    ArrayList<IndexItem> arr;
    int layoutRes;

    public ListIndexAdapter(Context context, int resource, ArrayList<IndexItem> objects) {
        super(context, resource, objects);
        layoutRes = resource;
        this.context = context;
        this.arr = objects;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated and given a holder only the first time; reused rows fetch their holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setData(position);
        return convertView;
    }

    @Override
    public int getCount() {
        return arr.size();
    }

    class ViewHolder {
        ImageView ivName;
        TextView tvName;

        public ViewHolder(View view) {
            ivName = view.findViewById(R.id.ivIndexItemName);
            tvName = view.findViewById(R.id.tvIndexName);
        }

        public void setData(int pos) {
            IndexItem item = arr.get(pos);
            // A resource id of 0 means the item has no image, so it falls through to the text
            // branches.
            if (item.getResource() != 0) {
                ivName.setVisibility(View.VISIBLE);
                ivName.setBackgroundResource(item.getResource());
                tvName.setVisibility(View.GONE);
            } else if (!"".equals(item.getName())) {
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(item.getName());
                ivName.setVisibility(View.GONE);
            } else {
                tvName.setVisibility(View.VISIBLE);
                tvName.setText("Undefine");
                ivName.setVisibility(View.GONE);
            }
        }
    }
}
