/*
 * Lists bookmarks by name, each row with a delete button. Tapping a name passes the row position
 * to ListBookmarkActivity.onItemClick. Tapping delete stores the position in currentPos and shows
 * one shared confirmation popup. Its yes button removes that bookmark from the database and from
 * the list. The popup is built once in the constructor and serves every row, so currentPos is the
 * only link between the row tapped and the deletion confirmed.
 */
package com.telvivel.islamic.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvivel.islamic.R;
import com.telvivel.islamic.activity.ListBookmarkActivity;
import com.telvivel.islamic.database.DatabaseManager;
import com.telvivel.islamic.object.Bookmark;

import java.util.ArrayList;

public class ListBookmarksAdapter extends ArrayAdapter<Bookmark> implements View.OnClickListener {
    ListBookmarkActivity context;
    ArrayList<Bookmark> arr;
    int layoutRes;
    PopupWindow popupDelete;
    TextView tvTitleDelete;
    Button btYesDelete, btNoDelete;
    /**
     * Set by a row's delete tap just before the popup shows, and read when yes is pressed.
     */
    int currentPos = 0;

    public ListBookmarksAdapter(ListBookmarkActivity context, int resource, ArrayList<Bookmark> objects) {
        super(context, resource, objects);
        layoutRes = resource;
        this.context = context;
        this.arr = objects;
        initPopupDelete();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rebinding on every call keeps a recycled row's tags pointing at its current position.
        holder.setData(position);
        return convertView;
    }

    @Override
    public int getCount() {
        return arr.size();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The popup layout's button ids are reused here for the delete confirmation.
        if (id ==R.id.btYesExit) {
            popupDelete.dismiss();
            deleteBookmark(currentPos);
        } else if (id ==R.id.btNoExit) {
            popupDelete.dismiss();
        }
    }

    private void deleteBookmark(int pos) {
        // The database row is deleted by the bookmark's index before the list entry is removed;
        // rows after pos then shift down by one, and the refresh rebinds their tags.
        DatabaseManager.deleteBookmark(context, arr.get(pos).getIndex());
        arr.remove(pos);
        notifyDataSetChanged();
    }

    public void initPopupDelete (){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutPopup = inflater.inflate(R.layout.layout_popup_confirm_delete, null);
        // The last argument makes the popup focusable, and its height comes from the height_popup
        // dimension.
        popupDelete = new PopupWindow(layoutPopup, ViewGroup.LayoutParams.MATCH_PARENT, (int) this.context.getResources().getDimension(R.dimen.height_popup), true);
        popupDelete.setBackgroundDrawable(new BitmapDrawable());
        popupDelete.setOutsideTouchable(true);
        popupDelete.setAnimationStyle(R.style.AnimationPopupHome);
        tvTitleDelete = layoutPopup.findViewById(R.id.tvTitleExit);
        tvTitleDelete.setText(context.getString(R.string.title_delete_bookmark));
        btYesDelete = layoutPopup.findViewById(R.id.btYesExit);
        btYesDelete.setOnClickListener(this);
        btNoDelete = layoutPopup.findViewById(R.id.btNoExit);
        btNoDelete.setOnClickListener(this);

        // disable the auto uppercase
        btYesDelete.setTransformationMethod(null);
        btNoDelete.setTransformationMethod(null);
    }

    class ViewHolder implements View.OnClickListener {
        TextView tvName;
        ImageButton ibDelete;

        public ViewHolder(View view) {
            tvName = view.findViewById(R.id.tvBookmarkItemName);
            ibDelete = view.findViewById(R.id.ibDeleteBookmark);
        }

        public void setData(int pos) {
            tvName.setText(arr.get(pos).getName());
            // The position is stored as an Integer tag, which onClick casts back to int.
            tvName.setTag(pos);
            ibDelete.setTag(pos);
            tvName.setOnClickListener(this);
            ibDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ibDeleteBookmark) {
                // Remembers which row to delete, because the popup's buttons are handled by the
                // adapter, not by this holder.
                currentPos = (int) v.getTag();
                popupDelete.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);
            } else if (v.getId() == R.id.tvBookmarkItemName) {
                // The tag gives the row's current position, which the activity receives as-is.
                int pos = (int) v.getTag();
                context.onItemClick(pos);
            }
        }
    }
}
