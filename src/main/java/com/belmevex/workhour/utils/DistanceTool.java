package com.belmevex.workhour.utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 這邊是 將Gps 傳近來的值轉成以公尺為計算的工具
 */
public class DistanceTool {
	/**
	 * X is longitude and Y is latitude, both in degrees. The distance uses the spherical law of
	 * cosines with radius 6378.39 km and is returned in meters. Identical points return 0 early,
	 * because rounding can push the acos argument just above 1 and give NaN.
	 */
	public static double GetMilesM_Double_Point(double Px, double Py, double Dx, double Dy) {
		if (Py == Dy && Px == Dx)
			return 0;

		double Py_Re = Py * 3.1416 / 180.0;  //Py緯度
		double Px_Re = Px * 3.1416 / 180.0;  //Px經度

		double Dy_Re = Dy * 3.1416 / 180.0;  //Dy緯度
		double Dx_Re = Dx * 3.1416 / 180.0;  //Dx經度
		return Math.acos(Math.sin(Py_Re) * Math.sin(Dy_Re) + Math.cos(Py_Re) * Math.cos(Dy_Re) * Math.cos(Px_Re - Dx_Re)) * 6378.39 * 1000.0;
	}
    public static double GetMilesM_Integer_Point(Integer Px_E6, Integer Py_E6, Integer Dx_E6, Integer Dy_E6) {
        // Micro-degree integers are scaled to degrees, so 121500000 becomes 121.5.
        double Px = Px_E6 / 1000000.0;
        double Py = Py_E6 / 1000000.0;
        double Dx = Dx_E6 / 1000000.0;
        double Dy = Dy_E6 / 1000000.0;
        return GetMilesM_Double_Point(Px, Py, Dx, Dy);
    }

    public static double GetMilesM_Integer_Point_Round(Integer round, Integer Px_E6, Integer Py_E6, Integer Dx_E6, Integer Dy_E6) {
        NumberFormat n = NumberFormat.getInstance(Locale.US);
        // Each coordinate is rounded to round fraction digits before the distance is computed.
        // With round 3, 121.523456 becomes 121.523, with a decimal point whatever the default locale.
        n.setMaximumFractionDigits(round);
        double Px = Double.parseDouble(n.format(Px_E6 / 1000000.0));
        double Py = Double.parseDouble(n.format(Py_E6 / 1000000.0));
        double Dx = Double.parseDouble(n.format(Dx_E6 / 1000000.0));
        double Dy = Double.parseDouble(n.format(Dy_E6 / 1000000.0));
        return GetMilesM_Double_Point(Px, Py, Dx, Dy);
    }
}
