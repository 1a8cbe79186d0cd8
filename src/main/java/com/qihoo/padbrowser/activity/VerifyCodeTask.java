/*
 * Fetches a verification image for LoginActivity off the UI thread. doInBackground asks
 * AccountManager for the code. Back on the UI thread, onPostExecute stores the code on the
 * activity, shows the image if one came back, and clears and focuses the code field.
 */
package com.qihoo.padbrowser.activity;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.bookmark.AccountManager;
import com.qihoo.padbrowser.items.IconLabel;

class VerifyCodeTask extends AsyncTask
{

    final LoginActivity loginActivity;

    VerifyCodeTask(LoginActivity activity)
    {
        loginActivity = activity;
    }

    protected IconLabel loadVerifyCode(Void params[])
    {
        return AccountManager.getInstance().getVerifyCode();
    }

    protected void onVerifyCodeLoaded(IconLabel verifyCode)
    {
        loginActivity.verifyCode = verifyCode;
        // A null result is still stored, so the next login with a typed code sends an empty label.
        if(verifyCode != null && verifyCode.getIcon() != null)
            ((ImageView)loginActivity.findViewById(R.id.verify_img)).setImageBitmap(verifyCode.getIcon());
        loginActivity.verifyCodeInput.setText("");
        loginActivity.verifyCodeInput.requestFocus();
        loginActivity.passwordInput.clearFocus();
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return loadVerifyCode((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        onVerifyCodeLoaded((IconLabel)result);
    }
}
