/*
 * Lets the user save a page, given by the "title" and "url" intent extras. When AccountManager
 * reports a login, the page becomes a favorite in a chosen folder; otherwise it becomes a local
 * bookmark. initViews fills the form and shows the folder row only for a logged-in user. Tapping
 * that row opens a FolderSelectView dialog, which reports back through onFolderSelected or
 * onCancel; these update folderId and folderName. The add button and the IME Done action on the
 * URL field both run saveFavorite. Save and cancel each send a "broadcast_fav_data_changed"
 * broadcast whose "tag" extra tells listeners what happened.
 */
package com.qihoo.padbrowser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.bookmark.FavoriteManager;
import com.qihoo.padbrowser.bookmark.AccountManager;
import com.qihoo.padbrowser.db.HistoryManager;
import com.qihoo.padbrowser.dialogs.ToastHelper;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.items.CursorRecord;
import com.qihoo.padbrowser.settings.CustomDialog;
import com.qihoo.padbrowser.view.FolderSelectListener;
import com.qihoo.padbrowser.view.FolderSelectView;

public class AddToFavActivity extends Activity implements OnClickListener, OnEditorActionListener, FolderSelectListener {
	
	private EditText titleInput;
	private EditText urlInput;
	
	/**
	 * Folder state passed to the picker and to FavoriteManager. folderId 0 means no folder is
	 * chosen and is drawn in gray.
	 */
	private String folderName;
	private int folderId;
	private TextView folderView;
	
	private View folderLayout;
	/**
	 * Recreated on each tap of the folder row, so onCancel and onFolderSelected dismiss the most
	 * recent dialog.
	 */
	private CustomDialog folderDialog;
	
	private void showFolderDialog(String folderName, int id) {
		folderDialog = new CustomDialog(this);
		FolderSelectView selectView = new FolderSelectView(this);
		selectView.setDialog(folderDialog);
		selectView.showFolder(folderName, id);
		selectView.setSelectFolderListener(this);
		folderDialog.setContentView(selectView);
		folderDialog.show();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		
		this.titleInput = (EditText) this.findViewById(R.id.title);
		this.urlInput = (EditText) this.findViewById(R.id.url);
		
		this.titleInput.setText(title);
		this.urlInput.setText(url);

		this.urlInput.setOnEditorActionListener(this);
		
		folderLayout = findViewById(R.id.choiceFolder);
		// The folder extras are read only when logged in. When logged out, folderId stays 0 and
		// the folder row is hidden.
		if (AccountManager.getInstance().isLoggedIn()) {
			this.folderName = intent.getStringExtra("folder_name");
			this.folderId = intent.getIntExtra("_id", 0);
			folderLayout.setVisibility(View.VISIBLE);
			this.folderView = (TextView) this.findViewById(R.id.folder);
			folderView.setText(folderName);
			if (folderId == 0) {
				folderView.setTextColor(getResources().getColor(R.color.text_color_gray));
			} else {
				folderView.setTextColor(getResources().getColor(R.color.black));
			}
		} else {
			folderLayout.setVisibility(View.GONE);
		}
		
		this.findViewById(R.id.add_to_fav).setOnClickListener(this);
		this.findViewById(R.id.cancel).setOnClickListener(this);
		this.findViewById(R.id.folder).setOnClickListener(this);
	}

	/**
	 * Checks the title before the URL, so when both are empty only the title toast appears.
	 * Returns true only when a save happened, which also tells onEditorAction to consume the Done
	 * key. If either field is empty, the activity stays open.
	 */
	private boolean saveFavorite() {
		String title = titleInput.getText().toString();
		boolean handled = false;
		if (TextUtils.isEmpty(title)) {
			ToastHelper.getInstance().show(AddToFavActivity.this, R.string.title_can_not_null);
		} else {
			String url = urlInput.getText().toString();
			if (TextUtils.isEmpty(url)) {
				ToastHelper.getInstance().show(AddToFavActivity.this, R.string.url_can_not_null);
			} else {
				Intent broadcastIntent = new Intent("broadcast_fav_data_changed");
				// When logged in, the favorite goes to FavoriteManager under folderId with tag 3.
				// When logged out, it goes to HistoryManager as a bookmark with tag 2. In both
				// cases the broadcast is sent before finish.
				if (AccountManager.getInstance().isLoggedIn()) {
					FavoriteManager.addFavorite(this, title, url, folderId);
					broadcastIntent.putExtra("tag", 3);
				} else {
					broadcastIntent.putExtra("tag", 2);
					HistoryManager.addBookmark(this, title, url);
				}
				sendBroadcast(broadcastIntent);
				finish();
				handled = true;
				StatisticsManager.getInstance().record(EventKeys.ADD_PAGE_CONFIRM, 1);
			}
		}
		return handled;
	}

	@Override
	public void onCancel() {
		folderDialog.dismiss();
	}

	@Override
	public void onFolderSelected(CursorRecord folderRecord) {
		folderDialog.dismiss();
		// A null record means the picker returned no folder. The row then resets to the
		// placeholder text and id 0, matching the gray style initViews uses for id 0.
		if (folderRecord == null) {
			folderView.setText(R.string.choice_folder);
			folderName = getString(R.string.choice_folder);
			folderId = 0;
			folderView.setTextColor(getResources().getColor(R.color.text_color_gray));
		} else {
			folderView.setText(folderRecord.getTitle());
			folderName = folderRecord.getTitle();
			folderId = folderRecord.getId();
			folderView.setTextColor(getResources().getColor(R.color.black));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// Tag -1 marks a cancel, distinct from the 3 and 2 that saveFavorite sends.
			Intent intent = new Intent("broadcast_fav_data_changed");
			intent.putExtra("tag", -1);
			sendBroadcast(intent);
			StatisticsManager.getInstance().record(EventKeys.ADD_PAGE_CANCEL, 1);
			finish();
			break;
			
		case R.id.add_to_fav:
			saveFavorite();
			break;
			
		case R.id.folder:
			showFolderDialog(folderName, folderId);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_add_fav);
		initViews();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			return saveFavorite();
		}
		return false;
	}

}
