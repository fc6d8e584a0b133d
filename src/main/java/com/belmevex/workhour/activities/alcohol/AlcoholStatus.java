package com.belmevex.workhour.activities.alcohol;

/**
 * States of one breath test, from no device connection through the blow result.
 */
public enum AlcoholStatus {
    NotConnect, // 未連接
    waitingBlow, // 等待發送
    SuggestBlow, // 即將對吹
    Blow, // 開始對吹
    BlowCompleted, // 對吹完成
    NoBlow //未對吹
}
