/*
 * Supplies ViewPager pages, each a zoomable image decoded from an entry of the app's main
 * expansion zip. The entry name comes from urls by index. instantiateItem inflates a page and
 * chooses the source index, reversed when Define.IS_SCROLL_LIKE_ARABIC is set. It then loads and
 * resizes the bitmap through getBitmapImage and queues a matrix reset with fit-to-height, followed
 * by a delayed scroll. Screen metrics read once in the constructor drive the scaling. The zip
 * handle is opened lazily and shared through expansionFile by both loaders.
 */
package com.telvivel.islamic.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.telvivel.islamic.R;
import com.telvivel.islamic.custom.imageviewzoom.ImageViewTouch;
import com.telvivel.islamic.custom.imageviewzoom.ImageViewTouchBase;
import com.telvivel.islamic.custom.imageviewzoom.utils.MyOnZoomListener;
import com.telvivel.islamic.utils.Define;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.InputStream;
import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

    private Context context;
    LayoutInflater inflater;
    private ArrayList<String> urls;
    int size;

    MyOnZoomListener myOnZoomListener;
    /**
     * Overwritten by every instantiateItem call, so it only refers to the most recently built
     * page.
     */
    View viewLayout;
    DisplayMetrics metrics;
    /**
     * Set in the constructor to 48dp converted to pixels; it is subtracted from the screen height
     * when scaling portrait pages.
     */
    float heightActionBar = 0;
    // Opened by the first page and read by every later one, so swiping opens no new file.
    private ZipResourceFile expansionFile;

    public CustomPagerAdapter(Context context, ArrayList<String> urls, MyOnZoomListener myOnZoomListener) {
        this.context = context;
        this.urls = urls;
        this.myOnZoomListener = myOnZoomListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager or display, metrics keep their default zero sizes.
        if (wm != null && wm.getDefaultDisplay() != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        // At a density of 3.0, 48dp becomes 144 pixels.
        heightActionBar = dipToPixels(context, 48);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    public float dipToPixels(Context context, float dipValue) {
        // Multiplies the dp value by the display density: 48dp at density 2.0 gives 96px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Bitmap bitmap;
        viewLayout = inflater.inflate(R.layout.pager_item, container, false);
        final ImageViewTouch imgDisplay = viewLayout.findViewById(R.id.ivtPage);
        imgDisplay.setScaleType(ImageView.ScaleType.MATRIX);
        imgDisplay.setZoomListener(myOnZoomListener);
        imgDisplay.setDisplayType(ImageViewTouchBase.DisplayType.FIT_HEIGHT);
        imgDisplay.setBackgroundColor(Color.WHITE);
        if(Define.IS_SCROLL_LIKE_ARABIC) {
            // Reverses the order: pager position 0 loads urls entry 553, and position 553 loads
            // entry 0.
            bitmap = getBitmapImage(553 - position);
        }else{
            bitmap = getBitmapImage(position);
        }
        // The bitmap is null if getBitmapImage failed.
        imgDisplay.setImageBitmap(bitmap, null, -1f, -1f);
        // Queued on the view's message queue, so it runs after this method returns and the page
        // has been added to the container.
        imgDisplay.post(new Runnable() {
            @Override
            public void run() {
                imgDisplay.resetMatrix();
                imgDisplay.centerImageToFitHeight();
            }
        });

        // Screen and image size overlay; built but not attached to the page
        TextView display = new TextView(context);
        String msg = "Screen: "+metrics.widthPixels+"x"+metrics.heightPixels;
        if (bitmap != null) {
            msg += "\nImage: "+bitmap.getWidth()+"x"+bitmap.getHeight();
        }
        display.setText(msg);
        display.setTextColor(Color.RED);
        display.setTextSize(12f);
        display.setBackgroundColor(Color.argb(180,0,0,0));
        int sides = 20;
        display.setPadding(sides,sides,sides,sides);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        display.setLayoutParams(layoutParams);

        Handler handler = new Handler();
        // After 150 ms, feeds the view a synthetic scroll with null events, 0 horizontally and
        // -1500 vertically.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imgDisplay.onScroll(null, null, 0f, -1500f);
            }
        }, 150);

        // The page view itself is returned as the key object, which isViewFromObject matches by
        // identity.
        container.addView(viewLayout);
        return viewLayout;
    }

    public Bitmap getBitmapImage(int position) {
        try {
            // Builds the name of the main expansion file for version 40, and Helpers turns it into
            // the path where that file is stored.
            String fileName = Helpers.getExpansionAPKFileName(context, true, 40);
            String mainPath = Helpers.generateSaveFileName(context, fileName);

            // The zip is opened only on the first call; later pages read entries from the same
            // handle.
            if (expansionFile == null) {
                expansionFile = new ZipResourceFile(mainPath);
            }
            InputStream inputStream = expansionFile.getInputStream(urls.get(position));
            BitmapFactory.Options o = new BitmapFactory.Options();
            // ARGB_8888 uses 4 bytes per pixel, so each decoded page is costly in memory.
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // Two scaling rules are used, one for screens at most 800 pixels wide and one for
            // wider screens.
            if (metrics.widthPixels <= 800) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape the page is forced to screen width by 1.5 times that width,
                    // whatever its own aspect: an 800-pixel-wide screen gives 800x1200.
                    bitmap = Bitmap.createScaledBitmap(bitmap, metrics.widthPixels, (int) (metrics.widthPixels * 1.5f), true);
                    return bitmap;
                }


                // Stretches only the height so the image takes the shape of the screen below the
                // action bar: on 720x1280 with a 144px bar, scale is 1136/720 ≈ 1.578, so a
                // 1000-pixel-wide image becomes 1000x1577.
                float scale = (metrics.heightPixels - heightActionBar) / (1f * metrics.widthPixels);
                int newHeight = (int) (bitmap.getWidth() * scale);
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), newHeight, true);
            } else {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, metrics.widthPixels, (int) (metrics.widthPixels * 1.5f), true);
                    return bitmap;
                }

                // On 1080x1920 with a 144px bar, the target is 1080x1776; an image already that
                // size is returned unscaled.
                int height = metrics.heightPixels - (int)heightActionBar;
                if (bitmap.getHeight() == height && bitmap.getWidth() == metrics.widthPixels) {
                    return bitmap;
                }

                bitmap = Bitmap.createScaledBitmap(bitmap, metrics.widthPixels,
                        height, true);
            }
            return bitmap;
        } catch (Exception e) {
            Toast.makeText(context, "Error loading: " +e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Letterboxes the page: scales it by the smaller of the two screen ratios and centres it on a
     * white screen-sized canvas. On 1080x1920 a 1200x1800 image gets scale min(0.9, 1.067) = 0.9,
     * becomes 1080x1620 and is drawn 150px from the top. It returns null if decoding yields no
     * bitmap or anything throws.
     */
    public Bitmap getBitmapImage_usingExpansion(int position) {
        String fileName = Helpers.getExpansionAPKFileName(context, true, 40);
        String mainPath = Helpers.generateSaveFileName(context, fileName);

        try {
            if (expansionFile == null) {
                expansionFile = new ZipResourceFile(mainPath);
            }
            InputStream inputStream = expansionFile.getInputStream(urls.get(position));
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            if (bitmap != null) {
                int screenHeight = metrics.heightPixels;
                int screenWidth = metrics.widthPixels;

                int imgWidth = bitmap.getWidth();
                int imgHeight = bitmap.getHeight();

                float scaleX = (float) screenWidth / imgWidth;
                float scaleY = (float) screenHeight / imgHeight;
                float scale = Math.min(scaleX, scaleY);

                int scaledWidth = (int) (imgWidth * scale);
                int scaledHeight = (int) (imgHeight * scale);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,scaledWidth,scaledHeight,true);
                Bitmap finalBitmap = Bitmap.createBitmap(screenWidth,screenHeight,Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(finalBitmap);
                canvas.drawColor(Color.WHITE);

                float left = (screenWidth - scaledWidth) / 2f;
                float top = (screenHeight - scaledHeight) / 2f;
                canvas.drawBitmap(scaledBitmap,left,top,null);

                return finalBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view object that instantiateItem returned for this position.
        container.removeView((View) object);
        System.gc();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
