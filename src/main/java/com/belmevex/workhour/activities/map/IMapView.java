/*
 * Map view contract, told its language and theme when ready.
 */
package com.belmevex.workhour.activities.map;

import com.belmevex.workhour.activities.base.IBaseView;

public interface IMapView extends IBaseView {

    void showMapRedy(String language, String theme);
}
