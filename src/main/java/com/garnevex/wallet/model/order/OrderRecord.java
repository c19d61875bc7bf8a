/*
 * A plain serializable holder for one order or transaction record, covering name, contact, bank
 * and card details, amounts, a display title and subtitle, dates and state. It has no parsing or
 * logic, and every field is set and read only through its accessors.
 */
package com.garnevex.wallet.model.order;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding, removing or
 * retyping a field makes instances serialized earlier unreadable.
 */
public class OrderRecord implements Serializable{
    private String name;
    private String phone;
    private String address;
    private String bankName;
    private String accountNo;
    /**
     * amount, fee and balance are Integer and can be null on a fresh instance, so unboxing them
     * into int throws NullPointerException.
     */
    private Integer amount;
    private Integer fee;
    private Integer balance;
    private String cardNo;
    private String token;

    private Integer recordType;
    private String title;
    private String subtitle;
    /**
     * recordDate and timestamp are separate fields; nothing here derives one from the other, so
     * each must be set on its own.
     */
    private Date recordDate;
    private String remark; // 备注
    private Long timestamp;
    /**
     * quantity is a primitive int, so it starts at 0, while every other field starts null.
     */
    private int quantity;
    private Integer state;

    /**
     * Leaves all fields at their defaults; there is no other constructor.
     */
    public OrderRecord(){

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getFee() {
        return fee;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

    public Integer getBalance() {
        return balance;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getRecordType() {
        return recordType;
    }

    public void setRecordType(Integer recordType) {
        this.recordType = recordType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Date getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(Date recordDate) {
        this.recordDate = recordDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
