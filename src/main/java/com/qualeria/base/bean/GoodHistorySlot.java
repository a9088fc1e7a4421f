/*
 * Pairs a ShopGood with a history slot whose name, passed to the parent, is the time string given
 * to the constructor.
 */
package com.qualeria.base.bean;

public class GoodHistorySlot extends HistorySlot {

    private ShopGood shopGood;


    public GoodHistorySlot(String time, ShopGood shopGood) {
        super(time);
        this.shopGood = shopGood;
    }


    public ShopGood getShopGood() {
        return shopGood;
    }


    public void setShopGood(ShopGood shopGood) {
        this.shopGood = shopGood;
    }

}
