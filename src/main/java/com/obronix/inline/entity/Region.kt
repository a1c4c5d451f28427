/*
 * Maps a factory code, ignoring case, to the whole group of codes it belongs to. It tests the
 * uppercased code against fixed sets in a set order, the first matching group wins, and an
 * unmatched code yields a single "N".
 */
package com.obronix.inline.entity

class Region {
    companion object {
        /**
         * MAI is also in ESP, but PH1 is tested first, so "mai" returns the PH1 codes and never
         * the ESP ones.
         */
        val PH1 = setOf("MAI","MA2","MA3","MW2","FIT","MWI","FAC","FA2","PSR")
        val PH2 = setOf("VT1","GMM","PS2")
        val ESP = setOf("MAI","ESP","ES2","ES3","VSR")
        val SNP = setOf("SNP")
        val SPT = setOf("SPT")
        val SPR = setOf("SPR")
        val SPS = setOf("SPS")
        val HXG = setOf("HXG")
        val HZG = setOf("HZG","CSR")
        val MIS = setOf("MIS") // MIS uses the PH1 factory list

        /**
         * Each call builds a new array from the set in its insertion order, so callers can change
         * the result without touching the groups.
         */
        fun GetFactoryList(factory:String):Array<String>{
            if (factory.toUpperCase() in PH1) {
                return PH1.toTypedArray()
            }else if(factory.toUpperCase() in PH2) {
                return PH2.toTypedArray()
            }else if(factory.toUpperCase() in SNP){
                return SNP.toTypedArray()
            }else if(factory.toUpperCase() in SPT){
                return SPT.toTypedArray()
            }else if(factory.toUpperCase() in SPR){
                return SPR.toTypedArray()
            }else if(factory.toUpperCase() in SPS){
                return SPS.toTypedArray()
            }else if(factory.toUpperCase() in HXG){
                return HXG.toTypedArray()
            }else if(factory.toUpperCase() in ESP){
                return ESP.toTypedArray()
            }else if(factory.toUpperCase() in HZG){
                return HZG.toTypedArray()
            }else if(factory.toUpperCase() in MIS){
                return PH1.toTypedArray()
            }else{
                // A code in no group, such as "XYZ", gives a one-element array rather than null or
                // an empty array.
                return arrayOf("N")
            }
        }
    }
}
