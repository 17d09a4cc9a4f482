/*
 * Serializable holder of four bank-account strings: name, bank, branch and number, each stored
 * unchecked by its setter. Keeping number as a String preserves any leading zeros as given. No
 * serialVersionUID is declared, so Java derives one from the class shape, and changing the fields
 * makes earlier serialized copies unreadable.
 */
package com.lorlano.smallstore.bean.analyze;

import java.io.Serializable;

public class BankInfo implements Serializable {
    private String name;
    private String bank;
    private String branch;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
