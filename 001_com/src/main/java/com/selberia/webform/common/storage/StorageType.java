/*
 * Lists storage kinds, each with a three-digit code split by digit into major type, minor type and
 * sequence.
 */
package com.selberia.webform.common.storage;

public enum StorageType {
    LOCAL(111), QA(112), DDIMS7(121), XTORM(122), CACHE(251), CRYPTO(261);
    
    private int code;
    
    private StorageType(int code) {
        this.code = code;
    }
    
    public int getMajorType() {
        return code/100;
    }
    
    /**
     * For DDIMS7 (121), 121%100 is 21, and 21/10 gives minor type 2.
     */
    public int getMinorType() {
        return ((code%100)/10);
    }
    
    public int getSequence() {
        return code%10;
    }
    
}
