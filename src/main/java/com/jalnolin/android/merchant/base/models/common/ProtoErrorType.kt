/*
 * Lists the error categories a ProtoError can carry; UNKNOWN is the default type ProtoError uses.
 */
package com.jalnolin.android.merchant.base.models.common

enum class ProtoErrorType {
    PARSE_ERROR,
    DEPRECATED_VERSION,
    INVALID_IOS_TOKEN,
    FAILED_IMG_UPLOAD,
    INVALID_REQUEST,
    INVALID_IMG,
    INTEGRITY_ERROR,
    INTERNAL_SERVER_ERROR,
    TIMEOUT_ERROR,
    UNAUTHORIZED,
    UNKNOWN
}
