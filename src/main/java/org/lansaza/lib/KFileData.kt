package org.lansaza.lib

import java.io.InputStream

/**
 * An open stream for a [KFile], with what its source tells of it: a version (modification time or
 * package version code), a size and the package it came from. Built by the KFile sources.
 */
class KFileData private constructor(builder: KFileDataBuilder) {

    val file: KFile = builder.file

    val stream: InputStream = builder.stream

    /** 0 when the source has no version. */
    val version: Long = builder.version

    /** -1 when the source does not know the size. */
    val size: Long = builder.size

    val packageName: String? = builder.packageName

    class KFileDataBuilder(internal val file: KFile, internal val stream: InputStream) {
        internal var version: Long = 0
        internal var size: Long = -1
        internal var packageName: String? = null

        /** A modification time (Long) or a package version code (Int). */
        fun withVersion(version: Number): KFileDataBuilder {
            this.version = version.toLong()
            return this
        }

        fun withSize(size: Long): KFileDataBuilder {
            this.size = size
            return this
        }

        fun packageName(packageName: String?): KFileDataBuilder {
            this.packageName = packageName
            return this
        }

        fun build(): KFileData = KFileData(this)
    }
}
