/*
 * Holds the three test-account defaults, address, account id and user id, as compile-time
 * constants.
 */
package cn.norrovia.module.sdk;

/**
 * The test-account defaults, used while "ul_mc_config" holds no value of its own.
 */
public class ULAccountTask {
    public static final String defaultTestAccountAddr = "";
    public static final String defaultTestAccountId = "";
    public static final String defaultTestUserId = "";
}
