/*
 * Three integer id constants, zero to two, for pay-related requests.
 */
package com.fennelin.recharge.hua;

final class HuafubaoId
{
    public static final int BASE_ID = 0;
    public static final int RQF_PAY = 1;
    public static final int RQF_INSTALL_CHECK = 2;
}
