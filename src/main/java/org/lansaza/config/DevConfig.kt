/*
 * Holds a fixed list of test device hash strings, returned by a static getter.
 */
package org.lansaza.config

object DevConfig {

    @JvmStatic
    fun getTestDeviceHashes(): List<String> {
        return listOf(
            "CA6757B33BBEBE3BC858CA0DA693FD6B",
            "0785EAE37B08A8FD8734B188472FCC03"
        )
    }

}
