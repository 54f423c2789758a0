package com.dalvinor.datingly.adapters;

/**
 * One wallet entry: its number, its date as shown and its amount.
 */
public class Wallet {
    private int id;
    private String date;
    private float amount;

    public Wallet(int id, String date, float amount) {
        this.id = id;
        this.date = date;
        this.amount = amount;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public float getAmount() {
        return amount;
    }
}
