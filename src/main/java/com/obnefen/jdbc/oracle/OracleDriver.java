/*
 * Registers one OracleDriver with BaseDriver when the class loads; run as a program, it dumps
 * driver information and prints any exception's message to standard error.
 */
package com.obnefen.jdbc.oracle;

import com.obnefen.jdbc.base.BaseDriver;

public class OracleDriver extends BaseDriver {

    private static String footprint = "$Revision:   3.0.5.0  $";

    static {
        BaseDriver.registerDriver(new OracleDriver());
    }

    public static void main(String[] args) {
        try {
            BaseDriver.dumpDriverInfo(new OracleDriver());
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }
}
