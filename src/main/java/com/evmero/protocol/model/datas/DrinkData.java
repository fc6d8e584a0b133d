/*
 * Mutable holder of drink settings: two TimeData points, an int level and an allergy flag.
 */
package com.evmero.protocol.model.datas;

public class DrinkData {
    /**
     * Both TimeData fields are null until set; the level has no range check, and the flag defaults
     * to false.
     */
    private TimeData drinkStartTime;
    private TimeData drinkWakeupTime;
    private int drinkLevel;
    private boolean drinkAllergy;

    /**
     * Returns the stored TimeData object itself, so changing it also changes this DrinkData.
     */
    public TimeData getDrinkStartTime() {
        return drinkStartTime;
    }

    public void setDrinkStartTime(TimeData drinkStartTime) {
        this.drinkStartTime = drinkStartTime;
    }

    public TimeData getDrinkWakeupTime() {
        return drinkWakeupTime;
    }

    public void setDrinkWakeupTime(TimeData drinkWakeupTime) {
        this.drinkWakeupTime = drinkWakeupTime;
    }

    public int getDrinkLevel() {
        return drinkLevel;
    }

    public void setDrinkLevel(int drinkLevel) {
        this.drinkLevel = drinkLevel;
    }

    public boolean isDrinkAllergy() {
        return drinkAllergy;
    }

    public void setDrinkAllergy(boolean drinkAllergy) {
        this.drinkAllergy = drinkAllergy;
    }
}
