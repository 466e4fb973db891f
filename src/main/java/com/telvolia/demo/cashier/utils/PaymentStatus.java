package com.telvolia.demo.cashier.utils;

/**
 * Payment flow states kept in SharedViewModel; the flow starts at IDLE.
 */
public enum PaymentStatus {
    IDLE,           // 待命（一般狀態）
    PROCESSING,     // 付款中
    SUCCESS,        // 付款成功
    FAILED          // 付款失敗
}
