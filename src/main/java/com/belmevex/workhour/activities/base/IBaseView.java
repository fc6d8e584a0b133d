/*
 * Callbacks a presenter uses on its screen: progress, messages, alert dialogs, and the context for
 * data access.
 */
package com.belmevex.workhour.activities.base;

import android.content.Context;

public interface IBaseView {
    void showProgress();

    void hideProgress();

    void showMessage(String message);

    Context getContext();

    void showDialogAlert(String title,String alert);
}
