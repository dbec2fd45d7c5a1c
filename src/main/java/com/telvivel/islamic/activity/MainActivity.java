/*
 * Shows a fixed set of 554 page images in a swipeable pager and drives reading tools from a popup
 * menu: go to a page, the index, the bookmark list, settings, add bookmark, save page and share
 * page. The pager position runs opposite to the page number: page index = (count − 1) − position.
 * Every bookmark, save, share, restore and jump converts through that formula. currentIndex is
 * kept up to date by the page-change listener and is the shared state all those actions read.
 * Saved or shared pages are copied out of the app's main expansion zip into external storage, and
 * orientation and brightness settings are applied at start and again when the settings screen
 * returns OK.
 */
package com.telvivel.islamic.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.telvivel.islamic.R;
import com.telvivel.islamic.custom.CustomPagerAdapter;
import com.telvivel.islamic.custom.ListMenuItemAdapter;
import com.telvivel.islamic.custom.imageviewzoom.utils.MyOnZoomListener;
import com.telvivel.islamic.custom.view.MyViewPager;
import com.telvivel.islamic.database.DatabaseManager;
import com.telvivel.islamic.object.Bookmark;
import com.telvivel.islamic.object.MyMenuItem;
import com.telvivel.islamic.utils.Define;
import com.telvivel.islamic.utils.SharePreferUtils;
import com.telvivel.islamic.utils.Utils;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Buttons in the popups and the toolbar menu icon register this activity as their listener, so
 * every view wired with setOnClickListener(this) needs a matching id branch in onClick.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Pager position of the visible page, not its page number; onPagerChange keeps it current.
	 * Page index is (listUrls.size() − 1) − currentIndex, so position 553 of 554 is page index 0,
	 * shown to the user as page 1.
	 */
	private int currentIndex = 0;
	private TextView tvCurrentGoPage;
	private MyViewPager vpPages;
	/**
	 * Page file names inside the expansion zip, in page order, so index 0 is "001.jpg".
	 * generateListPages builds this list before anything reads it.
	 */
	private ArrayList<String> listUrls;
	DisplayMetrics metrics;
	/**
	 * In portrait, zooming beyond baseZoom times this value stops swiping; onCreate sets it from
	 * the screen width.
	 */
	private float xFactor = 1.1f;
	private ImageView ivMenu;
	private PopupWindow popupMenu;
	private PopupWindow popupGoPage;
	private PopupWindow popupBookmark;
	private PopupWindow popupExit;
	private SeekBar sbPages;
	private EditText etBookmarkName;

	/**
	 * The first three codes route results from the started screens back to onActivityResult.
	 * REQUEST_WRITE_EXTERNAL_CODE goes to onRequestPermissionsResult instead.
	 */
	public static final int REQUEST_CODE_LIST_BOOKMARK_ACTIVITY = 100;
	public static final int REQUEST_CODE_SETTINGS_ACTIVITY = 101;
	public static final int REQUEST_CODE_LIST_INDEX_ACTIVITY = 102;
	public static final int REQUEST_WRITE_EXTERNAL_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation codes: 1 follows the full sensor, 2 is portrait and 3 is landscape. Any
		// other value keeps the manifest default. This runs before setContentView so the first
		// layout uses the chosen orientation.
		switch (SharePreferUtils.getInt(this, "setting_orientation", SettingsActivity.ORIENTATION_AUTO)) {
			case SettingsActivity.ORIENTATION_AUTO -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			case SettingsActivity.ORIENTATION_PORTRAIT -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			case SettingsActivity.ORIENTATION_LANDSCAPE -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.activity_main);
		// A saved brightness takes priority; without one, the current system brightness is the
		// default.
		adjustBrightness(SharePreferUtils.getFloat(this, "setting_brightness",
				Utils.getSystemBrightness(this)));
		TextView tvTitleToolbar;
		Toolbar toolbar = findViewById(R.id.toolbar);
		tvTitleToolbar = toolbar.findViewById(R.id.tvTitleToolbar);
		ivMenu = toolbar.findViewById(R.id.ivMenu);
		vpPages = findViewById(R.id.vpPages);
		vpPages.setPagingEnabled(true);
		setSupportActionBar(toolbar);
		ivMenu.setOnClickListener(this);
		// This must run before the adapter and initPopupGoPage are created, because both read
		// listUrls and the seek bar maximum comes from its size.
		generateListPages();
		// myOnZoomListener is a field initialised with the instance, so it already exists at this
		// point.
		CustomPagerAdapter adapter = new CustomPagerAdapter(this, listUrls, myOnZoomListener);
		vpPages.setAdapter(adapter);
		initPopupGoPage();
		initPopupMenu();
		initPopupBookmark();
		initPopupExit();
		tvTitleToolbar.setText(getString(R.string.app_name));
		metrics = getResources().getDisplayMetrics();
		// Screens wider than 1500 px get a higher zoom threshold, 1.4 instead of 1.1, before
		// zooming locks the pager.
		if (metrics.widthPixels > 1500) {
			xFactor = 1.4f;
		} else {
			xFactor = 1.1f;
		}
		// The listener is attached before setCurrentItem so the restored position is written into
		// currentIndex. A saved page index p maps to position 553 − p; with nothing saved, p is 0
		// and the pager opens at position 553, page 1. If the position does not change (p = 553,
		// position 0), currentIndex already holds 0.
		vpPages.addOnPageChangeListener(onPagerChange);
		vpPages.setCurrentItem((listUrls.size()-1) - SharePreferUtils.getInt(this, "key_current_page", 0));
		// Back never closes the screen directly. It opens the exit popup, and only yesExit calls
		// finish.
		OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
			@Override
			public void handleOnBackPressed() {
				// Handle the back button event
				showPopupExit(ivMenu);
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);
	}

	private void adjustBrightness(float brightness) {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);
	}

	private void generateListPages() {
		listUrls = new ArrayList<>();
		// Page i is stored at list index i − 1, with its number zero-padded to three digits: 7
		// gives "007.jpg", 42 gives "042.jpg" and 554 gives "554.jpg".
		for (int i = 1; i <= 554; i++) {
			String url = null;
			if (i < 10) {
				url = "00" + i + ".jpg";
			} else if (i < 100) {
				url = "0" + i + ".jpg";
			} else if (i < 1000) {
				url = i + ".jpg";
			} else if (i < 10000) {
				url = i + ".jpg";
			}
			listUrls.add(url);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivMenu) {
			showMenu(v);
		} else if (id == R.id.btGoPage) {
			goPage();
		} else if (id == R.id.btCancelGoPage) {
			cancelGoPage();
		} else if (id == R.id.btYes) {
			yesBookmark();
		} else if (id == R.id.btNo) {
			noBookmark();
		} else if (id == R.id.btYesExit) {
			yesExit();
		} else if (id == R.id.btNoExit) {
			noExit();
		} else if (id == R.id.btIncreasePage) {
			increasePage();
		} else if (id == R.id.btDownPage) {
			downPage();
		}
	}

	private void cancelGoPage() {
		popupGoPage.dismiss();
	}

	private void increasePage() {
		// SeekBar clamps progress to 0..max, so at either end this step does nothing. A real
		// change fires onProgressChanged, which updates the page label.
		sbPages.setProgress(sbPages.getProgress() + 1);
	}

	private void downPage() {
		sbPages.setProgress(sbPages.getProgress() - 1);
	}

	private void yesExit() {
		popupExit.dismiss();
		finish();
	}

	private void noExit() {
		popupExit.dismiss();
	}

	/**
	 * The bookmark is stored under the 0-based page index of the visible page. An empty name keeps
	 * the popup open and shows a prompt.
	 */
	private void yesBookmark() {
		String name = etBookmarkName.getText().toString();
		if (!name.isEmpty()) {
			DatabaseManager.insertBookmark(this, new Bookmark((listUrls.size()-1) - currentIndex, name));
			popupBookmark.dismiss();
		} else {
			Toast.makeText(this, "Please enter bookmark name", Toast.LENGTH_SHORT).show();
		}
	}

	private void noBookmark() {
		popupBookmark.dismiss();
	}

	/**
	 * If the visible page already has a bookmark, the user only gets a toast, so the same page is
	 * not bookmarked twice from here.
	 */
	private void addBookmark() {
		if (DatabaseManager.isBookmarkExist(getApplicationContext(), (listUrls.size()-1) - currentIndex)) {
			Toast.makeText(this, "Bookmarked", Toast.LENGTH_SHORT).show();
		} else {
			showPopupBookmark(ivMenu);
		}
	}

	/**
	 * Without the permission, this only requests it and returns; the copy then runs from
	 * onRequestPermissionsResult once permission is granted. The saved name uses the 1-based page
	 * number, so position 553 of 554 gives page_1.jpg.
	 */
	private void savePage() {
		if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_EXTERNAL_CODE)) {
			createFolder();
			copyFile(listUrls.get((listUrls.size()-1) - currentIndex), Define.STORAGE_PATH + "/", 
				"page_"+(listUrls.size() - currentIndex)+".jpg", true);
		}
	}

	private void sharePage() {
		shareImage();
	}

	private void showMenu(View view) {
		// The popup is placed at the window's end edge; the anchor view only supplies the window
		// to attach to.
		popupMenu.showAtLocation(view, Gravity.END, 0, 0);
	}

	private void showIndex() {
		Intent intent = new Intent(this, ListIndexActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LIST_INDEX_ACTIVITY);
	}

	private void showListBookmark() {
		Intent intent = new Intent(this, ListBookmarkActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LIST_BOOKMARK_ACTIVITY);
	}

	private void showSetting() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SETTINGS_ACTIVITY);
	}

	private void showGoPage(View view) {
		// The seek bar is set to the visible page index so the dialog opens on the current page;
		// the label shows that number 1-based.
		sbPages.setProgress((listUrls.size()-1) - currentIndex);
		tvCurrentGoPage.setText("Page : " + (sbPages.getProgress() + 1));
		popupGoPage.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
	}

	private void showPopupBookmark(View view) {
		// The previous name is cleared so each new bookmark starts with an empty field.
		etBookmarkName.setText("");
		popupBookmark.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
	}
	
	private void showPopupExit(View view){
		popupExit.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
	}

	/**
	 * The 1-based page i is turned back into a pager position as size − i. With 554 pages,
	 * progress 0 gives i = 1 and position 553, and progress 553 gives i = 554 and position 0.
	 */
	private void goPage() {
		int i = -1;
		try {
			i = sbPages.getProgress();
		} catch (Exception e) {
			Toast.makeText(this, "Page incorrect!", Toast.LENGTH_SHORT).show();
			return;
		}
		i = i+1;
		if (i < 1 || i > listUrls.size()) {
			Toast.makeText(this, "Page incorrect!", Toast.LENGTH_SHORT).show();
		} else {
			popupGoPage.dismiss();
			vpPages.setCurrentItem((listUrls.size()-1) - i+1, true);
		}
	}

	public void initPopupMenu() {
		LayoutInflater layoutInflaterMenu = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ListView lvMenu;
		View popupViewMenu = layoutInflaterMenu.inflate(R.layout.layout_popup_menu, null);
		// The popup is focusable. Because a background drawable is set and outside touch is
		// enabled, a tap outside the popup dismisses it.
		popupMenu = new PopupWindow(popupViewMenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupMenu.setBackgroundDrawable(new BitmapDrawable());
		popupMenu.setOutsideTouchable(true);
		popupMenu.setAnimationStyle(R.style.AnimationPopupHome);
		// The order of entries here must match the position checks in onItemClick below, so
		// adding, removing or reordering an entry means updating both branches there.
		ArrayList<MyMenuItem> listMenu = new ArrayList<MyMenuItem>();
		listMenu.add(new MyMenuItem(getString(R.string.menu_go_page), R.drawable.ic_go_to));
		if (Define.HAS_INDEXES) {
			listMenu.add(new MyMenuItem(getString(R.string.menu_index), R.drawable.ic_index));
		}
		listMenu.add(new MyMenuItem(getString(R.string.menu_list_bookmark), R.drawable.ic_bookmarks));
		listMenu.add(new MyMenuItem(getString(R.string.menu_set_bookmark), R.drawable.ic_set_bookmarks));
		listMenu.add(new MyMenuItem(getString(R.string.menu_save_page), R.drawable.ic_save_pages));
		listMenu.add(new MyMenuItem(getString(R.string.menu_share_page), R.drawable.ic_share_page));
		listMenu.add(new MyMenuItem(getString(R.string.menu_setting), R.drawable.ic_settings));
		ListMenuItemAdapter adapter = new ListMenuItemAdapter(this, R.layout.menu_item_layout, listMenu);
		lvMenu = popupViewMenu.findViewById(R.id.lvPopupMenu);
		lvMenu.setAdapter(adapter);
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The menu is dismissed first, so it is closed before any follow-up popup or
				// activity opens.
				popupMenu.dismiss();
				// Menu positions shift by one when the index entry is present
				if (Define.HAS_INDEXES) {
					if (pos == 0) {
						showGoPage(ivMenu);
					} else if (pos == 1) {
						showIndex();
					} else if (pos == 2) {
						showListBookmark();
					} else if (pos == 3) {
						addBookmark();
					} else if (pos == 4) {
						savePage();
					} else if (pos == 5) {
						sharePage();
					} else if (pos == 6) {
						showSetting();
					}
				} else {
					if (pos == 0) {
						showGoPage(ivMenu);
					} else if (pos == 1) {
						showListBookmark();
					} else if (pos == 2) {
						addBookmark();
					} else if (pos == 3) {
						savePage();
					} else if (pos == 4) {
						sharePage();
					} else if (pos == 5) {
						showSetting();
					}
				}
			}
		});
	}

	public void initPopupGoPage() {
		Button btGoPage;
		Button btCancelGoPage;
		Button btIncreasePage;
		Button btDownPage;
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_go_page, null);
		// Full width and a fixed height taken from height_popup; it is focusable so the buttons
		// and the seek bar receive input.
		popupGoPage = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.height_popup), true);
		popupGoPage.setBackgroundDrawable(new BitmapDrawable());
		popupGoPage.setOutsideTouchable(true);
		popupGoPage.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupGoPage.setAnimationStyle(R.style.AnimationPopupHome);
		sbPages = popupView.findViewById(R.id.sbPages);
		// Progress is the 0-based page index, from 0 to size − 1 (553 for 554 pages).
		sbPages.setMax(listUrls.size() - 1);
		sbPages.setOnSeekBarChangeListener(this);
		btGoPage = popupView.findViewById(R.id.btGoPage);
		btGoPage.setOnClickListener(this);
		btIncreasePage = popupView.findViewById(R.id.btIncreasePage);
		btIncreasePage.setOnClickListener(this);
		btDownPage = popupView.findViewById(R.id.btDownPage);
		btDownPage.setOnClickListener(this);
		// Removing the transformation method turns off any all-caps transform, so the label shows
		// as written.
		btGoPage.setTransformationMethod(null);
		btCancelGoPage = popupView.findViewById(R.id.btCancelGoPage);
		btCancelGoPage.setOnClickListener(this);
		btCancelGoPage.setTransformationMethod(null);
		tvCurrentGoPage = popupView.findViewById(R.id.tvCurrentPage);
	}

	public void initPopupBookmark() {
		Button btYes;
		Button btNo;
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.layout_popup_bookmark, null);
		popupBookmark = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.height_popup), true);
		popupBookmark.setBackgroundDrawable(new BitmapDrawable());
		popupBookmark.setOutsideTouchable(true);
		popupBookmark.setAnimationStyle(R.style.AnimationPopupHome);
		// Lets the popup resize when the keyboard opens for the name field.
		popupBookmark.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		etBookmarkName = popupView.findViewById(R.id.etNameBookmark);
		btYes = popupView.findViewById(R.id.btYes);
		btYes.setOnClickListener(this);
		btNo = popupView.findViewById(R.id.btNo);
		btNo.setOnClickListener(this);
		btYes.setTransformationMethod(null);
		btNo.setTransformationMethod(null);
	}
	
	/**
	 * Set up like the bookmark popup, but it has no text field, so no soft input mode is set.
	 */
	public void initPopupExit() {
		Button btYes;
		Button btNo;
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.layout_popup_exit, null);
		popupExit = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.height_popup), true);
		popupExit.setBackgroundDrawable(new BitmapDrawable());
		popupExit.setOutsideTouchable(true);
		popupExit.setAnimationStyle(R.style.AnimationPopupHome);
		btYes = popupView.findViewById(R.id.btYesExit);
		btYes.setOnClickListener(this);
		btNo = popupView.findViewById(R.id.btNoExit);
		btNo.setOnClickListener(this);
		btYes.setTransformationMethod(null);
		btNo.setTransformationMethod(null);
	}

	/**
	 * Only onPageSelected does work here: it keeps currentIndex equal to the selected pager
	 * position, which every page action reads.
	 */
	private ViewPager.OnPageChangeListener onPagerChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Returns true only if permission is already granted. Otherwise it starts the system request
	 * and returns false at once; the caller must not act yet, because the answer arrives later in
	 * onRequestPermissionsResult with the given requestCode.
	 */
	private boolean isPermissionGranted(String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(this, permission)
				== PackageManager.PERMISSION_GRANTED) {
			// Permission has already been granted
			return true;
		}
		ActivityCompat.requestPermissions(this,
				new String[]{permission},
				requestCode);
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the storage request is handled. When it is granted, this performs the same copy
		// savePage would have done, for the page that is current now.
		switch (requestCode) {
		case REQUEST_WRITE_EXTERNAL_CODE: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				createFolder();
				copyFile(listUrls.get((listUrls.size()-1) - currentIndex), Define.STORAGE_PATH + "/",
						"page_"+(listUrls.size() - currentIndex)+".jpg", true);
			} else {
				try {
					// A refusal shows an explanation dialog; if that dialog cannot be shown, a
					// toast carries the same message.
					showDialogFeedback();
				} catch (Exception e) {
					Toast.makeText(
							getApplicationContext(),
							"If you don't grant permission, The App will not ready to save image!",
							Toast.LENGTH_SHORT).show();
				}
			}
			return;
		}
		}
	}

	private void showDialogFeedback() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Permission")
				.setMessage("If you don't grant permission, The App will not ready to save image!")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
		// The dialog cannot be cancelled, so the only way to close it is the OK button.
		dialog.setCancelable(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Arrow cases do not fall through, so each request code runs only its own block.
		switch (requestCode) {
			case REQUEST_CODE_SETTINGS_ACTIVITY -> {
				if (resultCode == RESULT_OK) {
					// The settings screen uses this extra to say whether the orientation changed;
					// only then is the stored orientation applied again.
					boolean needChangeOrientation = data.getBooleanExtra("setting_orientation", false);
					if (needChangeOrientation) {
						switch (SharePreferUtils.getInt(this, "setting_orientation", SettingsActivity.ORIENTATION_AUTO)) {
							case SettingsActivity.ORIENTATION_AUTO -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
							case SettingsActivity.ORIENTATION_PORTRAIT -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							case SettingsActivity.ORIENTATION_LANDSCAPE -> setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
					}
					// Brightness is applied again each time settings return OK. Without a saved
					// value, the current window brightness is kept.
					adjustBrightness(SharePreferUtils.getFloat(this, "setting_brightness",
							getWindow().getAttributes().screenBrightness));
				}
			}
			case REQUEST_CODE_LIST_BOOKMARK_ACTIVITY -> {
				DatabaseManager.isBookmarkExist(getApplicationContext(), (listUrls.size()-1) - currentIndex);
				if (resultCode == RESULT_OK) {
					// The bookmark list returns a 0-based page index, which is mapped to a pager
					// position as size − 1 − index, so index 0 becomes position 553.
					int pos = data.getIntExtra("index", 0);
					vpPages.setCurrentItem((listUrls.size()-1) - pos, true);
				}
			}
			case REQUEST_CODE_LIST_INDEX_ACTIVITY -> {
				if (resultCode == RESULT_OK) {
					// The index screen returns its page under "page" and uses the same 0-based
					// mapping; a missing extra means page index 0.
					int pos = data.getIntExtra("page", 0);
					vpPages.setCurrentItem((listUrls.size()-1) - pos, true);
				}
			}
		}
	}

	/**
	 * Creates one directory level named AlMuqurraboon under the external storage root and leaves
	 * an existing folder as it is.
	 */
	private void createFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), "AlMuqurraboon");
		if (!folder.exists()) {
			folder.mkdir();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is 0-based and the label is 1-based, so progress 0 reads "Page : 1".
		tvCurrentGoPage.setText("Page : " + (progress + 1));
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Copies one entry of the app's main expansion zip to outputPath + outputFile and returns
	 * true. On any exception it shows "Error" and returns false. outputPath must end with a
	 * separator, because the two parts are joined as plain strings.
	 */
	private boolean copyFile(String inputFile, String outputPath, String outputFile, boolean showToasterMessage) {
		InputStream in = null;
		OutputStream out = null;

		try {
			File dir = new File(outputPath);
			if (!dir.exists())
			{
				dir.mkdirs();
			}

			//open file from android/obb
			String mainOBBPath = Helpers.generateSaveFileName(this,
					Helpers.getExpansionAPKFileName(this, true, 40));

			ZipResourceFile zipResourceFile = new ZipResourceFile(mainOBBPath);
			in = zipResourceFile.getInputStream(inputFile);

			out = new FileOutputStream(outputPath + outputFile);
			// Copies in 1 KB chunks until read returns −1, writing only the bytes actually read
			// each time.
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();

			out.flush();
			out.close();
			// Sharing passes false, so the user sees only the chooser and no "Saved" toast.
			if (showToasterMessage) {
				Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
			}
			return true;
		} catch (FileNotFoundException e) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
		} finally {
			// Closes what a failed copy left open; closing again after success does nothing.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException ignored) {
			}
		}
		return false;
	}

	/**
	 * Copies the visible page out of the zip and offers it to the system share chooser as a JPEG
	 * file Uri. Any exception while building or starting the chooser shows "Error".
	 */
	public void shareImage() {
		try {
			// Always writes to the same file name, so each share overwrites the previous copy.
			// A failed copy has shown "Error", and the previous copy is not shared.
			if (!copyFile(listUrls.get((listUrls.size() - 1) - currentIndex), Define.STORAGE_PATH + "/",
					"qurbani_for_share.jpg", false)) {
				return;
			}
			File outPutFile = new File(Define.STORAGE_PATH, "qurbani_for_share.jpg");
			Uri uri = Uri.fromFile(outPutFile);

			if (uri != null) {
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				share.setType("image/jpeg");
				share.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(share, "Choose an app"));

			}
		} catch (Exception e) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Stores the page index rather than the pager position, so onCreate can turn it back
			// into a position with the same formula. Any exception here is swallowed so that
			// stopping never fails.
			SharePreferUtils.setInt(this, "key_current_page", (listUrls.size() - 1) - currentIndex);
		} catch (Exception e) {
		}
	}

	/**
	 * Turns pager swiping off once a page is zoomed past a threshold and back on at or below it.
	 * Portrait uses xFactor and landscape a fixed 3.5. With base zoom 1.0 and xFactor 1.1, zoom
	 * 1.2 locks paging and 1.05 unlocks it; in landscape the lock needs more than 3.5. Any other
	 * orientation value leaves paging as it was.
	 */
	private final MyOnZoomListener myOnZoomListener = new MyOnZoomListener() {

		@Override
		public void onZoom(float curZoom, float baseZoom) {
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (curZoom > baseZoom * xFactor) {
					vpPages.setPagingEnabled(false);
				} else {
					vpPages.setPagingEnabled(true);
				}
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (curZoom > baseZoom * 3.5f) {
					vpPages.setPagingEnabled(false);
				} else {
					vpPages.setPagingEnabled(true);
				}
			}
		}
	};
}
