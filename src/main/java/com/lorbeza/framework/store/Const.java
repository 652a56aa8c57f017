/*
 * Enumerates the outcomes a store transaction can report; StoreBase passes each outcome's ordinal,
 * not its name, to native callbacks.
 */
package com.lorbeza.framework.store;

public class Const {
    public static enum TransactionOutcome
    {
        FAILEDTOCONNECT,
        AUTHORIZATIONDENIED,
        PRODUCTBOUGHT,
        PRODUCTBOUGHTINPREVIOUSSESSION,
        FAILEDTOBUY,
        FAILEDTOCONSUME,
        PRODUCTRESTORED;

        /**
         * Any index outside 0 to 6, such as -1 or 7, maps to FAILEDTOBUY instead of throwing.
         */
        public static TransactionOutcome valueOf(int i){
            TransactionOutcome[] all = TransactionOutcome.values();
            if (i < 0 || i >= all.length ) {
                return FAILEDTOBUY;
            }
            return all[i];
        }
    }
}
