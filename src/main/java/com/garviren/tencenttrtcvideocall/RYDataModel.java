/*
 * Maps call-type codes both ways with one table: 0 stays 0, 1 and 2 swap, and any other value
 * becomes -1.
 */
package com.garviren.tencenttrtcvideocall;

public class RYDataModel {

    /**
     * Used by onInvited; for example, an incoming 2 becomes 1.
     */
    public int jsCallType(int type) {
        int rType = -1;
        switch (type) {
            case 0:
                rType = 0;
                break;
            case 2:
                rType = 1;
                break;
            case 1:
                rType = 2;
                break;
            default:
                break;
        }
        return rType;
    }

    /**
     * Uses the same table as jsCallType, so each undoes the other for 0, 1 and 2.
     */
    public int txCallType(int type) {
        int rType = -1;
        switch (type) {
            case 0:
                rType = 0;
                break;
            case 1:
                rType = 2;
                break;
            case 2:
                rType = 1;
                break;
            default:
                break;
        }
        return rType;
    }
}
