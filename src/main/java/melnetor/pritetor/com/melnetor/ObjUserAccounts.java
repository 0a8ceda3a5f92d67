package melnetor.pritetor.com.melnetor;

/**
 * Plain holder for one stored account.
 */
public class ObjUserAccounts {

        public String accountName;
        public String accountBarcode;
        public String accountPType;
        /**
         * Kept as a plain public field with no masking.
         */
        public String accountPassword;

    /**
     * Prototype:
     * accountName
     * accountBarcode
     * accountPType
     * accountPassword
     * <p/>
     * Store user accounts locally for access across multiple classes
     */

}
