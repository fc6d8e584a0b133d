/*
 * Holds one stored barcode and the time it was saved.
 */
package com.belmevex.workhour.activities.ble;

import java.util.Date;

class BarCodeList
{
    String BarCode;
    Date date;
}
