/*
 * After a login check, loads the favorites in the background. Then, on the main thread, it shows
 * the logged-in label and icon and sets the panel state to 3. The Integer result carries no data:
 * loadLoginState returns null and onLoginStateLoaded does not read it.
 */
package com.qihoo.padbrowser.view;

import android.os.AsyncTask;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.bookmark.FavoriteManager;

class LoginStateTask extends AsyncTask<Void, Void, Integer> {

    final BookmarkPopup owner;

    LoginStateTask(BookmarkPopup popup) {
        owner = popup;
    }

    protected Integer loadLoginState(Void... params) {
        FavoriteManager.loadFavorites(owner.owner.activity);
        return null;
    }

    protected void onLoginStateLoaded(Integer result) {
        // The label and the panel state change are both skipped when the username view is unset.
        if (owner.usernameView != null) {
            owner.usernameView.setText(R.string.login_already);
            owner.usernameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pop_ic_accout,0,0,0);
            BookmarkPanelHost.setPanelState(owner.owner,
                    3);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return loadLoginState(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onLoginStateLoaded(result);
    }

}
