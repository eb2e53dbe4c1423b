/*
 * Maps the role names found in JSON to constants through Gson's SerializedName, and gives each
 * role an int code that getValue() returns.
 */
package com.renrovel.mobile_terminal_4.model.account;

import com.google.gson.annotations.SerializedName;

public enum RolesEnum {
    @SerializedName("OWNER") OWNER(0),
    @SerializedName("MANAGER") MANAGER(1),
    @SerializedName("DRIVER") DRIVER(2),
    /**
     * USER_DRIVER has the same value as DRIVER, so getValue() cannot tell them apart.
     */
    @SerializedName("USER_DRIVER") USER_DRIVER(2),
    /**
     * The value 3 is never used.
     */
    @SerializedName("USER") USER(4);

    /**
     * Set once by the enum's constructor from the number written in each constant's declaration.
     */
    private final int value;

    RolesEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
