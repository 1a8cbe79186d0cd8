/*
 * Builds the bookmark popup panel and switches it between two sources. When no account is logged
 * in, local bookmarks come from a loader-backed BookmarkCursorAdapter; when one is, a
 * BookmarkFolderAdapter is filled by FolderLoadTask. currentFolderId is the shared navigation
 * position: FolderLoadTask, the add-page flow and openParentFolder read it, and the folder adapter
 * changes it. The popup registers as a login listener, so login, logout and login-check events
 * reset the panel state through BookmarkPanelHost. refreshList reloads the list for the current
 * account state.
 */
package com.qihoo.padbrowser.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.activity.AddToFavActivity;
import com.qihoo.padbrowser.activity.LoginActivity;
import com.qihoo.padbrowser.bookmark.AccountManager;
import com.qihoo.padbrowser.bookmark.FavoriteManager;
import com.qihoo.padbrowser.bookmark.LoginStateListener;
import com.qihoo.padbrowser.component.Tab;
import com.qihoo.padbrowser.db.HistoryManager;
import com.qihoo.padbrowser.dialogs.DialogFactory;
import com.qihoo.padbrowser.dialogs.ToastHelper;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;
import com.qihoo.padbrowser.items.CursorRecord;

class BookmarkPopup extends LinearLayout implements View.OnClickListener,
         LoginStateListener  {

    /**
     * Host panel giving access to the activity, the event listener, the current tab and this
     * popup.
     */
    final BookmarkPanelHost owner;

    private BookmarkCursorAdapter bookmarkAdapter;

    BookmarkFolderAdapter folderAdapter;

    ListView listView;

    private View loginView;

    TextView usernameView;

    private TextView folderNameView;
    
   private TextView editView;
    
    /**
     * Id of the folder being shown; 0 is the top level, which hides the header and is
     * openParentFolder's fallback.
     */
    int currentFolderId = 0;

    /**
     * Registered only while the add-page screen is opened, and it unregisters itself on its first
     * broadcast.
     */
    BroadcastReceiver folderChangeReceiver = new TabChangeReceiver(this);

    public BookmarkPopup(BookmarkPanelHost host, Context context) {
        super(context);
        owner = host;
        LayoutInflater.from(host.activity).inflate(
                R.layout.pop_window_bookmark, this);
        initViews();
    }

    /**
     * The state value is passed through to BookmarkDeleteDialogListener, where 3 deletes through
     * FavoriteManager and anything else through HistoryManager; a null item shows no dialog.
     */
    final void showItemDialog(final CursorRecord item, final int state){
        if (item != null) {
                    Dialog dialog =DialogFactory.createConfirmDeleteDialog(
                            owner.activity, new BookmarkDeleteDialogListener(this, state, item));
                    dialog.show();
        }
    }

    /**
     * True shows the folder header and hides the login row; false shows the login row and switches
     * its label to the logged-in text if an account is active.
     */
    private void updateHeader(boolean displayHeader) {
        if (displayHeader) {
            // The header is looked up through the host's popup reference, not through this view
            // directly.
            owner.bookmarkPopup.findViewById(R.id.header)
                    .setVisibility(VISIBLE);
            loginView.setVisibility(GONE);
        } else {
            loginView.setVisibility(VISIBLE);
            if (AccountManager.getInstance().isLoggedIn()) {
                usernameView.setText(R.string.login_already);
                usernameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pop_ic_accout,0,0,0);
            }
            owner.bookmarkPopup.findViewById(R.id.header).setVisibility(GONE);
        }
    }

    /**
     * Only updates the edit button's text and icon and records the statistic; each adapter keeps
     * its own mode.
     */
    final void setEditMode(int mode) {
        if (mode == 0) {
			StatisticsManager.getInstance().record(EventKeys.FAVORITES_FINISH_EDIT,1);
            editView.setText(R.string.edit);
            editView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pop_ic_edit,0,0,0);
        } else {
			StatisticsManager.getInstance().record(EventKeys.FAVORITES_CLICK_EDIT,1);
            editView.setText(R.string.finish);
            editView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pop_ic_ok,0,0,0);
        }
	}
	  

    /**
     * Must run after inflation, since every lookup here reads the inflated layout; it also adds
     * this popup as a login listener.
     */
    private void initViews() {
        bookmarkAdapter = new BookmarkCursorAdapter(this, getContext());
        folderAdapter = new BookmarkFolderAdapter(this);
        listView = (ListView) findViewById(R.id.list);
        findViewById(R.id.manager).setOnClickListener(this);
        findViewById(R.id.add_current_page).setOnClickListener(this);
        loginView = findViewById(R.id.login_accout);
        loginView.setOnClickListener(this);
        usernameView = (TextView) findViewById(R.id.username);
        folderNameView = (TextView) findViewById(R.id.folder_name);
        editView = (TextView) findViewById(R.id.edit_tv);
        folderNameView.setOnClickListener(this);
        AccountManager.getInstance().addLoginListener(this);
    }

    /**
     * Moves up one level: the current folder's group id becomes the new folder, and an unknown id
     * falls back to the top level 0. Example: if currentFolderId is 7 and that record's group is
     * 2, the popup moves to folder 2 and the panel state is set to 3.
     */
    private void openParentFolder() {
        CursorRecord record = FavoriteManager.getFavoriteById(
                currentFolderId, owner.activity);
        if (record != null) {
            currentFolderId = record.getGroupId();
        } else {
            currentFolderId = 0;
        }
        BookmarkPanelHost.setPanelState(owner, 3);
    }
    
    @Override
    public void onLoginChecked(){
        // Loads the favorites in the background; the task then sets the panel state to 3.
        new LoginStateTask(this).execute();
    }

    /**
     * When logged in, this starts an asynchronous folder load and shows the header only below the
     * top level. When logged out, it starts loader 2 with the host as callbacks and shows the
     * cursor adapter.
     */
    public void refreshList(int state) {
        if (AccountManager.getInstance().isLoggedIn()) {
            new FolderLoadTask(this).execute();
            // Reapplying the current mode attaches the folder adapter at once; if the adapter is
            // empty and in edit mode, a toast is shown instead and the list keeps its adapter.
            folderAdapter.setMode(folderAdapter.editMode);
            updateHeader(currentFolderId != 0);
        } else {
            owner.activity.getLoaderManager().initLoader(
                    2, null, owner);
            // Only switching adapters resets the edit button; a list already showing bookmarks
            // just rebinds.
            if (listView.getAdapter() instanceof BookmarkCursorAdapter) {
                bookmarkAdapter.notifyDataSetChanged();
            } else {
                listView.setAdapter(bookmarkAdapter);
                setEditMode(0);
            }
            updateHeader(false);
        }
    }

    @Override
    public void onLogout() {
        // Logout sets panel state 2 and restores the login prompt's text and icon.
        BookmarkPanelHost.setPanelState(owner, 2);
        usernameView.setText(R.string.no_login);
        usernameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pop_ic_login,0,0,0);
    }

    @Override
    public void onLogin() {
    	BookmarkPanelHost.setPanelState(owner, 3);
    }

    public BookmarkCursorAdapter getBookmarkAdapter() {
        return bookmarkAdapter;
    }

    public BookmarkFolderAdapter getFolderAdapter() {
        return folderAdapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.manager:
            // The edit toggle goes to whichever adapter matches the login state and flips its mode
            // between 0 and 1.
            if (AccountManager.getInstance().isLoggedIn()) {
                folderAdapter.setMode(folderAdapter.editMode 
                	== 0 ? 1 : 0);
            } else {
                bookmarkAdapter.setMode(bookmarkAdapter.editMode 
            		== 0 ? 1 : 0);
            }
            break;
        case R.id.folder_name:
            openParentFolder();
            break;
        case R.id.login_accout:
            // When logged in, the account row asks to confirm logout; when logged out, it opens
            // the login screen.
            if (AccountManager.getInstance().isLoggedIn()) {
                Dialog dialog = DialogFactory.createExitAccountDialog(owner.activity,new LogoutDialogListener(this));
                dialog.show();
            } else {
                Intent intent = new Intent(owner.activity, LoginActivity.class);
                owner.activity.startActivity(intent);
                StatisticsManager.getInstance().record(EventKeys.LOGIN_CLICK,1);
            }
            break;
        case R.id.add_current_page:
            Tab tab = owner.currentTab;
            String url = tab.getUrl();
            // The ADD_CURRENT_PAGE count is recorded after both the add branch and the empty-URL
            // branch. The duplicate branch breaks out first and skips it.
            if (!TextUtils.isEmpty(url)) {
                // The duplicate check applies only to local bookmarks; a logged-in account always
                // goes on to the add screen.
                if (HistoryManager.isBookmarked(url, owner.activity)
                        && (!AccountManager.getInstance().isLoggedIn())) {
                    Toast.makeText(owner.activity, R.string.fav_exist,
                            Toast.LENGTH_LONG).show();
                    break;
                } else {
                    Intent intent = new Intent(owner.activity, AddToFavActivity.class);
                    intent.putExtra("title", tab.getTitle());
                    intent.putExtra("url", url);
                    // Passes the current folder's title and id so the add screen starts there; the
                    // top level or an unknown id falls back to id 0 and the choose-folder label.
                    CursorRecord record = FavoriteManager.getFavoriteById(
                            currentFolderId, owner.activity);
                    if (record != null) {
                        intent.putExtra("folder_name", record.getTitle());
                        intent.putExtra("_id", record.getId());
                    } else {
                        intent.putExtra("folder_name", getResources().getString(
                                        R.string.choice_folder));
                        intent.putExtra("_id", 0);
                    }
                    // The receiver is registered before the add screen starts so its change
                    // broadcast is not missed.
                    owner.activity.registerReceiver(folderChangeReceiver,
                            new IntentFilter(
                                    "broadcast_fav_data_changed"));
                    owner.activity.startActivity(intent);
                }
            } else {
            	ToastHelper.getInstance().show(owner.activity, R.string.page_can_not_add);
            }
            StatisticsManager.getInstance().record(
                    EventKeys.ADD_CURRENT_PAGE, 1);
            break;
        }
    }
}
