/*
 * Room list view contract; it adds nothing to IBaseView.
 */
package com.belmevex.workhour.activities.chat.room;

import com.belmevex.workhour.activities.base.IBaseView;

interface IRoomView extends IBaseView {
}
