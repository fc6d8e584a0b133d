package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.ESex;

/**
 * Person info written to the device: height in cm, weight in kg, age in years and the daily step
 * aim.
 */
public class PersonInfoData {
    private ESex eSex;
    private int height;
    private int weight;
    private int age;
    private int stepAim;

    public PersonInfoData(ESex eSex, int height, int weight, int age, int stepAim) {
        this.eSex = eSex;
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.stepAim = stepAim;
    }

    public ESex getESex() {
        return eSex;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public int getAge() {
        return age;
    }

    public int getStepAim() {
        return stepAim;
    }
}
