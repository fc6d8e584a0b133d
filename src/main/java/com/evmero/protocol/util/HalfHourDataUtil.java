package com.evmero.protocol.util;

import com.evmero.protocol.model.datas.HalfHourBpData;
import com.evmero.protocol.model.datas.HalfHourRateData;
import com.evmero.protocol.model.datas.HalfHourSportData;
import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.TimeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Gathers five-minute records into half hours (hh:00 to hh:29 and hh:30 to hh:59). A half hour is
 * stamped with its start time. Records without a time are skipped.
 */
public class HalfHourDataUtil {

    public HalfHourDataUtil() {
    }

    /**
     * Average heart rate per half hour of the day at offset day (0 today, 1 yesterday). Rates of 0
     * or -1 mean none and are left out, and so are half hours without any rate.
     */
    public List<HalfHourRateData> getRateList(List<OriginData> dayData, int day) {
        List<HalfHourRateData> rateList = new ArrayList<HalfHourRateData>();
        for (List<OriginData> slot : groupByHalfHour(dayData, DateUtil.getDateByOffset(-day)).values()) {
            int sum = 0;
            int count = 0;
            for (OriginData data : slot) {
                if (data.getRateValue() > 0) {
                    sum += data.getRateValue();
                    count++;
                }
            }
            if (count > 0) {
                OriginData first = slot.get(0);
                rateList.add(new HalfHourRateData(first.getDate(), slotTime(first.getmTime()), sum / count));
            }
        }
        return rateList;
    }

    /**
     * Steps, kcal and km summed per half hour of the day at offset day, with the highest sport
     * value of the half hour.
     */
    public List<HalfHourSportData> getSportList(List<OriginData> dayData, int day) {
        List<HalfHourSportData> sportList = new ArrayList<HalfHourSportData>();
        for (List<OriginData> slot : groupByHalfHour(dayData, DateUtil.getDateByOffset(-day)).values()) {
            int steps = 0;
            int sport = 0;
            double dis = 0;
            double cal = 0;
            for (OriginData data : slot) {
                steps += data.getStepValue();
                sport = Math.max(sport, data.getSportValue());
                dis += data.getDisValue();
                cal += data.getCalValue();
            }
            OriginData first = slot.get(0);
            sportList.add(new HalfHourSportData(first.getDate(), slotTime(first.getmTime()), steps, sport,
                    SportUtil.getPositionDouble(dis, 3), SportUtil.getPositionDouble(cal, 1)));
        }
        return sportList;
    }

    /**
     * Average pressures per half hour over all the records' days. Only records with both
     * pressures above 0 count.
     */
    public List<HalfHourBpData> getBpList(List<OriginData> dayData) {
        List<HalfHourBpData> bpList = new ArrayList<HalfHourBpData>();
        for (List<OriginData> slot : groupByHalfHour(dayData, null).values()) {
            int high = 0;
            int low = 0;
            int count = 0;
            for (OriginData data : slot) {
                if (data.getHighValue() > 0 && data.getLowValue() > 0) {
                    high += data.getHighValue();
                    low += data.getLowValue();
                    count++;
                }
            }
            if (count > 0) {
                OriginData first = slot.get(0);
                bpList.add(new HalfHourBpData(first.getDate(), slotTime(first.getmTime()), high / count, low / count));
            }
        }
        return bpList;
    }

    /**
     * The highest sport value among the records, 0 when none moved.
     */
    public int getSportStatus(List<OriginData> dayData) {
        int status = 0;
        for (OriginData data : dayData) {
            status = Math.max(status, data.getSportValue());
        }
        return status;
    }

    /**
     * Records keyed by "date slot" in time order; date null takes every date.
     */
    private Map<String, List<OriginData>> groupByHalfHour(List<OriginData> dayData, String date) {
        Map<String, List<OriginData>> slots = new TreeMap<String, List<OriginData>>();
        for (OriginData data : dayData) {
            TimeData time = data.getmTime();
            if (time == null || (date != null && !date.equals(data.getDate()))) {
                continue;
            }
            String key = slotTime(time).getDateAndClockForDb();
            List<OriginData> slot = slots.get(key);
            if (slot == null) {
                slot = new ArrayList<OriginData>();
                slots.put(key, slot);
            }
            slot.add(data);
        }
        return slots;
    }

    private TimeData slotTime(TimeData time) {
        return new TimeData(time.getYear(), time.getMonth(), time.getDay(), time.getHour(), time.getMinute() < 30 ? 0 : 30);
    }
}
