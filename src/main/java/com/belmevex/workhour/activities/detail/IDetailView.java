/*
 * View contract for the detail screen; it adds nothing beyond the base view's methods.
 */
package com.belmevex.workhour.activities.detail;

import com.belmevex.workhour.activities.base.IBaseView;

public interface IDetailView extends IBaseView {

}
