package com.zaltaria.pelnovia.model

import java.util.ArrayList

enum class MediaType private constructor(vararg extensions: String) {
    IMAGE("png", "jpg", "jpeg", "bmp"),
    DOCUMENT("txt", "pdf", "doc", "docx"),
    DOCUMENT_PDF("pdf"),
    /**
     * Its only extension is the empty string, so an empty fileExtension maps here through the
     * normal match.
     */
    UNKNOWN_MEDIATYPE("");

    private val extensions: Array<out String>

    init {
        this.extensions = extensions
    }

    val isImage: Boolean
        get() = this == IMAGE

    val isDocument: Boolean
        get() = (this == DOCUMENT || this == DOCUMENT_PDF)

    companion object {
        @JvmStatic
        fun withExtension(fileExtension: String): MediaType {
            val matches: MutableList<MediaType> = ArrayList()
            // we loop over each and see if it's in the matches. Note that
            // multiple types can match the same extension because of DOCUMENT vs DOCUMENT_PDF
            for (mt in MediaType.entries) {
                // DOCUMENT and DOCUMENT_PDF both list "pdf", so one extension can match several
                // types.
                for (ext in mt.extensions) {
                    if (ext == fileExtension) {
                        matches.add(mt)
                    }
                }
            }

            if (!matches.isEmpty()) {
                // find the smallest # of extensions; this will help us pick the most
                // specific document type.
                var minExtIdx = 0
                var minExtCount = Int.MAX_VALUE
                var idx = 0
                for (mt2 in matches) {
                    // The strict less-than keeps the earliest type when two have the same size;
                    // "pdf" resolves to DOCUMENT_PDF (1 extension) over DOCUMENT (4). Matching is
                    // exact and case-sensitive, so "PDF" gives UNKNOWN_MEDIATYPE.
                    if ((mt2.extensions.size < minExtCount)) {
                        minExtIdx = idx
                        minExtCount = mt2.extensions.size
                    }
                    ++idx
                }
                return matches.get(minExtIdx)
            } else {
                return UNKNOWN_MEDIATYPE
            }
        }
    }
}
